/*
 * Shows and hides a global alerts prompt and reports the user's choice. showView stores a listener
 * and, in its longer form, a slider switch handler and a data object. A tap on the prompt's root
 * reports cancel, while the turn_it_up button enables alerts in the user settings, reports confirm
 * with the stored data and forces the switch on. Each choice ends with hideView and cleanup, so
 * the stored references last for one prompt only.
 */
package com.zalsavan.addison.view;

import android.view.View;

import com.zalsavan.addison.R;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;

public class GlobalAlertsViewHandler {

  private SliderSwitchViewHandler sliderSwitch;
  private OnOptionSelected listener;
  private View globalAlertView;
  private Object data;

  public GlobalAlertsViewHandler(View view) {

    globalAlertView = view;
    globalAlertView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onCancel();
        hideView();
        cleanup();
      }
    });
    globalAlertView.findViewById(R.id.turn_it_up).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {   //on change state handler
        UserSettingsPref.getInstance().setAlertsEnabled(true);
        hideView();
        // onChangeClicked has to run before cleanup, because it reads the listener, switch and
        // data that cleanup sets to null.
        onChangeClicked();
        cleanup();
      }
    });
  }

  public void showView(OnOptionSelected listener, SliderSwitchViewHandler sliderSwitch,
      Object data) {
    this.listener = listener;
    globalAlertView.setVisibility(View.VISIBLE);
    this.sliderSwitch = sliderSwitch;
    this.data = data;
  }

  protected void hideView() {
    if (globalAlertView != null) {
      globalAlertView.setVisibility(View.GONE);
    }
  }

  protected void cleanup() {
    listener = null;
    sliderSwitch = null;
    data = null;
  }

  public void destroy() {
    globalAlertView = null;
    listener = null;
    sliderSwitch = null;
    data = null;
  }

  /**
   * Showing global alerts error view
   *
   * @param listener ref
   */
  public void showView(OnOptionSelected listener) {
    this.listener = listener;
    globalAlertView.setVisibility(View.VISIBLE);
  }

  protected void onChangeClicked() {
    // The switch's listener is removed so the setChecked below calls neither the handler nor its
    // forwarded listener. setCheckedState then recolours the labels directly, and the handler is
    // registered again afterwards.
    if (sliderSwitch != null) {
      sliderSwitch.aSwitch.setOnCheckedChangeListener(null);
    }
    if (listener != null) {
      listener.onConfirm(data);
    }
    if (sliderSwitch != null) {
      sliderSwitch.setCheckedState(true);
      sliderSwitch.aSwitch.setChecked(true);
      sliderSwitch.aSwitch.setOnCheckedChangeListener(sliderSwitch);
    }
  }

  public interface OnOptionSelected {

    void onConfirm(Object data);

    void onCancel();
  }
}
