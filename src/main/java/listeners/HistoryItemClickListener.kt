/*
 * A fun interface, so a Kotlin lambda can be passed wherever one of these listeners is set.
 */
package listeners

/**
 * Click on the history row (or its delete icon) at the given adapter position.
 */
fun interface HistoryItemClickListener {
    fun onItemClick(position: Int)
}
