/*
 * Turns an inflated layout's root view into its binding object. The caller passes the layout's
 * resource id and the root view; each known layout id has one branch that builds its binding class
 * when the tag matches and throws on any other tag, and an unknown id yields null. For example,
 * R.layout.row_chat_sender with tag "layout/row_chat_sender_0" gives a ChatSenderBindingImpl,
 * while the same id with "layout/row_chat_receiver_0" throws an IllegalArgumentException naming
 * row_chat_sender and the received tag.
 */
package androidx.databinding;

import android.view.View;

import com.pelrebex.botbuddy.ai.chat.bot.R;

import app.ui.binding.ActivityContextMenuInstructionBindingImpl;
import app.ui.binding.ActivityHistoryBindingImpl;
import app.ui.binding.ActivityHomeBindingImpl;
import app.ui.binding.ActivityPremiumBindingImpl;
import app.ui.binding.AlertDialogBindingImpl;
import app.ui.binding.AskActivityBindingImpl;
import app.ui.binding.ChatActivityBindingImpl;
import app.ui.binding.ChatHelpBindingImpl;
import app.ui.binding.ChatProgressRowBindingImpl;
import app.ui.binding.ChatReceiverBindingImpl;
import app.ui.binding.ChatSenderBindingImpl;
import app.ui.binding.ProcessTextBindingImpl;
import app.ui.binding.ProgressBindingImpl;
import app.ui.binding.ReportBugBindingImpl;
import app.ui.binding.RowHistoryBindingImpl;
import app.ui.binding.SettingBindingImpl;
import app.ui.binding.SplashBindingImpl;

/**
 * The app's layout-to-binding map, as the data-binding compiler would generate it: for each layout
 * the root view must carry the tag layout/<name>_0, and the binding class for that tag is built on
 * it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Tags are compared with equals, so a tag that is not a String never matches and ends in
        // the IllegalArgumentException from invalid.
        final Object tag = view.getTag();
        // A root without any tag fails before any branch is tried, even for a layout id this
        // mapper does not know.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Layout names and binding class names do not always match, for example activity_ask
        // builds AskActivityBindingImpl and activity_process_text builds ProcessTextBindingImpl;
        // the pairing written here is what decides.
        if (layoutId == R.layout.activity_ask) {
            return "layout/activity_ask_0".equals(tag) ? new AskActivityBindingImpl(component, view) : invalid("activity_ask", tag);
        } else if (layoutId == R.layout.activity_chat) {
            return "layout/activity_chat_0".equals(tag) ? new ChatActivityBindingImpl(component, view) : invalid("activity_chat", tag);
        } else if (layoutId == R.layout.activity_chat_help) {
            return "layout/activity_chat_help_0".equals(tag) ? new ChatHelpBindingImpl(component, view) : invalid("activity_chat_help", tag);
        } else if (layoutId == R.layout.activity_context_menu_instruction) {
            return "layout/activity_context_menu_instruction_0".equals(tag)
                    ? new ActivityContextMenuInstructionBindingImpl(component, view) : invalid("activity_context_menu_instruction", tag);
        } else if (layoutId == R.layout.activity_history) {
            return "layout/activity_history_0".equals(tag) ? new ActivityHistoryBindingImpl(component, view) : invalid("activity_history", tag);
        } else if (layoutId == R.layout.activity_home) {
            return "layout/activity_home_0".equals(tag) ? new ActivityHomeBindingImpl(component, view) : invalid("activity_home", tag);
        } else if (layoutId == R.layout.activity_premium) {
            return "layout/activity_premium_0".equals(tag) ? new ActivityPremiumBindingImpl(component, view) : invalid("activity_premium", tag);
        } else if (layoutId == R.layout.activity_process_text) {
            return "layout/activity_process_text_0".equals(tag) ? new ProcessTextBindingImpl(component, view) : invalid("activity_process_text", tag);
        } else if (layoutId == R.layout.activity_report_bug) {
            return "layout/activity_report_bug_0".equals(tag) ? new ReportBugBindingImpl(component, view) : invalid("activity_report_bug", tag);
        } else if (layoutId == R.layout.activity_setting) {
            return "layout/activity_setting_0".equals(tag) ? new SettingBindingImpl(component, view) : invalid("activity_setting", tag);
        } else if (layoutId == R.layout.activity_splash) {
            return "layout/activity_splash_0".equals(tag) ? new SplashBindingImpl(component, view) : invalid("activity_splash", tag);
        } else if (layoutId == R.layout.layout_progress) {
            return "layout/layout_progress_0".equals(tag) ? new ProgressBindingImpl(component, view) : invalid("layout_progress", tag);
        } else if (layoutId == R.layout.row_chat_progress) {
            return "layout/row_chat_progress_0".equals(tag) ? new ChatProgressRowBindingImpl(component, view) : invalid("row_chat_progress", tag);
        } else if (layoutId == R.layout.row_chat_receiver) {
            return "layout/row_chat_receiver_0".equals(tag) ? new ChatReceiverBindingImpl(component, view) : invalid("row_chat_receiver", tag);
        } else if (layoutId == R.layout.row_chat_sender) {
            return "layout/row_chat_sender_0".equals(tag) ? new ChatSenderBindingImpl(component, view) : invalid("row_chat_sender", tag);
        } else if (layoutId == R.layout.row_history) {
            return "layout/row_history_0".equals(tag) ? new RowHistoryBindingImpl(component, view) : invalid("row_history", tag);
        } else if (layoutId == R.layout.alert_dialog) {
            return "layout/alert_dialog_0".equals(tag) ? new AlertDialogBindingImpl(component, view) : invalid("alert_dialog", tag);
        }
        // A layout id outside this list returns null rather than throwing, leaving the caller to
        // handle it.
        return null;
    }

    /**
     * Always throws; the ViewDataBinding return type only lets the call sit in the conditional
     * expressions above.
     */
    private static ViewDataBinding invalid(String layout, Object tag) {
        throw new IllegalArgumentException("The tag for " + layout + " is invalid. Received: " + tag);
    }
}
