/*
 * Frame layout whose content is added at runtime: setImageResId adds a centred image scaled to
 * fit, setLayoutResId inflates a layout and may swap its message text, and setListener makes the
 * whole banner clickable. Each content setter appends a new child rather than replacing the old
 * one, so calling both, or one twice, stacks the children in the frame.
 */
package com.solvavex.solitaire.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.android.util.Utils;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.R;

public class XPromoBannerView extends FrameLayout {
    public XPromoBannerView(Context context) {
        super(context);
    }

    public XPromoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XPromoBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {

    }

    public void setListener(OnClickListener listener) {
        this.setOnClickListener(listener);
    }

    public void setImageResId(int imageResId) {
        ImageView image = new ImageView(getContext());
        // The image spans the banner's width and takes only the height its drawable needs.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageResource(imageResId);
        this.addView(image, params);
    }

    public void setLayoutResId(int layoutResId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this frame as parent with attachToRoot false builds the root's layout params for
        // a FrameLayout without adding the view yet; it is added at the end.
        View view = inflater.inflate(layoutResId, this, false);

        TextView txtMessage = view.findViewById(R.id.txtMessage1);
        // The text is swapped only when the layout has a txtMessage1 view and the package named by
        // TargetConfig.XPROMO is installed; otherwise the layout keeps its own text.
        if (txtMessage != null) {
            String pkg = TargetConfig.XPROMO.get();
            if (Utils.isPackageInstalled(getContext(), pkg)) {
                txtMessage.setText(R.string.xpromo_s3_inter_play);
            }
        }

        // Replaces whatever params the inflater produced, so the inflated content always fills the
        // banner.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(view);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
