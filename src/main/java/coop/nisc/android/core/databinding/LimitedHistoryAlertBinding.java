/*
 * View binding for the limited-history notice. bind wraps a view that is already inflated instead
 * of inflating one, and the binding keeps the LinearLayout root and its text view.
 */
package coop.nisc.android.core.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import coop.nisc.android.core.R;

/** Binding for limited_history_alert: the notice shown while history is limited. */
public final class LimitedHistoryAlertBinding implements ViewBinding {
  @NonNull
  public final LinearLayout limitedHistoryAlert;

  @NonNull
  public final TextView limitedHistoryAlertText;

  private LimitedHistoryAlertBinding(@NonNull LinearLayout limitedHistoryAlert) {
    this.limitedHistoryAlert = limitedHistoryAlert;
    this.limitedHistoryAlertText = limitedHistoryAlert.findViewById(R.id.limited_history_alert_text);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return limitedHistoryAlert;
  }

  @NonNull
  public static LimitedHistoryAlertBinding bind(@NonNull View rootView) {
    // The given view must itself be the layout's LinearLayout root, or the cast throws
    // ClassCastException. If the view lacks the text id, limitedHistoryAlertText is null.
    return new LimitedHistoryAlertBinding((LinearLayout) rootView);
  }
}
