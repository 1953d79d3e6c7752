/*
 * Text view that replaces its typeface with a bundled Roboto face, bold or regular, and keeps that
 * face when the text size changes.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvavex.solitaire.ui.Typefaces;

public class FontTextView extends TextView {
  /**
   * Loaded face, left null in the layout editor; setTextSize reads it.
   */
  Typeface tf;

  public FontTextView(final Context context) {
    super(context);
    init();
  }

  public FontTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public FontTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  /**
   * Subclasses may override this to read attributes; here they are ignored.
   */
  protected void init(final AttributeSet attrs) {
    init();
  }

  protected void init() {
    if (!isInEditMode()) {
      if (getTypeface() != null && getTypeface().isBold()) {
        tf = Typefaces.get(getContext(), "roboto/Roboto-Bold.ttf");
      } else {
        tf = Typefaces.get(getContext(), "roboto/Roboto-Regular.ttf");
      }
      setTypeface(tf);
    }
  }

  /**
   * While the size is set, the default typeface is applied, then the cached face is put back; with
   * no cached face the size is set directly.
   */
  @Override
  public void setTextSize(float size) {
    if (tf != null) {
      setTypeface(Typeface.DEFAULT);
      super.setTextSize(size);
      setTypeface(tf);
    } else {
      super.setTextSize(size);
    }
  }
}
