/*
 * Builds a prompt from one inflated layout whose title, content, type mark, spinner and buttons
 * are toggled by the setters, which return the dialog for chaining. changePromptType sets the mark
 * colour and switches between buttons and spinner, and it reapplies the stored cancel visibility.
 * Closing goes through dismissWithAnimation, which fades the view out before dismissing.
 */
package com.lornelia.gamestream.core.ui.dialog.prompt;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

/**
 * A small prompt: title, message and a confirm / cancel button pair. Its type picks the look:
 * normal, error, success, warning, or progress (a spinner and no buttons). A button without a
 * listener closes the prompt.
 */
public class PromptDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnPromptClickListener {
        void onClick(PromptDialog dialog);
    }

    private final View mDialogView;
    private final View mTypeMark;
    private final View mProgress;
    private final View mButtons;
    private final TextView mTitleText;
    private final TextView mContentText;
    private final TextView mCancelBtn;
    private final TextView mConfirmBtn;

    private int mPromptType;
    private boolean mShowCancel;
    private boolean mCloseAnimating;
    private OnPromptClickListener mCancelClickListener;
    private OnPromptClickListener mConfirmClickListener;

    public PromptDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public PromptDialog(Context context, int promptType) {
        // The back key can cancel the prompt, but a touch outside it does not.
        super(context, R.style.dl_style_prompt_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dl_layout_prompt_dialog, null);
        mTypeMark = mDialogView.findViewById(R.id.dl_prompt_type_mark);
        mProgress = mDialogView.findViewById(R.id.dl_prompt_progress);
        mButtons = mDialogView.findViewById(R.id.dl_prompt_buttons);
        mTitleText = (TextView) mDialogView.findViewById(R.id.dl_prompt_title);
        mContentText = (TextView) mDialogView.findViewById(R.id.dl_prompt_content);
        mCancelBtn = (TextView) mDialogView.findViewById(R.id.dl_prompt_cancel);
        mConfirmBtn = (TextView) mDialogView.findViewById(R.id.dl_prompt_confirm);
        setContentView(mDialogView);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces the automatic close, so it has to dismiss the prompt itself
                // if it should close.
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(PromptDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(PromptDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });
        // Runs while mShowCancel is still false, so the cancel button starts hidden until
        // showCancelButton(true) is called.
        changePromptType(promptType);
    }

    public int getPromptType() {
        return mPromptType;
    }

    public void changePromptType(int promptType) {
        mPromptType = promptType;
        int color;
        switch (promptType) {
            case ERROR_TYPE:
                color = R.color.dl_base_error;
                break;
            case SUCCESS_TYPE:
                color = R.color.dl_base_success;
                break;
            case WARNING_TYPE:
                color = R.color.dl_base_warning;
                break;
            // NORMAL_TYPE, PROGRESS_TYPE and any unlisted value all use the accent colour.
            default:
                color = R.color.dl_base_accent;
                break;
        }
        mTypeMark.setBackgroundColor(getContext().getResources().getColor(color));
        boolean progress = promptType == PROGRESS_TYPE;
        mTypeMark.setVisibility(progress ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        // In the progress type the whole button row is hidden, so a cancel button marked as shown
        // stays invisible.
        mButtons.setVisibility(progress ? View.GONE : View.VISIBLE);
        // Reapplied on every type change so that switching types keeps the choice made through
        // showCancelButton.
        mCancelBtn.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
    }

    public PromptDialog setTitleText(String text) {
        mTitleText.setText(text);
        // A null or empty text hides the title instead of leaving an empty line.
        mTitleText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PromptDialog setContentText(String text) {
        mContentText.setText(text);
        mContentText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PromptDialog setConfirmText(String text) {
        // An empty or null text keeps the label the layout already has.
        if (!TextUtils.isEmpty(text)) {
            mConfirmBtn.setText(text);
        }
        return this;
    }

    public PromptDialog setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mCancelBtn.setText(text);
        }
        return this;
    }

    public PromptDialog showCancelButton(boolean show) {
        // Stored so a later changePromptType restores the same visibility.
        mShowCancel = show;
        mCancelBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public PromptDialog setCancelClickListener(OnPromptClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public PromptDialog setConfirmListener(OnPromptClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public TextView getConfirmBtn() {
        return mConfirmBtn;
    }

    public TextView getCancelBtn() {
        return mCancelBtn;
    }

    /**
     * Fades the prompt out, then dismisses it.
     */
    public void dismissWithAnimation() {
        // Repeated calls during the fade are ignored, so the exit animation starts only once.
        if (mCloseAnimating) {
            return;
        }
        // A prompt that is not showing has nothing to fade and is dismissed directly.
        if (!isShowing()) {
            dismiss();
            return;
        }
        mCloseAnimating = true;
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.dl_fade_exit);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted, so dismiss runs after the animation callback has returned. The flag is
                // cleared first, so the prompt can fade out again if it is shown later.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        mCloseAnimating = false;
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mDialogView.startAnimation(out);
    }
}
