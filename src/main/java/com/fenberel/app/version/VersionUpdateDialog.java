/*
 * Shows a centered, transparent-backed version-update dialog, sized from dp values passed to the
 * constructor, whose two button containers forward clicks to a listener supplied by the caller.
 * The constructors only store the context and the dimensions. Inflating the layout, sizing the
 * window and binding the views all happen in onCreate, so the view getters and
 * setNegativeButtonTextVisibility need onCreate to have run first. The listener can be set before
 * or after creation, because onClick reads it at click time.
 */
package com.fenberel.app.version;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.fenberel.app.R;
import com.fenberel.utils.ScreenUtils;

public class VersionUpdateDialog extends AppCompatDialog implements View.OnClickListener {

    private Context context;
    private View contentView;
    private TextView titleView;
    private TextView messageView;
    private FrameLayout negativeButton;
    private FrameLayout positiveButton;
    private TextView negativeButtonText;
    private TextView positiveButtonText;
    private DialogButtonListener listener;
    /**
     * Horizontal margin in dp, applied on each side, so the window width shrinks by twice this
     * value.
     */
    private int marginDp;
    /**
     * Window height in dp, converted to pixels in onCreate.
     */
    private int heightDp;

    public VersionUpdateDialog(Context context, int marginDp, int heightDp) {
        super(context);
        this.context = context;
        this.marginDp = marginDp;
        this.heightDp = heightDp;
    }

    public VersionUpdateDialog(Context context, int themeResId, int marginDp, int heightDp) {
        super(context, themeResId);
        this.context = context;
        this.marginDp = marginDp;
        this.heightDp = heightDp;
    }

    protected VersionUpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int marginDp, int heightDp) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.marginDp = marginDp;
        this.heightDp = heightDp;
    }

    /**
     * Finds the views inside the inflated layout and registers this dialog as the click handler
     * for both button containers, not for their inner text views.
     */
    private void bindViews(View view) {
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_msg);
        negativeButton = view.findViewById(R.id.dialog_negative_btn);
        positiveButton = view.findViewById(R.id.dialog_positive_btn);
        negativeButtonText = view.findViewById(R.id.dialog_negative_btntv);
        positiveButtonText = view.findViewById(R.id.dialog_positive_btntv);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public DialogButtonListener getListener() {
        return listener;
    }

    /**
     * Expects a View visibility constant; negativeButtonText is only bound once onCreate has run.
     */
    public void setNegativeButtonTextVisibility(int visibility) {
        negativeButtonText.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. With no listener set, clicks do nothing, and
        // neither branch dismisses the dialog.
        switch (v.getId()) {

            case R.id.dialog_negative_btn:
                if (listener != null) {
                    listener.onNegativeClick();
                }
                break;
            case R.id.dialog_positive_btn:
                if (listener != null) {
                    listener.onPositiveClick();
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the root's own layout attributes are not applied; the
        // window attributes set below give the size instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_version_update_dialog, null);
        Window dialogWindow = this.getWindow();
        //设置背景为透明
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);
        // Clearing the decor padding lets the content fill the computed width exactly.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setContentView(contentView);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The context must be an Activity here, or the cast fails. Example: if dp2px turns
        // marginDp into 60 px, a 1080 px wide screen gives 1080 - 120 = 960 px.
        params.width = ScreenUtils.getScreenWidth((Activity) context) - ScreenUtils.dp2px(context, marginDp) * 2;
        params.height = ScreenUtils.dp2px(context, heightDp);
        dialogWindow.setAttributes(params);
        // Views are bound last, so the view fields stay null until onCreate reaches this point.
        bindViews(contentView);
    }

    /**
     * Callback for the two buttons; any dismissing is left to the implementation.
     */
    public interface DialogButtonListener{

        void onPositiveClick();

        void onNegativeClick();

    }
    /**
     * Replaces any previous listener; passing null turns off both button callbacks.
     */
    public void setOnBtnClickListener(DialogButtonListener listener){
        this.listener = listener;
    }
}
