/*
 * Shows a screenshot preview with two actions: share the image through the system chooser, or
 * launch one fixed external app. The caller sets the bitmap with setScreenShutsBimmap, then calls
 * showShareImageDialog with the image Uri. onCreateView sizes the window to the full display,
 * binds the views and fills the preview. A click on either action dismisses the dialog afterwards,
 * whether or not the action worked.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornelia.base.dialog.FixedDialogFragment;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.ToastUtil;

/**
 * 分享截屏图片窗口
 *
 */

public class ShareImageDialog extends FixedDialogFragment implements View.OnClickListener {
    private ImageView previewImage;
    private LinearLayout qrLayout, shareLayout;
    /**
     * Only read in setupPreview during onCreateView, so it must be set before the dialog's view is
     * created to appear.
     */
    private Bitmap screenShotBitmap;
    private Uri imageUri;
    /**
     * Guards against showing twice. It is set right after show(), cleared in onPause and set again
     * in onResume.
     */
    private boolean isShowing;

    private void setupPreview(){
        ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
        // The preview box is 70% of each screen dimension; for example, a 1080x1920 display gives
        // 756x1344, with integer division truncating.
        int maxWidth = getResources().getDisplayMetrics().widthPixels * 7 / 10;
        int maxHeight = getResources().getDisplayMetrics().heightPixels * 7 / 10;
        lp.width = maxWidth;
        lp.height = maxHeight;
        previewImage.setLayoutParams(lp);
        // With no bitmap the preview stays empty but keeps its size.
        if(screenShotBitmap != null){
            previewImage.setImageBitmap(screenShotBitmap);
        }
        shareLayout.setOnClickListener(this);
        qrLayout.setOnClickListener(this);
    }

    private void bindViews(View v){
        previewImage = (ImageView) v.findViewById(R.id.iv_screen_cut_preview);
        shareLayout = (LinearLayout) v.findViewById(R.id.ll_share_screenshuts);
        qrLayout = (LinearLayout) v.findViewById(R.id.ll_two_dimension_screenshuts);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_share_screenshuts){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The Uri passed to showShareImageDialog is sent as EXTRA_STREAM with a generic image
            // type.
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            try{
                getActivity().startActivity(Intent.createChooser(shareIntent, getActivity().getString(R.string.dl_ShareChooserTitle)));
            }catch (ActivityNotFoundException e){
                // If no activity can handle the chooser, a failure toast is shown instead of
                // crashing.
                ToastUtil.getInstance().show(getString(R.string.dl_share_screenshuts_failed));
            }
        }else if(v.getId() == R.id.ll_two_dimension_screenshuts){
            if(getActivity() == null || getActivity().getPackageManager() == null){
                ToastUtil.getInstance().show(getString(R.string.dl_open_qq_failed));
            }else{
                PackageManager packageManager = getActivity().getPackageManager();
                // The launch intent is null when the package is not installed. It must also
                // resolve to an activity before it is started.
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                if(intent != null && intent.resolveActivity(getActivity().getPackageManager()) != null){
                    getActivity().startActivity(intent);
                }else{
                    ToastUtil.getInstance().show(getString(R.string.dl_open_qq_failed));
                }
            }
        }
        // Runs for both actions, so the dialog closes even after a failure toast.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.dl_style_anim_control_panel_dialog);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View rootView = inflater.inflate(R.layout.dl_dialog_share_image, container);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // The window is stretched to the full display pixels, so the dimmed background covers the
        // screen.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setAttributes(lp);
        bindViews(rootView);
        setupPreview();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
    }

    public void setScreenShutsBimmap(Bitmap bimmap){
        this.screenShotBitmap = bimmap;
    }
    public void showShareImageDialog(Activity activity, Uri uri){
        // Skips showing while the dialog is already shown or the activity is finishing.
        if(!isShowing && !activity.isFinishing()) {
            this.imageUri = uri;
            show(activity.getFragmentManager(), "shareImage");
            isShowing = true;
        }
    }
}
