/*
 * A screen where the user types a message, dictates one through the system speech recognizer, or
 * taps a text view to copy its text into the input field. The text watcher and a deferred check on
 * start keep inputState.attachEnabled true only while the field holds non-blank text. Tapping
 * ivClose returns the field's text to the caller as the "msg" extra with RESULT_OK. Back and
 * ivBack finish the screen without setting a result.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.AppCompatTextView
import base.BaseActivity
import app.ui.binding.ChatHelpBinding
import java.util.Locale
import utils.AppUtils
import viewmodel.ChatViewModel

class ChatHelpActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener can run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ChatHelpBinding
    /**
     * Holds attachEnabled, which the layout binds to once onCreate sets it.
     */
    val inputState = ChatViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ChatHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set before the listeners and the deferred check, so the binding already holds the object
        // whose attachEnabled they update.
        binding.viewModel = inputState

        binding.clickHandler = createClickListener()
        binding.textWatcher = createTextWatcher()

        // Runs after the field is laid out, so attachEnabled matches any text already in the
        // field; for example, an empty field gives false.
        binding.etSearch.post {
            updateSendButton()
        }

        registerBackHandler()
    }

    /**
     * The callback is enabled from the start and calls finish() without setResult, so the caller
     * gets the default RESULT_CANCELED.
     */
    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            }
        )
    }

    private fun createClickListener(): View.OnClickListener {

        return object : View.OnClickListener {

            /**
             * Ignores cancelled or empty results; otherwise puts the first recognized phrase in
             * the field and moves the cursor to its end.
             */
            private fun onSpeechResult(result: ActivityResult) {
                if (result.resultCode == RESULT_OK && result.data != null) {
                    val matches = result.data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    binding.etSearch.setText(matches!![0])
                    binding.etSearch.setSelection(binding.etSearch.text!!.length)
                }
            }

            override fun onClick(view: View?) {
                // When AppUtils.isDoubleClick reports true, the tap is dropped and nothing below
                // runs.
                if (AppUtils.isDoubleClick()) return

                // The specific views are matched first, so the AppCompatTextView branch only
                // catches other text views.
                when (view) {
                    binding.ivBack -> {
                        onBackPressedDispatcher.onBackPressed()
                    }
                    binding.ivSearchIcon -> {
                        AppUtils.hideKeyboard(currentActivity())
                        // Asks for free-form speech in the device's default locale tag, such as
                        // "en-US", and shows a prompt string.
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE,
                            Locale.getDefault().toLanguageTag()
                        )
                        intent.putExtra(
                            RecognizerIntent.EXTRA_PROMPT,
                            getString(R.string.textSpeakToText)
                        )
                        // launch throws when no app can handle the intent, and the message is
                        // shown as a toast. The haptic feedback below runs in both cases.
                        try {
                            activityLauncher.launch(intent) { result -> onSpeechResult(result) }
                        } catch (e: Exception) {
                            Toast.makeText(
                                currentActivity(),
                                e.localizedMessage!!,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // FLAG_IGNORE_GLOBAL_SETTING makes the device vibrate even when the user
                        // has turned off haptic feedback.
                        binding.ivSearchIcon.performHapticFeedback(
                            HapticFeedbackConstants.CONFIRM,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                        )
                    }
                    // The text is returned even if it is blank; the caller receives "" for an
                    // empty field.
                    binding.ivClose -> {
                        val intent = Intent()
                        intent.putExtra("msg", binding.etSearch.text.toString())
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    is AppCompatTextView -> {
                        // setText fires the text watcher, so attachEnabled follows the copied
                        // text.
                        binding.etSearch.setText(view.text.toString())
                        binding.etSearch.setSelection(binding.etSearch.text!!.length)
                    }
                }
            }
        }
    }

    /**
     * isNotBlank treats whitespace-only text such as "   " as empty, so attachEnabled becomes
     * false.
     */
    private fun updateSendButton() {
        val hasText = binding.etSearch.text.toString().isNotBlank()
        inputState.attachEnabled.set(hasText)
    }

    private fun createTextWatcher(): TextWatcher {

        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            /**
             * Reads the field itself rather than s. This is the same check as updateSendButton, so
             * the two must be kept in step.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val hasText = binding.etSearch.text.toString().isNotBlank()
                inputState.attachEnabled.set(hasText)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
    }
}
