/*
 * All four columns are nullable vars that can be changed after construction. Compare type against
 * the TYPE constants rather than raw numbers, keeping in mind that type itself may be null.
 */
package model

/**
 * One row of the Room table Chat (columns msg, type, time, queId, id). type: -1 loading row,
 * 0 question, 1 answer, 2 greeting. questionId links an answer to its question's id (0 = none).
 */
class Chat(
    var message: String?,
    var type: Int?,
    var time: Long?,
    var questionId: Long?
) {
    /** Auto-generated primary key; 0 until the row is inserted. */
    var id: Long = 0

    companion object {
        const val TYPE_LOADING = -1
        const val TYPE_QUESTION = 0
        const val TYPE_ANSWER = 1
        const val TYPE_GREETING = 2
    }
}
