/*
 * Button that records the last resource id given to setBackgroundResource, so code holding a
 * BaseView can read back which background is set. Backgrounds set by other means, such as
 * setBackground with a drawable, do not pass through this override and leave the stored id as it
 * was.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BaseButton extends Button implements BaseView {
    /**
     * The last resource id passed to setBackgroundResource; 0 until that is called.
     */
    private int bgId;

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        this.bgId = resid;
    }

    @Override
    public int getBackgroundId() {
        return this.bgId;
    }
}
