/*
 * Builds and shows an AlertDialog from a custom layout. Callers set the title, icon, content view,
 * button texts and a DialogListener through chained setters, then call showDialog. showDialog
 * inflates the layout, hides the parts with no value, wires the button and cancel listeners, and
 * shows the dialog at 90% of the display width. Button clicks and cancels reach the listener
 * first, and dismissDialog then clears the settings so the next showDialog starts empty.
 */
package app.remote.light;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

@TargetApi(11)
public class CustomDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private View titleLayout;
    private TextView titleText;
    private ImageView titleImage;
    private ImageView dividerLine;
    private LinearLayout contentLayout;
    private ImageView centerLine;
    private Button positiveButton;
    private Button negativeButton;
    private ImageView bottomLine;
    private String title = null;
    private String positiveText = null;
    private String negativeText = null;
    private AlertDialog.Builder dialogBuilder;
    private Dialog dialog;
    private Drawable icon = null;
    private View naviLayout;
    private View contentView = null;
    private View dialogView;
    /**
     * Set by setListener or, when attached to an Activity, by onAttach; may be null, which the
     * click and cancel listeners check before calling it.
     */
    DialogListener listener;
    int dialogWidth = 0;

    public CustomDialog setTitle(String s) {
        title = s;
        return this;
    }

    public CustomDialog setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to any context that does not implement DialogListener throws, so a hosting
        // activity must implement it.
        if (!(context instanceof DialogListener)) {
            throw new ClassCastException("Activity に OnBtnClickListener が実装されていない");
        }

        if (context instanceof Activity) {
            listener = (DialogListener) ((Activity) context);
        }
    }

    /**
     * Returns no view; the visible content is the AlertDialog that showDialog builds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public CustomDialog setContentView(View view) {
        contentView = view;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call inflates a fresh layout and a new builder from the current fields, so the setters
     * must run before it.
     */
    public void showDialog(Context context) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.cusutom_dialog, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // For example, a 1080 px wide display gives 972 px.
        dialogWidth = (int) (disp.getWidth() * 0.90);

        titleLayout = dialogView.findViewById(R.id.layout_title);
        naviLayout = dialogView.findViewById(R.id.layout_navicate);
        bottomLine = dialogView.findViewById(R.id.dialog_line_bottom);
        titleText = dialogView.findViewById(R.id.text_dialog_title);
        titleText.setTextColor(context.getResources().getColorStateList(R.color.text_orange));
        titleImage = dialogView.findViewById(R.id.img_dialog_title);
        dividerLine = dialogView.findViewById(R.id.dialog_line);
        dividerLine.setImageResource(R.color.text_orange);
        contentLayout = dialogView.findViewById(R.id.include_dialog);
        centerLine = dialogView.findViewById(R.id.btn_line_center);
        dialogBuilder = new AlertDialog.Builder(context, R.style.MyDialog);
        negativeButton = dialogView.findViewById(R.id.btn_negative);
        positiveButton = dialogView.findViewById(R.id.btn_positive);

        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));

        // Cancelling covers the back key and, after setCanceledOnTouchOutside below, a touch
        // outside the dialog.
        dialogBuilder.setOnCancelListener(new CancelListener(this));
        if (title != null) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (contentView != null) {
            contentLayout.addView(contentView);
        }

        if (icon != null) {
            titleImage.setImageDrawable(icon);
        } else {
            titleImage.setVisibility(View.GONE);
        }

        // The whole title bar and its divider disappear only when both title and icon are absent;
        // one of them alone keeps the bar.
        if (title == null && icon == null) {
            titleLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }

        // With no texts the button row and its line are hidden; with one text only that button
        // shows, without the center line; with both, both show.
        if (positiveText == null && negativeText == null) {
            naviLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        } else if ((positiveText != null && negativeText == null)) {
            positiveButton.setText(positiveText);
            centerLine.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.VISIBLE);
        } else if ((positiveText == null && negativeText != null)) {
            negativeButton.setText(negativeText);
            centerLine.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.VISIBLE);
        } else if ((positiveText != null && negativeText != null)) {
            negativeButton.setText(negativeText);
            positiveButton.setText(positiveText);
        }
        dialogBuilder.setView(dialogView);

        // The AlertDialog is built again on each call unless the last one is still showing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = dialogBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Checks again so show() runs only when the dialog is not already visible; a dialog still
        // showing is left as it is.
        if (dialog == null || !dialog.isShowing()) {
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Overrides the window's width with dialogWidth after show().
            params.width = dialogWidth;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Button clicks go through PositiveClickListener and NegativeClickListener instead of this
     * method.
     */
    public void onClick(View view) {

    }

    /**
     * Clears title, texts, icon and content view but keeps the listener; nothing is cleared when
     * showDialog has never run.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            title = null;
            positiveText = null;
            negativeText = null;
            icon = null;
            contentView = null;
        }
    }

    public CustomDialog setNegativeText(String s) {
        negativeText = s;
        return this;
    }

    public CustomDialog setPositiveText(String s) {
        positiveText = s;
        return this;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
