/*
 * Three observable flags that bindings watch, each change scheduling a rebind. Only sendEnabled
 * starts true, so the chat card shows before anything is set.
 */
package viewmodel

import androidx.databinding.ObservableBoolean

/**
 * State of a chat input screen, read by its binding.
 * loading: the Ask screen shows its send icon instead of the mic while true.
 * sendEnabled: the chat screen's card is shown.
 * attachEnabled: the input holds text, so the chat screen shows send instead of the mic and the
 * help screen shows close instead of search.
 */
class ChatViewModel {
    val loading = ObservableBoolean()
    val sendEnabled = ObservableBoolean(true)
    val attachEnabled = ObservableBoolean()
}
