/*
 * Binds a switch to its on and off labels. Tapping a label moves the switch to that side, and each
 * switch change recolours the labels and is passed on to an optional outer listener. The label for
 * the current side gets the theme's primary text colour and the other label gets the secondary
 * one. The fields are public so other handlers can detach the listener and set the switch without
 * notifying it.
 */
package com.zalsavan.addison.view;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsavan.addison.R;

public class SliderSwitchViewHandler
    implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

  public CompoundButton.OnCheckedChangeListener checkedChangeListener;
  @ColorInt private int primaryColor;
  @ColorInt private int secondaryColor;
  public Switch aSwitch;
  public TextView onTv;
  public TextView offTV;

  public SliderSwitchViewHandler(View sliderSwitch,
      CompoundButton.OnCheckedChangeListener listener) {
    aSwitch = (Switch) sliderSwitch.findViewById(R.id.slider);
    onTv = (TextView) sliderSwitch.findViewById(R.id.on_text);
    onTv.setOnClickListener(this);
    offTV = (TextView) sliderSwitch.findViewById(R.id.off_text);
    offTV.setOnClickListener(this);
    checkedChangeListener = listener;
    // Label colours are set from the switch's current state once the theme colours are read.
    aSwitch.setOnCheckedChangeListener(this);
    TypedArray typedArray = sliderSwitch.getContext()
        .getTheme()
        .obtainStyledAttributes(new int[] { R.attr.textColorPrimary, R.attr.textColorSecondary });
    // Black is used when the theme does not define the attribute.
    primaryColor = typedArray.getColor(0, Color.BLACK);
    secondaryColor = typedArray.getColor(1, Color.BLACK);
    typedArray.recycle();
    setCheckedState(aSwitch.isChecked());
  }

  public SliderSwitchViewHandler(View slider,
      CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean isChecked) {
    TypedArray typedArray = slider.getContext()
        .getTheme()
        .obtainStyledAttributes(new int[] { R.attr.textColorPrimary, R.attr.textColorSecondary });
    primaryColor = typedArray.getColor(0, Color.BLACK);
    secondaryColor = typedArray.getColor(1, Color.BLACK);
    typedArray.recycle();

    aSwitch = (Switch) slider.findViewById(R.id.slider);
    onTv = (TextView) slider.findViewById(R.id.on_text);
    onTv.setOnClickListener(this);
    offTV = (TextView) slider.findViewById(R.id.off_text);
    offTV.setOnClickListener(this);
    this.checkedChangeListener = checkedChangeListener;
    // The state is set before this handler is registered, so the starting value reaches neither
    // the recolouring nor the outer listener. setCheckedState colours the labels directly instead.
    aSwitch.setChecked(isChecked);
    setCheckedState(isChecked);
    aSwitch.setOnCheckedChangeListener(this);
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    setCheckedState(isChecked);
    if (checkedChangeListener != null) {
      checkedChangeListener.onCheckedChanged(buttonView, isChecked);
    }
  }

  @Override public void onClick(View view) {
    // A label acts only when the switch is on the other side, so setChecked always changes the
    // state and its onCheckedChanged call both recolours and notifies. A tap on the label that is
    // already selected does nothing.
    if (R.id.on_text == view.getId() && !aSwitch.isChecked()) {
      aSwitch.setChecked(true);
    } else if (R.id.off_text == view.getId() && aSwitch.isChecked()) {
      aSwitch.setChecked(false);
    }
  }

  public void setCheckedState(boolean isChecked) {
    if (isChecked) {
      onTv.setTextColor(primaryColor);
      offTV.setTextColor(secondaryColor);
    } else {
      onTv.setTextColor(secondaryColor);
      offTV.setTextColor(primaryColor);
    }
  }
}
