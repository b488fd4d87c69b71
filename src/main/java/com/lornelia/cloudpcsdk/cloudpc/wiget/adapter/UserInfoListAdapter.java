/*
 * Displays account rows in a list: each item's label comes from the adapter's String data, and its
 * value comes from the shared UserInfo passed to setUserInfo. convert picks the value by row
 * position, so labels must be ordered name, email, phone for positions 0, 1 and 2; later positions
 * only get their label. setUserInfo refreshes every row, and the getters read the same object,
 * returning null until a user is set.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.UserInfo;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;

public class UserInfoListAdapter extends CommonAdapter<String> {

	private UserInfo mUserInfo;
	
	public UserInfoListAdapter(Context context) {
		super(context, R.layout.dl_view_userinfo_item);
	}

	@Override
	public void convert(CommonAdapter.ViewHolder holder, String value, int position) {
		
		TextView nameTv=holder.getTextView(R.id.userinfoAct_item_name);
		TextView valueTv=holder.getTextView(R.id.userinfoAct_item_value);
		ImageView imgView=holder.getImageView(R.id.userinfoAct_item_img);
		View openView=holder.getView(R.id.userinfoAct_item_open);
		nameTv.setText(value);
		
		// Rows 0 to 2 each show a plain text value, with the open indicator and the image hidden.
		switch (position) {
		case 0:
			openView.setVisibility(View.GONE);
			valueTv.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.GONE);
			valueTv.setText("");
			if(mUserInfo != null){
				valueTv.setText(mUserInfo.getUname());
			}
			break;
		case 1:
			openView.setVisibility(View.GONE);
			valueTv.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.GONE);
			valueTv.setText("");
			if(mUserInfo != null){
				String email=mUserInfo.getEmail();
				// Emails containing this marker are not shown.
				if(email != null && !email.contains("@vendor.example")){
					valueTv.setText(email);
				}
			}
			break;
		case 2:
			openView.setVisibility(View.GONE);
			valueTv.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.GONE);
			valueTv.setText("");
			if(mUserInfo != null){
				String phone=mUserInfo.getPhone();
				if(phone != null && !phone.equals("") && phone.length() == 11){
					// Masks the middle five digits of an 11-character number, e.g. 12345678901
					// becomes 123*****901; numbers of other lengths are not shown.
					phone=phone.substring(0, 3) + "*****" + phone.substring(8);
					valueTv.setText(phone);
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回用户邮箱。无则返回null
	 * @return
	 */
	public String getUserEmail(){
		return mUserInfo == null ? null : mUserInfo.getEmail();
	}
	
	/**
	 * 获取当前用户信息数据
	 * @return
	 */
	public UserInfo getUserInfo(){
		return mUserInfo;
	}
	
	/**
	 * 返回用户手机号。无则返回null
	 * @return
	 */
	public String getUserPhoneNum(){
		return mUserInfo == null ? null : mUserInfo.getPhone();
	}
	
	/**
	 * 设置用户数据
	 * @param userInfo
	 */
	public void setUserInfo(UserInfo userInfo){
		mUserInfo=userInfo;
		notifyDataSetChanged();
	}

}
