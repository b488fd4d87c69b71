/*
 * Keeps a typed number of at most two digits with leading zeros removed, echoes it in a header
 * label, and enables backspace only while the number is non-empty. Digit keys come from numberPad
 * through onClick, and one alternate key acts as the done key. That key hides the picker and
 * notifies the listener, which can then read the result with getIime. startBumberPadPickerView
 * loads a preset value and shows the picker again.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

/**
 * 计时器
 */

public class NumberPadPickerView extends LinearLayout implements View.OnClickListener {

    private View root, header;
    private TextView inputText;
    private StringBuilder input = new StringBuilder();
    private ImageButton backspaceButton;
    private NumberPadView numberPad;
    //点击键盘的时间监听
    private SelectTimeListener selectTimeListener;
    public NumberPadPickerView(Context context) {
        this(context, null);
    }

    public NumberPadPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPadPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackground(new ColorDrawable(0xFFFFFFFF));
        root = LayoutInflater.from(context).inflate(R.layout.dl_layout_number_pad_picker_view, this);
        bindViews(root);
        setupListeners();
    }

    private void setupListeners(){
        // Input starts empty, so there is nothing to delete yet.
        backspaceButton.setEnabled(false);
        //完成按钮
        numberPad.setOnNumberKeyClickListener(this);
        numberPad.setOnAltKeyClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the key with this id reacts. The picker hides before the listener runs, so
                // the listener sees it already GONE.
                if (v.getId() == R.id.gpv_text_9) {
                    setVisibility(View.GONE);
                    if (selectTimeListener!=null){
                        selectTimeListener.onSelcetTime();
                    }
                }
            }
        });
        //移除按钮
        backspaceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.length() > 0) {
                    //每次从最后删除一个字符
                    input.delete(input.length() - 1, input.length());
                    if (input.length() == 0) {
                        backspaceButton.setEnabled(false);
                    }
                }
                // The label is refreshed even when nothing was removed.
                inputText.setText(input);
            }
        });
        //清除全部
        backspaceButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                input.delete(0, input.length());
                inputText.setText(input);
                backspaceButton.setEnabled(false);
                return true;
            }
        });
    }
    //注册UI
    private void bindViews(View root){
        header = root.findViewById(R.id.grid_picker_header);
        inputText = (TextView) header.findViewById(R.id.tv_grid_picker_header_input);
        backspaceButton = (ImageButton) header.findViewById(R.id.ibtn_grid_picker_header_backspace);
        numberPad = (NumberPadView) root.findViewById(R.id.npv_timer_picker_view);
    }
    //获取结果
    public String getIime(){
        return input.toString();
    }


    public void onClick(View view) {
        // Only Button views count as digit keys; any other view passed here is ignored.
        if (view instanceof Button) {
            Button button = (Button) view;
            // Caps the number at two digits: after "1" and "2" give "12", a third press does
            // nothing.
            if (input.length() > 1) {
                return;
            }
            //点击一个数字一个数字加到输入框
            input.append(button.getText());

            //将字符串前面的0删除掉
            String inputString = input.toString();
            // Leading zeros are stripped from the combined string. For example, "0" followed by
            // "5" shows "5", and a lone "0" shows an empty label.
            inputText.setText(inputString.replaceAll("^(0+)",""));

            //用去掉前导0后的内容重置input
            input.delete(0, input.length());
            input.append(inputText.getText());
            if (input.length() > 0) {
                backspaceButton.setEnabled(true);
            }
        }
    }

    public void setOnSelcetTimeListener(SelectTimeListener selectTimeListener){
        this.selectTimeListener = selectTimeListener;
    }

    public interface  SelectTimeListener{
        void onSelcetTime();
    }

    /**
     * Existing input is replaced, not added to. A non-empty preset is taken as given, without
     * stripping zeros or checking its length.
     */
    public void startBumberPadPickerView(String time){
        //清楚原始数据
        input.delete(0, input.length());

        if (!TextUtils.isEmpty(time)) {
            input.append(time);
            backspaceButton.setEnabled(true);
        }else{
            backspaceButton.setEnabled(false);
        }
        inputText.setText(input);
        setVisibility(View.VISIBLE);
    }

}
