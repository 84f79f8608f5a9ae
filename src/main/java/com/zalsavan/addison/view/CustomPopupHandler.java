package com.zalsavan.addison.view;

import android.view.View;
import android.widget.ImageView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.util.CustomTextView;

/**
 * Drives a popup layout already in the hierarchy by toggling the visibility of its parts. It holds
 * one listener at a time, and every hide clears it.
 */
public class CustomPopupHandler {

  private ImageView custom_pop_up_icon;
  private CustomTextView custom_pop_title;
  private CustomTextView custom_pop_message;
  private CustomTextView custom_pop_button_positive;
  private CustomTextView custom_pop_button_negative;
  private IOptionListener listener;
  private View view;

  public CustomPopupHandler(View view) {
    this.view = view;
    custom_pop_up_icon = (ImageView) view.findViewById(R.id.custom_pop_up_icon);
    custom_pop_title = (CustomTextView) view.findViewById(R.id.custom_pop_title);
    custom_pop_message = (CustomTextView) view.findViewById(R.id.custom_pop_message);
    custom_pop_button_positive = (CustomTextView) view.findViewById(R.id.custom_pop_button_positive);
    custom_pop_button_negative = (CustomTextView) view.findViewById(R.id.custom_pop_button_negative);
    // A tap anywhere on the popup root counts as a negative choice and then hides the popup.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The listener is null after hideView or destroy, and also after a show overload that sets
        // none.
        if (listener != null) {
          listener.onNegativeSelected();
        }
        // hideView also drops the listener, so each show reports at most one choice.
        hideView();
      }
    });
    custom_pop_button_positive.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (listener != null) {
          listener.onPositiveSelected();
        }
        hideView();
      }
    });
  }

  /**
   * Base popup view loader
   *
   * @param listener - call back
   * @param title - popup title
   */
  public void show(IOptionListener listener, String title) {
    // showSpoilerWarning first resets every part to the spoiler warning. The lines below then
    // hide the icon and replace the title text with the given title.
    showSpoilerWarning(listener);
    custom_pop_up_icon.setVisibility(View.GONE);
    custom_pop_title.setVisibility(View.VISIBLE);
    custom_pop_title.setText(title);
  }

  /**
   * Base popup view loader
   *
   * @param listener - call back
   */
  public void showSpoilerWarning(IOptionListener listener) {
    // This is the spoiler warning layout: icon shown, title hidden, message and both buttons
    // shown.
    view.setVisibility(View.VISIBLE);
    this.listener = listener;
    custom_pop_up_icon.setVisibility(View.VISIBLE);
    custom_pop_title.setVisibility(View.GONE);
    custom_pop_title.setText(R.string.message_warning_spoiler);
    custom_pop_message.setVisibility(View.VISIBLE);
    custom_pop_message.setText(R.string.message_warning_spoiler);
    custom_pop_button_positive.setVisibility(View.VISIBLE);
    custom_pop_button_positive.setText(R.string.message_keep_spoilers_on);
    custom_pop_button_negative.setVisibility(View.VISIBLE);
    custom_pop_button_negative.setText(R.string.message_keep_spoilers_off);
  }

  /**
   * hide the view
   */
  public void hideView() {
    if (view != null) {
      view.setVisibility(View.GONE);
    }
    // Clearing the listener here stops a later three-string show, which sets no listener, from
    // calling back into an old one.
    listener = null;
  }

  /**
   * clear all references to views and listeners
   */
  public void destroy() {
    // Call no show method after this, since they all dereference view. hideView still works
    // because it checks for null.
    view = null;
    listener = null;
  }

  /**
   * Show base view
   *
   * @param title - popup title
   * @param description - popup message
   * @param positiveAction - action text
   */
  public void show(String title, String description, String positiveAction) {
    // This overload leaves listener as it is. After any hideView it is null, so a positive tap
    // only hides the popup.
    view.setVisibility(View.VISIBLE);
    custom_pop_up_icon.setVisibility(View.GONE);
    custom_pop_button_negative.setVisibility(View.GONE);
    custom_pop_title.setVisibility(View.VISIBLE);
    custom_pop_title.setText(title);
    custom_pop_message.setVisibility(View.VISIBLE);
    custom_pop_message.setText(description);
    custom_pop_button_positive.setVisibility(View.VISIBLE);
    custom_pop_button_positive.setText(positiveAction);
  }

  /**
   * Show base view
   *
   * @param title - popup title
   * @param description - popup message
   * @param positiveAction - positive action text
   * @param negativeAction - negative action text
   * @param listener - call back
   */
  public void show(String title, String description, String positiveAction, String negativeAction,
      IOptionListener listener) {
    view.setVisibility(View.VISIBLE);
    custom_pop_up_icon.setVisibility(View.GONE);
    custom_pop_title.setVisibility(View.VISIBLE);
    custom_pop_title.setText(title);
    custom_pop_message.setVisibility(View.VISIBLE);
    custom_pop_message.setText(description);
    custom_pop_button_positive.setVisibility(View.VISIBLE);
    custom_pop_button_positive.setText(positiveAction);
    custom_pop_button_negative.setVisibility(View.VISIBLE);
    custom_pop_button_negative.setText(negativeAction);
    // The listener is set last, after every part is filled in.
    this.listener = listener;
  }

  /**
   * Action listener
   */
  public interface IOptionListener {

    void onPositiveSelected();

    void onNegativeSelected();
  }
}
