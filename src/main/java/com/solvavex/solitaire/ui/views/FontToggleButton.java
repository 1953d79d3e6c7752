/*
 * Toggle button that loads a Roboto face, bold or regular, to match its starting typeface, and
 * records the background resource id last passed to setBackgroundResource for the BaseView
 * interface.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.solvavex.solitaire.ui.Typefaces;

public class FontToggleButton extends ToggleButton implements BaseView {
  /**
   * Zero until setBackgroundResource is called on this view.
   */
  private int bgId;

  public FontToggleButton(Context context) {
    super(context);
    init();
  }

  public FontToggleButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FontToggleButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    if (!isInEditMode()) {
      Typeface tf;
      if (getTypeface() != null && getTypeface().isBold()) {
        tf = Typefaces.get(getContext(), "roboto/Roboto-Bold.ttf");
      } else {
        tf = Typefaces.get(getContext(), "roboto/Roboto-Regular.ttf");
      }
      setTypeface(tf);
    }
  }

  @Override
  public void setBackgroundResource(int resid) {
    // The id is stored after the parent call, so getBackgroundId reports the resource just set.
    super.setBackgroundResource(resid);
    this.bgId = resid;
  }

  @Override
  public int getBackgroundId() {
    return this.bgId;
  }
}
