/*
 * Lets the user pick one meal option and confirm a purchase. setData turns each ServiceMealInfo
 * into a tagged TextView in the options container, preselects the first and shows its price.
 * Clicking an option clears every selection flag, marks the clicked one and updates the price. The
 * selection lives in the data objects' chosen flag, not in the views. The confirm button dismisses
 * the dialog and passes the first flagged item, or null, to the OnBuyListener.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceInfo;

import java.util.List;

/**
 * 购买套餐弹出框
 *
 */
public class BuyMealDialog extends BaseDialog implements View.OnClickListener {

	private TextView mPriceView;
	
	private int mNormalColor;
	private int mChoosedColor;
	private ViewGroup mContentView;

	private OnBuyListener mListener;
	
	public BuyMealDialog(Context context) {
		super(context, R.layout.dl_dialog_buy_meal);
		setTitle("开通套餐");
		mContentView=(ViewGroup) findView(R.id.dialog_buyMeal_mealKinds);
		mPriceView=(TextView) findView(R.id.dialog_buyMeal_price);
		findView(R.id.dialog_buyMeal_ok).setOnClickListener(this);
		mNormalColor=getColor(R.color.dl_gray_text);
		mChoosedColor=getColor(R.color.dl_commendService_price);
	}
	
	/**
	 * 改变套餐类型控件的选中或未选中状态
	 * @param view
	 * @param isChoosed
	 */
	private void changeChoosedState(TextView view,boolean isChoosed){
		
		if(!isChoosed){
			view.setTextColor(mNormalColor);
			view.setBackgroundResource(R.drawable.dl_shape_mealtype_normal);
		}else{
			view.setTextColor(mChoosedColor);
			view.setBackgroundResource(R.drawable.dl_shape_mealtype_checked);
		}
	}
	
	/**
	 * 清空所有的选中状态
	 */
	private void clearAllChoosedState(){
		
		TextView textView;
		ServiceInfo.ServiceMealInfo mealInfo;
		
		// Every child of the container must be a TextView tagged with a ServiceMealInfo, as
		// setData builds them; any other child would fail these casts.
		for(int i=0;i<mContentView.getChildCount();i++){
			textView=(TextView) mContentView.getChildAt(i);
			mealInfo=(ServiceInfo.ServiceMealInfo) textView.getTag();
			changeChoosedState(textView, false);
			mealInfo.setLIsChoosed(false);
		}
	}
	
	/**
	 * 获得套餐选中项数据对象
	 * @return
	 */
	private ServiceInfo.ServiceMealInfo getChoosedData(){
		
		TextView textView;
		ServiceInfo.ServiceMealInfo mealInfo;
		
		// Returns the first flagged item in display order, or null when none is flagged, for
		// example after setData with an empty list.
		for(int i=0;i<mContentView.getChildCount();i++){
			textView=(TextView) mContentView.getChildAt(i);
			mealInfo=(ServiceInfo.ServiceMealInfo) textView.getTag();
			if(mealInfo.isLIsChoosed()){
				return mealInfo;
			}
		}
		return null;
	}
	
	private TextView getView(ServiceInfo.ServiceMealInfo meal) {
		TextView view=new TextView(getContext());
		view.setText(meal.getAttr_name());
		view.setTextSize(13);
		view.setGravity(Gravity.CENTER);
		// Width, height and margin are dimension-table indices passed through px, not pixel
		// values.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
				px(122), px(55));
		params.rightMargin=px(15);
		view.setLayoutParams(params);
		// The tag links the view to its data; the click handler and the selection helpers read it
		// back.
		view.setTag(meal);
		view.setOnClickListener(this);
		changeChoosedState(view, false);
		return view;
	}

	/**
	 * 获得展示的套餐数据个数
	 * @return
	 */
	public int getMealCount(){
		return mContentView.getChildCount();
	}
	
	/**
	 * 根据位置索引获得指定位置套餐数据对象
	 * @param i
	 * @return
	 */
	public ServiceInfo.ServiceMealInfo getMealItem(int i){
		// Out-of-range indices return null instead of throwing.
		if(i<0 || i>=mContentView.getChildCount()){
			return null;
		}
		return (ServiceInfo.ServiceMealInfo) mContentView.getChildAt(i).getTag();
	}
	
	@Override
	public void onClick(View v) {
		TextView textView;
		ServiceInfo.ServiceMealInfo mealInfo;
		// The confirm check comes first; option views get no id, so they fall to the second
		// branch, which also requires a meal tag.
		if(v.getId() == R.id.dialog_buyMeal_ok){
			// The dialog is already closed when the listener runs.
			dismiss();
			if(mListener != null){
				mListener.onBuyBtnClicked(getChoosedData());
			}
		}else if(v instanceof TextView && v.getTag() instanceof ServiceInfo.ServiceMealInfo){
			clearAllChoosedState();
			textView=(TextView) v;
			mealInfo=(ServiceInfo.ServiceMealInfo) textView.getTag();
			mealInfo.setLIsChoosed(true);
			mPriceView.setText(mealInfo.getPrice());
			changeChoosedState(textView, true);
		}
	}
	
	/**
	 * 设置套餐数据到Dialog进行显示
	 * @param datas
	 */
	public void setData(List<ServiceInfo.ServiceMealInfo> datas){
		
		// A null list leaves the current options unchanged; otherwise the old option views are
		// removed before rebuilding.
		if(datas != null){
			TextView textView;
			ServiceInfo.ServiceMealInfo mealInfo;
			mContentView.removeAllViews();
			for(int i=0;i<datas.size();i++){
				mealInfo=datas.get(i);
				textView=getView(mealInfo);
				mContentView.addView(textView);
				if(i == 0){
					changeChoosedState(textView, true);
					mealInfo.setLIsChoosed(true);
					mPriceView.setText(mealInfo.getPrice());
				}
			}
		}
	}
	
	public void setOnBuyListener(OnBuyListener listener) {
		mListener = listener;
	}
	
	public interface OnBuyListener{
		public void onBuyBtnClicked(ServiceInfo.ServiceMealInfo mealInfo);
	}
}
