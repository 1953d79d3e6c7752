/*
 * Shows a confirmation prompt with a title, a message, an optional picture and two buttons, whose
 * texts come from the constructor or from saved state. Each button hides the dialog through the
 * navigation manager, then calls the listener if one was set; the back key only hides it. The
 * static getArgs packs resource ids and action names into a Bundle under its own keys, which
 * nothing in this class reads.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.events.ConfirmDialogEvent;

/**
 * Holds its texts in fields set by the constructor and keeps them in the saved instance state, not
 * in saved arguments. The listener is not kept, so a recreated dialog only closes.
 */
public class ConfirmDialogFragment extends AnalyticsFragment {

    private String title;
    private String promptMessage;
    private String positiveLabel;
    private String negativeLabel;
    /**
     * 0 means no picture, and onViewCreated then hides the image view.
     */
    private int imageResId;
    private ConfirmDialogListener confirmDialogListener = null;

    /**
     * Leaves every text null and the image 0, so a dialog made this way shows content only after a
     * state restore.
     */
    public ConfirmDialogFragment() {
    }

    public ConfirmDialogFragment(String title, String promptMessage, String positiveLabel, 
                                 String negativeLabel, int imageResId) {
        this.title = title;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.promptMessage = promptMessage;
        this.imageResId = imageResId;
    }

    public void setConfirmDialogListener(ConfirmDialogListener confirmDialogListener) {
        this.confirmDialogListener = confirmDialogListener;
    }

    /**
     * Writes the fields under the same keys that onViewCreated reads back, so renaming a key means
     * changing both places.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("prompt_message", promptMessage);
        outState.putString("positive_label", positiveLabel);
        outState.putString("negative_label", negativeLabel);
        outState.putInt("image_res_id", imageResId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restores before any view is bound, so a recreated dialog shows the texts it had;
        // restored values overwrite constructor values.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            promptMessage = savedInstanceState.getString("prompt_message");
            positiveLabel = savedInstanceState.getString("positive_label");
            negativeLabel = savedInstanceState.getString("negative_label");
            imageResId = savedInstanceState.getInt("image_res_id");
        }

        final Button btnConfirm = findViewById(R.id.btnConfirm, Button.class);
        final Button btnCancel = findViewById(R.id.btnCancel, Button.class);
        if (imageResId != 0) {
            findViewById(R.id.imgPicture, ImageView.class).setImageResource(imageResId);
        } else {
            findViewById(R.id.imgPicture, ImageView.class).setVisibility(View.GONE);
        }
        findViewById(R.id.txtTitle, TextView.class).setText(title);
        findViewById(R.id.txtMessage, TextView.class).setText(promptMessage);
        btnConfirm.setText(positiveLabel);
        btnCancel.setText(negativeLabel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes before the listener call, so the listener runs with the dialog
                // already closing; with a null listener the button only closes the dialog.
                getNavManager().hideDialogFragment();
                if (confirmDialogListener != null)
                    confirmDialogListener.onPositiveAction();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavManager().hideDialogFragment();
                if (confirmDialogListener != null)
                    confirmDialogListener.onNegativeAction();
            }
        });
    }

    @Override
    public String getScreenName() {
        StringBuilder sb = new StringBuilder("Confirm ");
        // A title of "Quit" gives "Confirm Quit"; a null or empty title gives "Confirm " with its
        // trailing space.
        if (title != null && !title.isEmpty()) {
            sb.append(title);
        }
        return sb.toString();
    }

    /**
     * Both actions default to doing nothing, so a subclass overrides only the ones it needs.
     */
    public abstract static class ConfirmDialogListener {
        public void onPositiveAction() {
        };

        public void onNegativeAction() {
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prompt_dialog;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true even without a navigation manager, so the back press is always consumed
        // here.
        if (getNavManager() != null){
            getNavManager().hideDialogFragment();
        }
        return true;
    }

    /**
     * Stores each id under a fixed key, and in places the key name differs from the argument name,
     * such as topImageAltSizeResId under "res_id_sp_layout". Each non-null action is stored by its
     * enum name, so a reader can rebuild it with valueOf. A null action leaves its key absent, and
     * the cancel action is stored under "action_close".
     */
    public static Bundle getArgs(int width, int titleResId, int messageResId, int messageHighlightResId,
                                 int messageHighlightColorResId, int buttonLabelPositiveResId, 
                                 int buttonLabelNegativeResId, int bgImageResId, 
                                 int topImageResId, int topImageSizeResId, 
                                 int topImageAltResId, int topImageAltSizeResId, 
                                 ConfirmDialogEvent.Action actionPositive, 
                                 ConfirmDialogEvent.Action actionNegative,
                                 ConfirmDialogEvent.Action actionCancel) {

        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("title_id", titleResId);
        args.putInt("message_id", messageResId);
        args.putInt("highlight_message_id", messageHighlightResId);
        args.putInt("highlight_color_id", messageHighlightColorResId);
        args.putInt("label_positive_id", buttonLabelPositiveResId);
        args.putInt("label_negative_id", buttonLabelNegativeResId);
        args.putInt("res_id_bg", bgImageResId);
        args.putInt("res_id_img", topImageResId);
        args.putInt("img_height_id", topImageSizeResId);
        args.putInt("res_id_icon", topImageAltResId);
        args.putInt("res_id_sp_layout", topImageAltSizeResId);
        if(actionPositive != null) {
            args.putString("action_positive", actionPositive.name()); 
        }
        if(actionNegative != null) {
            args.putString("action_negative", actionNegative.name());   
        }
        if(actionCancel != null) {
            args.putString("action_close", actionCancel.name());   
        }

        return args;
    }
}
