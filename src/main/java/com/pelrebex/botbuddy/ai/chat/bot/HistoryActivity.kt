/*
 * Lists saved question and answer history from a LiveData query on askChatDao. From the list the
 * user can reopen an item in AskActivity, delete one item or delete everything, and each delete
 * asks for confirmation first. Deletes run in IO coroutines and change no views directly. The
 * LiveData re-emits, and the observer resubmits the list and switches between list and empty
 * views. The delete handler and the observer's commit step share the loading flag, and every data
 * change sets RESULT_OK for the caller.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import utils.AppUtils
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import base.BaseActivity
import history.HistoryAdapter
import history.ChatHistoryItem
import app.ui.binding.ActivityHistoryBinding
import listeners.CustomAlertListener
import listeners.HistoryItemClickListener

class HistoryActivity : BaseActivity() {

    lateinit var binding: ActivityHistoryBinding

    val adapter = HistoryAdapter(false)

    // Set while deleting a single item so the list is not scrolled back to the top
    var loading = false

    private fun registerBackCallback() {

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    private fun createClickListener(): View.OnClickListener {

        return object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (AppUtils.isDoubleClick()) {
                    return
                }

                if (v == binding.ivBack) {

                    onBackPressedDispatcher.onBackPressed()

                } else if (v == binding.ivClear) {

                    AppUtils.showConfirmDialog(activityContext,
                        getString(R.string.msgDeleteAll),
                        getString(R.string.textYes),
                        getString(R.string.textCancel),
                        object : CustomAlertListener {
                            override fun onPositive() {
                                // The list is not touched here; the DAO's LiveData emits the empty
                                // result and the observer shows the not-found state. setResult
                                // runs right away and does not wait for the delete to finish.
                                lifecycleScope.launch(Dispatchers.IO) {
                                    database.askChatDao()
                                        .deleteAll()
                                }
                                setResult(RESULT_OK)
                            }
                        })
                }
            }
        }
    }

    private fun observeHistory() {

        val db = database

        // A null emission is shown the same way as an empty list.
        val historyListObserver = object : Observer<List<ChatHistoryItem>?> {
            override fun onChanged(value: List<ChatHistoryItem>?) {

                showList(value)
            }

            private fun showList(itemList: List<ChatHistoryItem>?) {

                if (itemList != null) {

                    // The callback runs only after the diff is applied to the adapter, so any
                    // scroll happens against the new contents.
                    adapter.submitList(itemList) {
                        onCommitted()
                    }

                    if (itemList.isEmpty()) {

                        binding.ivClear.visibility = View.GONE
                        binding.tvNotFound.visibility = View.VISIBLE
                        binding.rcHistory.visibility = View.GONE

                    } else {

                        binding.ivClear.visibility = View.VISIBLE
                        binding.tvNotFound.visibility = View.GONE
                        binding.rcHistory.visibility = View.VISIBLE
                    }

                } else {

                    binding.ivClear.visibility = View.GONE
                    binding.tvNotFound.visibility = View.VISIBLE
                    binding.rcHistory.visibility = View.GONE
                }
            }

            private fun onCommitted() {
                if (!loading) {
                    // Posting defers the scroll until the RecyclerView has laid out the committed
                    // list. For example, after a clear-all or a return from AskActivity the list
                    // jumps to item 0. After a single delete, loading is true and the user keeps
                    // their place.
                    binding.rcHistory.post {
                        scrollToTop()
                    }
                }
                // Reset after every commit, so the skip applies only to the first commit after a
                // single delete.
                loading = false
            }

            private fun scrollToTop() {
                binding.rcHistory.scrollToPosition(0)
            }
        }

        // Bound to this activity's lifecycle, so emissions arrive only while it is started and the
        // observer is removed on destroy.
        db.askChatDao().getAllLive().observe(this) { itemList ->
            historyListObserver.onChanged(itemList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AppUtils.loadAdMobBanner(activityContext, binding.llBottom)

        binding.clickListener = createClickListener()

        // This must run before the adapter is attached at the next step, because
        // RecyclerView.Adapter rejects a stable-id change once it has observers.
        adapter.setHasStableIds(true)

        binding.rcHistory.adapter = adapter

        adapter.setOnItemClickListener(object : HistoryItemClickListener {
            override fun onItemClick(position: Int) {
                // The !! assumes the clicked position still maps to an item in the current list.
                val item = adapter.getItem(position)!!
                val intent = Intent(activityContext, AskActivity::class.java)
                intent.putExtra("ques", item.getQuestion())
                intent.putExtra("ans", item.getAnswer())
                // If AskActivity returns RESULT_OK, the history is observed again and the OK
                // result is passed on to this activity's own caller.
                activityLauncher.launch(intent) {
                    if (it.resultCode == RESULT_OK) {
                        observeHistory()
                        setResult(RESULT_OK)
                    }
                }
            }
        })

        adapter.setOnItemDeleteListener(object : HistoryItemClickListener {
            override fun onItemClick(position: Int) {

                AppUtils.showConfirmDialog(activityContext,
                    getString(R.string.msgDelete),
                    getString(R.string.textYes),
                    getString(R.string.textCancel),
                    object : CustomAlertListener {
                        override fun onPositive() {
                            // This is set before the delete is launched, so the commit caused by
                            // the coming re-emission skips the scroll to top.
                            loading = true
                            // The item is read on the main thread before the coroutine starts, so
                            // the IO block never touches the adapter.
                            val item = adapter.getItem(position)!!
                            lifecycleScope.launch(Dispatchers.IO) {
                                database.askChatDao()
                                    .delete(item)
                            }
                            setResult(RESULT_OK)
                        }
                    })
            }
        })

        observeHistory()

        registerBackCallback()
    }
}
