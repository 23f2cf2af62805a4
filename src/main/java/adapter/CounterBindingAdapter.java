/*
 * Static binding setters that turn two flags from the premium screen into the chosen or unchosen
 * look of the plan cards, their texts and icons, and that format times and strings for text views.
 * Each public plan setter only decides whether its own view counts as chosen, inverting the flag
 * where its card is the one chosen on false, then hands off to one of three private painters that
 * set the view's selected state and its colour. When both setters of a pair receive the same flag,
 * exactly one of the two cards is drawn chosen; for example primary true and secondary false leave
 * the basic and monthly cards chosen, the monthly logo icon shown and the weekly status icon
 * hidden.
 */
package adapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelrebex.botbuddy.ai.chat.bot.R;

/**
 * Static setters the bindings call.
 *
 * The premium screen passes two flags: primary (true = basic plan, false = advanced) and
 * secondary (true = weekly, false = monthly). Each plan card, and the texts and icon inside it,
 * is drawn as chosen or not: cvPlan2 (header) is basic, cvPlan1 (footer) advanced, cvPlan5
 * (secondary texts, status icon) weekly and cvPlan4 (primary texts, logo icon) monthly.
 */
public final class CounterBindingAdapter {
  /**
   * Only static members; no instances.
   */
  private CounterBindingAdapter() {
  }

  /** Advanced plan card: chosen when the basic plan is not. */
  public static void setPlanOneCardState(CardView view, boolean primarySelected) {
    setCardState(view, !primarySelected);
  }

  /** Basic plan card. */
  public static void setPlanTwoCardState(CardView view, boolean primarySelected) {
    setCardState(view, primarySelected);
  }

  /** Monthly card: chosen when weekly is not. */
  public static void setPlanFourCardState(CardView view, boolean secondarySelected) {
    setCardState(view, !secondarySelected);
  }

  /** Weekly card. */
  public static void setPlanFiveCardState(CardView view, boolean secondarySelected) {
    setCardState(view, secondarySelected);
  }

  /** Text on the basic plan card. */
  public static void setHeaderTextState(AppCompatTextView view, boolean primarySelected) {
    setTextState(view, primarySelected);
  }

  /** Text on the advanced plan card. */
  public static void setFooterTextState(AppCompatTextView view, boolean primarySelected) {
    setTextState(view, !primarySelected);
  }

  /** Text on the monthly card. */
  public static void setPrimaryTextState(AppCompatTextView view, boolean secondarySelected) {
    setTextState(view, !secondarySelected);
  }

  /** Text on the weekly card. */
  public static void setSecondaryTextState(AppCompatTextView view, boolean secondarySelected) {
    setTextState(view, secondarySelected);
  }

  /** Icon on the weekly card. */
  public static void setStatusIconState(AppCompatImageView view, boolean secondarySelected) {
    setIconState(view, secondarySelected);
  }

  /** Icon on the monthly card. */
  public static void setLogoIconState(AppCompatImageView view, boolean secondarySelected) {
    setIconState(view, !secondarySelected);
  }

  public static void setContentDescription(AppCompatTextView view, String description) {
    view.setContentDescription(description);
  }

  /**
   * Shows a saved time such as "05 Mar 2024, 09:41 PM"; no time (0 or less) shows nothing.
   */
  public static void setDate(AppCompatTextView view, long time) {
    // For example 0 and -5 both clear any earlier text, so a reused view never keeps an old date.
    if (time <= 0) {
      view.setText("");
      return;
    }
    // A new formatter is made for each call, so no formatter state is shared between calls; the
    // month name and AM/PM follow the device locale, and hh is the 12-hour clock.
    view.setText(new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(time)));
  }

  public static void setText(AppCompatTextView view, String text) {
    view.setText(text);
  }

  private static void setCardState(CardView view, boolean selected) {
    // The selected state is set along with the colour, so state-list resources inside the card
    // follow the same choice.
    view.setSelected(selected);
    view.setCardBackgroundColor(ContextCompat.getColor(view.getContext(),
        selected ? R.color.state_card_selected : R.color.state_card_unselected));
  }

  private static void setTextState(AppCompatTextView view, boolean selected) {
    view.setSelected(selected);
    view.setTextColor(ContextCompat.getColor(view.getContext(),
        selected ? R.color.state_text_selected : R.color.state_text_unselected));
  }

  /**
   * The icon is a check mark: shown on the chosen card only. INVISIBLE keeps the card's layout.
   */
  private static void setIconState(AppCompatImageView view, boolean selected) {
    view.setSelected(selected);
    // The tint is the chosen text colour whether or not the icon is chosen; only visibility tells
    // the two apart.
    view.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.state_text_selected));
    view.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
  }
}
