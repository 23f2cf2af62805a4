/*
 * Called from a dialog's button click. AlertDialog dismisses itself once the handler returns.
 */
package listeners

/**
 * Button callbacks of AppUtils' dialogs: the info dialog's single button calls onPositiveClick,
 * the confirm dialog's yes button calls onPositive. Each has an empty default, so a caller
 * overrides only the one it needs.
 */
interface CustomAlertListener {
    fun onPositiveClick() {}

    fun onPositive() {}
}
