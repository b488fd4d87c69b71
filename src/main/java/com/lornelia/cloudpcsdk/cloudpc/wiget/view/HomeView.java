/*
 * Renders the home screen: frequently used products, a grid of service kinds, and recommended
 * products on pages switched by a tab indicator. The constructor inflates the layout, builds the
 * adapters, attaches a HomeActivityPresenter and asks it for recommended services and service
 * kinds. The presenter feeds results back through the Contract setters, which hand the lists to
 * the adapters. Item clicks arrive in onItemClicked with a type code that picks the activity to
 * open, and the frequently used list is requested only from the second onResume onward.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.activity.ServiceInfoActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.ServiceListActivity;
import com.lornelia.cloudpcsdk.cloudpc.activity.WebViewActivity;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdText;
import com.lornelia.cloudpcsdk.cloudpc.bean.CheckUserData;
import com.lornelia.cloudpcsdk.cloudpc.bean.KindsData;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceType;
import com.lornelia.cloudpcsdk.cloudpc.bean.ServiceTypeInfo;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsedTimeLen;
import com.lornelia.cloudpcsdk.cloudpc.iview.Contract;
import com.lornelia.cloudpcsdk.cloudpc.presenter.HomeActivityPresenter;
import com.lornelia.cloudpcsdk.cloudpc.utils.FastClickUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.CommendIndicatorAdapter;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.HomeRecyclerAdapter;
import com.lornelia.cloudpcsdk.cloudpc.wiget.adapter.ServiceCommendVPAdapter;
import com.lornelia.cloudpcsdk.sunmoonlib.util.ConvertUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;
import com.lornelia.cloudpcsdk.tabindicatorlib.MagicIndicator;
import com.lornelia.cloudpcsdk.tabindicatorlib.ViewPagerHelper;
import com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.CommonNavigator;

import java.util.List;

/**
 * 首页View
 *
 */
