/*
 * Button that swaps its typeface for a bundled Roboto face when built, choosing bold or regular
 * from the typeface it was given.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.solvavex.solitaire.ui.Typefaces;

public class FontButton extends BaseButton {
  public FontButton(Context context) {
    super(context);
    init();
  }

  public FontButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FontButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Skipped in the layout editor; any style other than bold, including no typeface, gets Roboto
   * Regular.
   */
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
}
