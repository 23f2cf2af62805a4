/*
 * Hooks a global layout listener onto the activity's content view. On every layout pass it
 * compares the root view's height with the visible frame's bottom to decide whether the keyboard
 * is open, and calls back only when that answer changes.
 */
package utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

object CallbackHelper {

    /**
     * Reports soft keyboard changes of [activity]: true when it opens, false when it closes. The
     * keyboard counts as open when it covers more than 15% of the window.
     */
    fun register(activity: Activity, callback: (Boolean) -> Unit) {
        val content = activity.findViewById<View>(android.R.id.content)
        var shown = false
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            content.getWindowVisibleDisplayFrame(frame)
            val height = content.rootView.height
            // Example: a root height of 2000 and a frame bottom of 1500 leave 500, which is more
            // than 300, so the keyboard counts as open.
            val isShown = height > 0 && height - frame.bottom > height * 0.15
            if (isShown != shown) {
                shown = isShown
                callback(isShown)
            }
        }
    }
}