public class HomeView extends LinearLayout implements Contract.IHomeActivityView,
		HomeRecyclerAdapter.OnItemClickedListener,
		CommendIndicatorAdapter.OnTabClickedListener {

	private RecyclerView ofenUsedRecycler;
	private RecyclerView gameKindsRecycler;
	private MagicIndicator magicIndicator;
	private ViewPager viewPager;
	private TextView gameKindsLabel;
	private TextView gameKindsDescript;
	private ImageView userImg;
	private TextView userName;

	private HomeRecyclerAdapter ofenUsedAdapter;
	private HomeRecyclerAdapter gameKindsAdapter;
	private CommendIndicatorAdapter indicatorAdapter;
	private ServiceCommendVPAdapter commendVPAdapter;

	private HomeActivityPresenter presenter;

	private View ofenUsedLabel;

	/** 第一次加载时不请求常用列表数据 */
	private boolean firstResume = true;

	public HomeView(Context context) {
		this(context, null);
	}

	public HomeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// initViews must run first, because the adapters and presenter callbacks work on the views
		// it looks up.
		initViews();
		setupAdaptersAndPresenter();
	}

	/**
	 * Turns a position in DimenTable.pxDimenIds into a resource id and returns that dimension in
	 * pixels for the current display.
	 */
	private int getDimenPixelSize(int pxIndex) {
		return getContext().getResources().getDimensionPixelSize(
				DimenTable.pxDimenIds[pxIndex]);
	}

	private void initViews() {
		// Inflating with this as the root adds the layout's children here, and the findViewById
		// calls below depend on that.
		inflate(getContext(), R.layout.dl_view_homeview, this);

		ofenUsedLabel = findViewById(R.id.homeview_ofenUsed_label);
		ofenUsedRecycler = (RecyclerView) findViewById(R.id.homeview_recyclerView_ofenUsed);
		gameKindsRecycler = (RecyclerView) findViewById(R.id.homeview_recyclerView_gameKinds);
		ofenUsedRecycler = (RecyclerView) findViewById(R.id.homeview_recyclerView_ofenUsed);
		magicIndicator = (MagicIndicator) findViewById(R.id.homeview_MagicIndicator);
		viewPager = (ViewPager) findViewById(R.id.homeview_ViewPager);

		gameKindsLabel = (TextView) findViewById(R.id.homeview_gameKinds_llabel);
		gameKindsDescript = (TextView) findViewById(R.id.homeview_gameKinds_descript);

		userImg = (ImageView) findViewById(R.id.homeview_title_userImg);
		userName = (TextView) findViewById(R.id.homeview_title_userName);

		findViewById(R.id.homeview_title_charge).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// FastClickUtil filters rapid repeated taps so one burst of taps opens a
						// single web page.
						if (!FastClickUtil.isFastClick()) {
							WebViewActivity.start(
									getContext(),
									getStringRes(R.string.dl_charge),
									"http://charge.example/alipay.php?mod=addmoney");
						}
					}
				});
	}

	private String getStringRes(int id) {
		return getResources().getString(id);
	}

	private void setupAdaptersAndPresenter() {
		// 类型0: 常用
		ofenUsedAdapter = new HomeRecyclerAdapter(getContext(), ofenUsedRecycler,
				0);
		// The type codes 0 and 1 given to the two adapters are what onItemClicked receives to tell
		// frequently used products from service kinds.
		ofenUsedAdapter.setOnItemClickedListener(this);
		ofenUsedAdapter.setUseLinearLayoutManager(false);

		// 类型1: 服务分类
		gameKindsAdapter = new HomeRecyclerAdapter(getContext(), gameKindsRecycler,
				1);
		gameKindsAdapter.setOnItemClickedListener(this);
		gameKindsAdapter.setUseGridLayoutManager(true, 4);

		CommonNavigator commonNavigator = new CommonNavigator(getContext());
		// The tab and pager adapters both start with no data; setRecommendServiceData fills them
		// once the presenter answers.
		indicatorAdapter = new CommendIndicatorAdapter(getContext(),
				null, this);
		commonNavigator.setAdapter(indicatorAdapter);
		magicIndicator.setNavigator(commonNavigator);

		commendVPAdapter = new ServiceCommendVPAdapter(getContext(), null, this);
		viewPager.setAdapter(commendVPAdapter);
		// Pager scrolling drives the indicator, and tab clicks reach the pager through
		// onTabClicked.
		ViewPagerHelper.bind(magicIndicator, viewPager);

		// 隐藏用户信息
		userName.setVisibility(View.GONE);
		userImg.setVisibility(View.GONE);

		presenter = new HomeActivityPresenter();
		// The view is attached before the two requests so their results have a view to be
		// delivered to.
		presenter.attachView(this);
		presenter.getRecommendService();
		presenter.getServiceKinds();
	}

	/**
	 * Sizes the pager to fit its longest page at two products per row. For pages with 3, 5 and 2
	 * items, maxNum is 5, giving 3 rows and a height of three item heights. A null or empty outer
	 * list, or any null page, leaves the height unchanged.
	 */
	private void setViewPagerHeight(List<List<Products>> data) {
		if (data != null && data.size() > 0) {
			int maxNum = 0;
			for (List<Products> item : data) {
				if (item != null) {
					maxNum = maxNum < item.size() ? item.size() : maxNum;
				} else {
					return;// 有空列表, 直接返回
				}
			}
			int recyclerItemHeight = getDimenPixelSize(320);
			int row = (maxNum % 2 > 0) ? (maxNum / 2 + 1) : maxNum / 2;
			int height = row * recyclerItemHeight;
			ViewGroup.LayoutParams vpParams = viewPager.getLayoutParams();
			// getLayoutParams is null when the pager has no parameters yet, so new full-width ones
			// are created.
			if (vpParams == null) {
				vpParams = new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, height);
			}
			vpParams.height = height;
			viewPager.setLayoutParams(vpParams);
		}
	}

	@Override
	public void showErrPageView() {
	}

	@Override
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setOfenUsedProducts(List<Products> data) {
		// The label is hidden for a null or empty list, but the adapter is updated either way.
		if (data == null || data.size() == 0) {
			ofenUsedLabel.setVisibility(View.GONE);
		} else {
			ofenUsedLabel.setVisibility(View.VISIBLE);
		}
		ofenUsedAdapter.setDatas(ConvertUtil.castList(data));
	}

	@Override
	public void setServiceKindsData(KindsData data) {
		// A null KindsData changes nothing. Otherwise only the first type's title and description
		// are shown, and the kind items reach the grid even when the type list is empty.
		if (data != null) {
			if (data.getTypes() != null && data.getTypes().size() > 0) {
				ServiceTypeInfo info = data.getTypes().get(0);
				gameKindsLabel.setText(info.getType_title());
				gameKindsDescript.setText(info.getDesc());
			}
			gameKindsAdapter.setDatas(ConvertUtil
					.castList(data.getData()));
		}
	}

	@Override
	public void setRecommendServiceData(List<String> data1,
			List<List<Products>> data2) {
		indicatorAdapter.setData(data1);

		// The height is set before the pages are handed over, and the offscreen limit equals the
		// page count so every page stays built once created.
		setViewPagerHeight(data2);
		if (data2 != null && data2.size() > 0) {
			viewPager.setOffscreenPageLimit(data2.size());
		}
		commendVPAdapter.setData(data2);
	}

	@Override
	public void setAdBannerData(List<AdBanner> data) {
	}

	@Override
	public void setAdTextData(List<AdText> data) {
	}

	@Override
	public void setUserDetailInfo(CheckUserData data) {
	}

	@Override
	public void setUsedTimeLen(UsedTimeLen.TimeInfo data) {
	}

	@Override
	public void finishRefresh() {
	}

	@Override
	public void onItemClicked(View v, int position, int type) {
		// Each item view carries its data object as its tag. Type 1 opens the service list for the
		// kind's service code, and types 0 and 2 open product details for the product code. A
		// missing tag or code, or a fast repeat click, does nothing.
		if (!FastClickUtil.isFastClick()) {
			if (type == 1) {
				ServiceType data = (ServiceType) v.getTag();
				if (data != null && data.getService_code() != null) {
					ServiceListActivity.start(getContext(), data.getService_code(),true);
				}
			} else if (type == 0
					|| type == 2) {
				Products data = (Products) v.getTag();
				if (data != null && data.getProductcode() != null) {
					ServiceInfoActivity.start(getContext(),
							data.getProductcode(),true);
				}
			}
		}
	}

	@Override
	public void onTabClicked(int index) {
		// The index is applied only when it is below the pager's current child count.
		if (index < viewPager.getChildCount()) {
			viewPager.setCurrentItem(index, true);
		}
	}

	public void onResume() {
		// The first call is skipped, and each later call asks the presenter for the frequently
		// used list again.
		if (firstResume) {
			firstResume = false;
		} else {
			// 非第一次加载才获取常用列表数据
			presenter.getOfenUsedService();
		}
	}

}
