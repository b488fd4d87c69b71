/*
 * Lets the user pick hours and minutes on two scroll wheels and reports the choice as a total
 * number of minutes. The hour wheel lists "01" to "11" and the minute wheel lists "00" to "59".
 * Each wheel's endSelect callback stores the chosen text, and getMinute parses whatever is stored.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lornelia.base.widget.wheelview.ScrollerNumberPicker;
import com.lornelia.gamestream.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 小时分钟选择器是滑轮样式
 */

public class NumberScrollPickerView extends LinearLayout {

    private View root;
    private ScrollerNumberPicker hourPicker;
    private ScrollerNumberPicker minutePicker;
    private String selectedHour;
    private String selectedMinute;
    // 01--11
    List<String> hours = new ArrayList<>();
    // 00--59
    List<String> minutes = new ArrayList<>();

    public NumberScrollPickerView(Context context) {
        this(context, null);
    }

    public NumberScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        root = inflate(context, R.layout.dl_layout_number_scroll_picker_view, this);
        bindViews(root);
        setupPickers();
    }

    //开启滚动数字框
    private void setupPickers() {
        // The loop stops before 12, so there are 11 hour entries; values below 10 get a leading
        // "0".
        for (int i = 1; i < 12; i++) {
            hours.add(i < 10 ? ("0" + String.valueOf(i)) : String.valueOf(i));
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? ("0" + String.valueOf(i)) : String.valueOf(i));
        }
        hourPicker.setData(hours);
        minutePicker.setData(minutes);
        hourPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            public void endSelect(int id, String text) {
                selectedHour = text;
            }

            public void selecting(int id, String text) {
            }
        });
        minutePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            public void endSelect(int id, String text) {
                selectedMinute = text;
            }

            public void selecting(int id, String text) {
            }
        });
        //小时默认从1开始
        hourPicker.setDefault(0);
        minutePicker.setDefault(0);
    }

    //注册UI
    private void bindViews(View root) {
        hourPicker = (ScrollerNumberPicker) root.findViewById(R.id.snp_hour);
        minutePicker = (ScrollerNumberPicker) root.findViewById(R.id.snp_minute);
    }

    public int getMinute() {
        // A wheel that has not yet reported endSelect counts as 0. For example, "02" and "30" give
        // 2*60+30 = 150.
        int hour = selectedHour != null ? Integer.parseInt(selectedHour) : 0;//手动小时数
        int minute = selectedMinute != null ? Integer.parseInt(selectedMinute) : 0;//手动分钟数
        return hour * 60 + minute;
    }

    public void startNumberScorllPickerView(int hourLocation, int minuteLocation) {
        //小时的默认数据是从1开始，
        if (hourLocation < hours.size() && hourLocation >= 0) {
            hourPicker.setDefault(hourLocation);
        }
        // Minute indexes 0 to 59 are accepted.
        if (minuteLocation < minutes.size() && minuteLocation >= 0) {
            minutePicker.setDefault(minuteLocation);
        }
        setVisibility(View.VISIBLE);
    }

}
