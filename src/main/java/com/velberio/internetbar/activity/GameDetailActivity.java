/*
 * Shows one game's detail page. initViews reads the "id" and "name" extras, sets the title,
 * prepares the tips list and then requests the detail through InternetBarApi, passing this
 * activity. showGameDetail fills the views from a successful response and stores the GameDetail.
 * clickStartGame needs that stored detail, so before a successful load the start button does
 * nothing for a logged-in user with a phone. The price area that is shown depends on the product
 * code and on the logged-in user's grade.
 */
package com.velberio.internetbar.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.velberio.internetbar.R;
import com.velberio.internetbar.manager.LoginManager;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.adapter.TipsAdapter;
import com.velberio.internetbar.bean.GameDetail;
import com.velberio.internetbar.bean.User;
import com.velberio.internetbar.constant.GlideBannerLoader;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.http.InternetBarApi;
import com.umeng.analytics.MobclickAgent;

public class GameDetailActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.nav_title)
    TextView mNavTitle;
    @BindView(R.id.icon)
    ImageView mIcon;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.label)
    TextView mLabel;
    @BindView(R.id.charge)
    TextView mCharge;
    @BindView(R.id.question)
    TextView mQuestion;
    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.tips_rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.start_game)
    TextView mStartGame;
    @BindView(R.id.experience)
    TextView mExperience;
    @BindView(R.id.normal_layout)
    LinearLayout mNormalLayout;
    @BindView(R.id.vip_layout)
    LinearLayout mVipLayout;
    @BindView(R.id.normal_price)
    TextView mNormalPrice;
    @BindView(R.id.vip_price)
    TextView mVipPrice;
    @BindView(R.id.user_gradle)
    TextView mUserGradle;
    @BindView(R.id.price)
    TextView mPrice;
    @BindView(R.id.text_tip)
    TextView mTextTip;

    /**
     * Taken from the "id" intent extra and passed unchanged to the detail request; null if the
     * extra is missing.
     */
    private String gameId;

    /**
     * Set only by a successful showGameDetail and null until then; clickStartGame checks for null
     * before connecting.
     */
    private GameDetail gameDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_detail;
    }

    /**
     * On failure or null data, only the response message is shown and any earlier gameDetail is
     * kept. Each visibility check sets both outcomes, so a later response fully overwrites the
     * views left by an earlier one.
     */
    public void showGameDetail(ResponseItem<GameDetail> responseItem) {
        if (responseItem.isSuccess() && responseItem.getData() != null) {
            gameDetail = responseItem.getData();
            GlideBannerLoader.getInstance().displayImage(this, gameDetail.getIconUrl(), mIcon);
            mName.setText(gameDetail.getName());
            mLabel.setText(gameDetail.getLabel());
            mQuestion.setText(gameDetail.getTitle());
            // A null or empty image URL hides the image entirely, so no blank space is left in its
            // place.
            if (!TextUtils.isEmpty(gameDetail.getImageUrl())) {
                mImage.setVisibility(View.VISIBLE);
                GlideBannerLoader.getInstance().displayImage(this, gameDetail.getImageUrl(), mImage);
            } else {
                mImage.setVisibility(View.GONE);
            }

            mContent.setText(gameDetail.getContent());
            // The tips header appears only when there is at least one tip. With null or empty tips
            // only mTextTip is hidden, and the RecyclerView keeps whatever adapter it already had.
            if (gameDetail.getTips() != null && gameDetail.getTips().size() != 0) {
                mTextTip.setVisibility(View.VISIBLE);
                TipsAdapter adapter = new TipsAdapter(R.layout.tips_item_view, gameDetail.getTips());
                mRecyclerView.setAdapter(adapter);
            } else {
                mTextTip.setVisibility(View.GONE);
            }

            // Exactly one of mExperience, mNormalLayout and mVipLayout ends up visible. PRODUCT113
            // shows only mExperience and sets no price at all.
            if (TextUtils.equals(gameDetail.getProductCode(), "PRODUCT113")) {
                mExperience.setVisibility(View.VISIBLE);
                mNormalLayout.setVisibility(View.GONE);
                mVipLayout.setVisibility(View.GONE);
            } else {
                User user = LoginManager.getInstance(this).getUser();
                // A missing user, an empty grade or grade "VIP0" counts as non-VIP, and the normal
                // layout shows both prices. For example, PRODUCT112 formats 6 into normal_price
                // and 4 into vip_price. Codes other than PRODUCT111 and PRODUCT112 leave the price
                // texts unchanged.
                if (user == null || TextUtils.isEmpty(user.getUserGrade()) || TextUtils.equals(user.getUserGrade(), "VIP0")) {
                    mExperience.setVisibility(View.GONE);
                    mNormalLayout.setVisibility(View.VISIBLE);
                    mVipLayout.setVisibility(View.GONE);
                    if (TextUtils.equals(gameDetail.getProductCode(), "PRODUCT112")) {
                        mNormalPrice.setText(String.format(getResources().getString(R.string.normal_price), 6));
                        mVipPrice.setText(String.format(getResources().getString(R.string.vip_price), 4));
                    } else if (TextUtils.equals(gameDetail.getProductCode(), "PRODUCT111")) {
                        mNormalPrice.setText(String.format(getResources().getString(R.string.normal_price), 5));
                        mVipPrice.setText(String.format(getResources().getString(R.string.vip_price), 3));
                    }
                } else {
                    // Any other grade shows the VIP layout, with the grade formatted into
                    // user_grade and one service price (PRODUCT111 gives 3). user cannot be null
                    // here, because a null user took the first branch.
                    mExperience.setVisibility(View.GONE);
                    mNormalLayout.setVisibility(View.GONE);
                    mVipLayout.setVisibility(View.VISIBLE);
                    mUserGradle.setText(String.format(getResources().getString(R.string.user_grade), user.getUserGrade()));
                    if (TextUtils.equals(gameDetail.getProductCode(), "PRODUCT112")) {
                        mPrice.setText(String.format(getResources().getString(R.string.service_price), 4));
                    } else if (TextUtils.equals(gameDetail.getProductCode(), "PRODUCT111")) {
                        mPrice.setText(String.format(getResources().getString(R.string.service_price), 3));
                    }
                }
            }
        } else {
            showMessage(responseItem.getMessage());
        }
    }

    @Override
    protected void initViews() {
        // Both extras may be null. A null name leaves the title empty.
        gameId = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        mNavTitle.setText(name);

        // Nested scrolling is turned off, so the list does not take part in a parent's nested
        // scrolling.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        // The request is sent last, after the RecyclerView has its layout manager, so
        // showGameDetail can attach an adapter to a list that is already set up.
        loadGameDetail();
    }

    @Override
    protected boolean hasNavBar() {
        return true;
    }


    private void loadGameDetail() {
        InternetBarApi.getGameDetail(this, gameId);
    }

    @OnClick
    void clickBack() {
        finish();
    }

    /**
     * A user who is not logged in is sent to login instead. Only a logged-in user opens the charge
     * page and records the click_recharge analytics event.
     */
    @OnClick
    void clickCharge() {
        if (LoginManager.getInstance(this).getUser() == null) {
            LoginActivity.start(this);
        } else {
            CloudpcSdkProvider.toChargePage(this);
            MobclickAgent.onEvent(this, "game_detail", "click_recharge");
        }
    }

    /**
     * The checks run in order: no user opens login, no bound phone opens phone binding, and
     * otherwise the app connects using the loaded detail's product code and game mark.
     */
    @OnClick
    void clickStartGame() {
        User user = LoginManager.getInstance(this).getUser();
        if (user == null) {
            LoginActivity.start(this);
        } else if (TextUtils.isEmpty(user.getPhone())) {
            BindPhoneActivity.start(this);
        } else {
            if (gameDetail != null) {
                CloudpcSdkProvider.connectServer(this, gameDetail.getProductCode(), gameDetail.getGameMark());
                MobclickAgent.onEvent(this, "game_detail", "click_start_game");
            }
        }
    }
}
