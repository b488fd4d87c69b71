/*
 * Anchored popup offering the same four quality grades, 0 to 3, stored through SPController. The
 * constructor builds and configures the popup, and showPopup re-checks the saved grade before each
 * display. When the user checks a button, its grade is saved, and the bitrate then read back from
 * SPController goes to the registered listener before the popup closes. The updatingSelection flag
 * stops the code's own checks from doing the same.
 */
package com.lornelia.gamestream.core.ui.quality;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lornelia.base.db.SPController;
import com.lornelia.base.popupwindow.LocationPopupWindow;
import com.lornelia.gamestream.core.R;

public class QualityPopupWindow extends LocationPopupWindow implements CompoundButton.OnCheckedChangeListener {
    /**
     * The listener receives SPController's bitrate after a new grade is saved, not the grade
     * itself.
     */
    public interface QualitySelectListener{
        void selQualityBitrateValue(int bitrate);
    }
    private QualitySelectListener listener;
    /**
     * This flag is true only while selectCurrentBitrate sets checks. setChecked calls the
     * listeners at once, so without the flag, syncing would save a grade and dismiss the popup.
     */
    private boolean updatingSelection;

    private RadioButton lowButton;
    private RadioButton normalButton;
    private RadioButton highButton;
    private RadioButton ultraClearButton;
    /**
     * The buttons must be bound before initPopup, which attaches the listeners and checks the
     * saved grade.
     */
    public QualityPopupWindow(Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.dl_popupwindow_choose_quality, null);
        setContentView(popupView);
        bindViews(popupView);
        initPopup();
    }

    private void initPopup(){
        lowButton.setOnCheckedChangeListener(this);
        normalButton.setOnCheckedChangeListener(this);
        highButton.setOnCheckedChangeListener(this);
        ultraClearButton.setOnCheckedChangeListener(this);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background, here fully transparent, together with focus lets touches outside
        // close the popup on older Android releases.
        setBackgroundDrawable(new ColorDrawable(0));
        selectCurrentBitrate();
    }

    private void bindViews(View view) {
        lowButton = (RadioButton) view.findViewById(R.id.rbtn_low_quality);
        normalButton = (RadioButton) view.findViewById(R.id.rbtn_normal_quality);
        highButton = (RadioButton) view.findViewById(R.id.rbtn_high_quality);
        ultraClearButton = (RadioButton) view.findViewById(R.id.rbtn_ultra_clear_quality);
    }

    private void selectCurrentBitrate() {
        int bitrateGrade = SPController.getInstance().getBitrateGrade();
        updatingSelection = true;
        if(bitrateGrade == 0){
            lowButton.setChecked(true);
        }else if(bitrateGrade == 1){
            normalButton.setChecked(true);
        }else if(bitrateGrade == 2){
            highButton.setChecked(true);
        }else if(bitrateGrade == 3){
            ultraClearButton.setChecked(true);
        }
        updatingSelection = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The default is grade 1, so an unmatched id saves normal quality, while checking high
        // saves 2.
        int checkPosition = 1;
        if(isChecked && !updatingSelection){
            if(buttonView.getId() == R.id.rbtn_low_quality){
                checkPosition = 0;
            }else if(buttonView.getId() == R.id.rbtn_normal_quality){
                checkPosition = 1;
            }else if(buttonView.getId() == R.id.rbtn_high_quality){
                checkPosition = 2;
            }else if(buttonView.getId() == R.id.rbtn_ultra_clear_quality){
                checkPosition = 3;
            }
            SPController.getInstance().setQuality(checkPosition);
            // The listener is optional; with none set, the grade is still saved and the popup
            // still closes.
            if(listener != null){
                listener.selQualityBitrateValue(SPController.getInstance().getBitrate());
            }
            dismiss();
        }
    }


    public void setOnSelQualityBitrateListener(QualitySelectListener listener){
        this.listener = listener;
    }

    public void showPopup(View anchor) {
        selectCurrentBitrate();
        showOnAnchor(anchor, 1, 0);
    }

}
