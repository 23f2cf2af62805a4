/*
 * Handles the two buttons of the alert dialog that ChatActivity holds in its dialog field.
 * cardRight always dismisses the dialog and clears the field. cardLeft does the same only when the
 * network is available; otherwise the dialog stays open. Both branches require dialog to be
 * non-null.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.view.View
import app.ui.binding.AlertDialogBinding
import utils.AppUtils

class DialogButtonClickListener(
    private val alertBinding: AlertDialogBinding,
    private val activity: ChatActivity
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (AppUtils.isDoubleClick()) return

        when (view) {
            alertBinding.cardRight -> {
                activity.dialog!!.dismiss()
                activity.dialog = null
            }
            alertBinding.cardLeft -> {
                if (!AppUtils.isNetworkAvailable(activity.currentActivity()))
                    return
                activity.dialog!!.dismiss()
                activity.dialog = null
            }
        }
    }
}
