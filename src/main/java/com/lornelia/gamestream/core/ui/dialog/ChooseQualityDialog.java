/*
 * Dialog for choosing one of four quality grades, 0 (low) to 3 (ultra clear), stored through
 * SPController. onCreate inflates the layout and binds the buttons. It then checks the button for
 * the saved grade before attaching the listeners, so that first check saves nothing. A later user
 * check saves the chosen grade and closes the dialog, and showDialog re-syncs the checked button
 * each time the dialog is shown.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;

/**
 *  画质选择弹框
 *
 */

public class ChooseQualityDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener{

    private RadioButton lowButton;
    private RadioButton normalButton;
    private RadioButton highButton;
    private RadioButton ultraClearButton;
    private ImageView closeButton;
    public ChooseQualityDialog(Context context) {
        super(context);
    }

    private void initListeners(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseQualityDialog.this.dismiss();
            }
        });
        selectCurrentBitrate();
        lowButton.setOnCheckedChangeListener(this);
        normalButton.setOnCheckedChangeListener(this);
        highButton.setOnCheckedChangeListener(this);
        ultraClearButton.setOnCheckedChangeListener(this);
    }

    private void bindViews(View view){
        // This view is looked up on the dialog itself rather than on the inflated view, which
        // works only because onCreate has already set the content view.
        closeButton = (ImageView) findViewById(R.id.iv_close_dialog);
        lowButton = (RadioButton) view.findViewById(R.id.rbtn_low_quality);
        normalButton = (RadioButton) view.findViewById(R.id.rbtn_normal_quality);
        highButton = (RadioButton) view.findViewById(R.id.rbtn_high_quality);
        ultraClearButton = (RadioButton) view.findViewById(R.id.rbtn_ultra_clear_quality);
    }

    private void selectCurrentBitrate() {
        // Grades outside 0 to 3 leave every button unchecked.
        int bitrateGrade = SPController.getInstance().getBitrateGrade();
        if(bitrateGrade == 0){
            lowButton.setChecked(true);
        }else if(bitrateGrade == 1){
            normalButton.setChecked(true);
        }else if(bitrateGrade == 2){
            highButton.setChecked(true);
        }else if(bitrateGrade == 3){
            ultraClearButton.setChecked(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The default is grade 1, so a checked button whose id matches none below is saved as
        // normal quality, while checking ultra clear saves 3.
        int checkPosition = 1;
        // Events for a button becoming unchecked are skipped, so each change saves once, for the
        // newly checked button.
        if(isChecked){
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
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dl_dialog_choose_quality, null);
        setContentView(view);
        bindViews(view);
        initListeners();
    }

    /**
     * The first show() runs onCreate, so the buttons exist before selectCurrentBitrate reads the
     * saved grade.
     */
    public void showDialog(){
        show();
        selectCurrentBitrate();
    }
}
