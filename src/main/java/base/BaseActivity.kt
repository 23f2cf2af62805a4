/*
 * Common activity base. It initialises AppUtils with the activity before super.onCreate, keeps one
 * Launcher registered for activity results, and exposes the activity, that launcher and the Room
 * database under several aliases. A Launcher holds at most one pending callback: launch replaces
 * or clears it, and the result handler takes it, clears it, then invokes it. viewModel builds a
 * new ChatHistoryStore on the AskChat DAO on every call, while db returns the application-wide
 * database from AppDatabase.getInstance.
 */
package base

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.pelrebex.botbuddy.ai.chat.bot.database.AppDatabase
import utils.AppUtils
import viewmodel.ChatHistoryStore

/**
 * Base of every screen. The subclasses reach the activity, its result launcher and the database
 * under several names; each name below is an alias of one implementation.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Starts another activity. A result goes to the callback of the launch that started it;
     * a launch without a callback ignores its result.
     */
    inner class Launcher {
        private var callback: ((ActivityResult) -> Unit)? = null
        private val resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val pending = callback
                // The callback is cleared before it runs, so a callback that starts another launch
                // keeps the new callback it installs.
                callback = null
                pending?.invoke(result)
            }

        fun launch(intent: Intent) {
            callback = null
            resultLauncher.launch(intent)
        }

        fun launch(intent: Intent, callback: (ActivityResult) -> Unit) {
            // Only one callback is held. A second launch before the first result replaces it, and
            // that earlier result then reaches the newer callback.
            this.callback = callback
            resultLauncher.launch(intent)
        }

        fun launchForResult(intent: Intent, callback: (ActivityResult) -> Unit) = launch(intent, callback)
    }

    // Created with the activity, because a result launcher must be registered before onStart.
    private val screenLauncher = Launcher()

    val activity: BaseActivity get() = this
    val mActivity: BaseActivity get() = this
    fun currentActivity(): BaseActivity = this
    fun activityRef(): BaseActivity = this
    fun context(): BaseActivity = this
    val activityContext: BaseActivity get() = this

    fun launcher(): Launcher = screenLauncher
    val launcher: Launcher get() = screenLauncher
    val activityLauncher: Launcher get() = screenLauncher
    val onResult: Launcher get() = screenLauncher

    /**
     * Each read goes through getInstance's lock and returns the same instance as long as the
     * application object is unchanged.
     */
    val db: AppDatabase get() = AppDatabase.getInstance(this)
    val database: AppDatabase get() = db

    fun viewModel() = ChatHistoryStore(db.askChatDao())

    override fun onCreate(savedInstanceState: Bundle?) {
        // AppUtils functions without a Context argument use the application context.
        AppUtils.init(this)
        // init comes before super.onCreate, so anything super.onCreate runs can already use
        // AppUtils without passing a Context.
        super.onCreate(savedInstanceState)
    }
}
