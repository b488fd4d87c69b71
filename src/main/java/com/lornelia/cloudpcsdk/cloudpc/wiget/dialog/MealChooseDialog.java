/*
 * Lists a user's meals for one product and reports the tapped meal to the OnItemClickedListener.
 * setData hands Connect.Meal items to the inner adapter. The adapter labels each row with the
 * product name plus its position and the meal's end time, stores the meal as the name view's tag
 * and listens for clicks on the row layout. A click dismisses the dialog and then passes the
 * tagged meal on.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.Connect;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;

import java.util.List;

/**
 * 套餐选择对话框
 *
 */
public class MealChooseDialog extends BaseDialog {

    private MealAdapter mAdapter;

    private OnItemClickedListener mListener;

    private String mProductName;

    public MealChooseDialog(Context context) {
        super(context, R.layout.dl_dialog_choose_meal);
        initView();
    }

    private void initView() {
        ListView listView = ((ListView) findView(R.id.dialog_chooseMeal_list));
        // The adapter is raw; convert casts each item to Connect.Meal, which the list type of
        // setData ensures.
        listView.setAdapter(mAdapter = new MealAdapter(getContext()));
    }

    public void setData(List<Connect.Meal> data) {
        mAdapter.setDatas(data);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    public void setProductName(String mProductName) {
        this.mProductName = mProductName;
    }

    public interface OnItemClickedListener {
        public void onItemClicked(Connect.Meal meal);
    }

    class MealAdapter extends CommonAdapter implements View.OnClickListener {

        public MealAdapter(Context context) {
            super(context, R.layout.dl_dialog_choose_meal_item);
        }

        public void bindMeal(ViewHolder holder, Connect.Meal mealData, int position) {
            TextView nameView = holder.getTextView(R.id.choose_meal_item_name);
            TextView endTimeView = holder.getTextView(R.id.choose_meal_item_etime);
            endTimeView.setText(String.format(getString(R.string.dl_endTime), mealData.getEtime()));
            // The product name is read at bind time, e.g. product X at position 0 shows X0, so set
            // the name before data is bound.
            nameView.setText(mProductName + position);
            nameView.setTag(mealData);
            holder.getView(R.id.dialog_chooseMeal_layout).setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_chooseMeal_layout) {
                MealChooseDialog.this.dismiss();
                if (mListener != null) {
                    // The meal is found by looking up the name view inside the clicked row, so
                    // that view must stay within the row layout.
                    Connect.Meal mealData = (Connect.Meal) v.findViewById(R.id.choose_meal_item_name).getTag();
                    mListener.onItemClicked(mealData);
                }
            }
        }

        @Override
        public void convert(ViewHolder holder, Object data, int position) {
            bindMeal(holder, (Connect.Meal) data, position);
        }

    }


}
