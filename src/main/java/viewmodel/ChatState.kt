/*
 * Both flags start false, so a fresh state reads as the advanced plan, billed monthly.
 */
package viewmodel

import androidx.databinding.ObservableBoolean

/**
 * The premium screen's choice, read by its binding.
 * primaryPlanSelected: the basic plan (else advanced). secondaryPlanSelected: weekly (else monthly).
 */
class ChatState {
    val primaryPlanSelected = ObservableBoolean()
    val secondaryPlanSelected = ObservableBoolean()
}
