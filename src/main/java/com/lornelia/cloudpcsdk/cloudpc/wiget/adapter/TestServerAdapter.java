/*
 * Lists test server nodes with their name, measured delay, and free and member queue counts, and
 * highlights the default node. The delay thresholds from setDelayStandardValue drive both the
 * quality icon in convert and the grouping in sortServerData; while either threshold is zero, no
 * icon is shown and the list is not reordered. setServerItemDelay and changeServer change items in
 * the bound data in place and then refresh the list. Each row's container carries its
 * TestServerInfo under dl_tag_second for the shared click listener.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestServerInfo;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Description：测试节点 适配器</p>
 */

public class TestServerAdapter extends CommonAdapter<TestServerInfo>{

    private String mFreeStr;
    private String mMemberStr;
    /**
     * Upper bounds in milliseconds for the good and normal delay classes; zero means not yet set.
     */
    private int mDelayGoodValue;
    private int mDelayNormalValue;
    private CommonAdapter.OnClickListener mListener;

    public TestServerAdapter(Context context, OnClickListener listener) {
        super(context, R.layout.dl_view_testserver_item);
        mListener = listener;
        // The queue labels are built once, with trailing spaces that separate them from the counts
        // appended in convert.
        mFreeStr = getContext().getString(R.string.dl_freeTry) + "    ";
        mMemberStr =getContext().getString(R.string.dl_member) + "    ";
    }

    @Override
    public void convert(ViewHolder viewHolder, TestServerInfo testServerInfo, int position) {
        // 设置节点名字
        viewHolder.getTextView(R.id.testserver_item_serverName).setText(testServerInfo.getTitle());
        // 设置网络延迟 图片
        ImageView delayImg =  viewHolder.getImageView(R.id.testserver_item_delayImg);
        // An empty delay means no measurement, so the icon is hidden and a dash is shown.
        if (TextUtils.isEmpty(testServerInfo.getDelay())) {
            delayImg.setVisibility(View.GONE);
            viewHolder.getTextView(R.id.testserver_item_delay).setText("-");
        } else {
            // The delay string must be a decimal integer, since Integer.parseInt throws
            // NumberFormatException otherwise.
            int delay = Integer.parseInt(testServerInfo.getDelay());
            if (mDelayGoodValue != 0 && mDelayNormalValue != 0) {
                delayImg.setVisibility(View.VISIBLE);
                // With good 50 and normal 100, a delay of 70 gets the normal icon, 50 the good one
                // and 101 the bad one; the text reads 70ms whichever icon is shown.
                if (delay <= mDelayGoodValue) {
                    delayImg.setImageResource(R.mipmap.dl_netdelay_good);
                } else if (delay <= mDelayNormalValue) {
                    delayImg.setImageResource(R.mipmap.dl_netdelay_normal);
                } else {
                    delayImg.setImageResource(R.mipmap.dl_netdelay_bad);
                }
            } else {
                delayImg.setVisibility(View.GONE);
            }
            viewHolder.getTextView(R.id.testserver_item_delay).setText(delay + "ms");
        }
        // 设置排队信息
        viewHolder.getTextView(R.id.testserver_item_waitUserCount)
                           .setText(mFreeStr + testServerInfo.getExpqueue_num());
        viewHolder.getTextView(R.id.testserver_item_waitUserCount1)
                           .setText(mMemberStr + testServerInfo.getFeequeue_num());
        // 设置各种TextView textColor
        if (testServerInfo.is_default()) {
            // Both branches set the background and every text colour, so a reused row never keeps
            // the highlight of the node it showed before.
            viewHolder.getConvertView().setBackgroundResource(R.drawable.dl_shape_testnet_idc_selected);
            setAllTextViewTextColor(viewHolder, R.color.white);
        } else {
            viewHolder.getConvertView().setBackgroundResource(R.drawable.dl_select_round_whitetogray_bg);
            setAllTextViewTextColor(viewHolder, R.color.black);
        }
        // 注册点击事件
        viewHolder.getView(R.id.testserver_item_ll).setTag(R.id.dl_tag_second, testServerInfo);
        viewHolder.setOnClickListener(R.id.testserver_item_ll, mListener);
    }

    private void setAllTextViewTextColor(ViewHolder viewHolder, int colorId) {
        viewHolder.getTextView(R.id.testserver_item_serverName).setTextColor
                               (getContext().getResources().getColor(colorId));
        viewHolder.getTextView(R.id.testserver_item_delay).setTextColor
                               (getContext().getResources().getColor(colorId));
        viewHolder.getTextView(R.id.testserver_item_waitUserCount).setTextColor
                               (getContext().getResources().getColor(colorId));
        viewHolder.getTextView(R.id.testserver_item_waitUserCount1).setTextColor
                               (getContext().getResources().getColor(colorId));
    }

    public void setDelayStandardValue (int good, int normal) {
        // The new values take effect for rows at their next bind; nothing here refreshes the list.
        mDelayGoodValue = good;
        mDelayNormalValue = normal;
        LogUtil.log("robin", "delay:" + good + "," + normal);
    }

    public void setServerItemDelay(String serverId, String delay) {
        // Only the first item with a matching non-empty id is updated, and the list is refreshed
        // even when no id matches.
        for (TestServerInfo info : getDatas()) {
            if (info != null && !TextUtils.isEmpty(info.getId()) && info.getId().equals(serverId)) {
                info.setDelay(delay);
                break;
            }
        }
        notifyDataSetChanged();
    }

    // 移除全部服务节点的被选择状态
    private void  removeAllChooseState() {
        for (TestServerInfo info : getDatas()) {
            info.setIs_default(false);
        }
    }

    public void changeServer(String chooseServerId) {
        // Clearing every selection first leaves at most one default node; if no id matches, none
        // is left selected.
        removeAllChooseState();
        for (TestServerInfo info : getDatas()) {
            if (info != null  && !TextUtils.isEmpty(info.getId()) && info.getId().equals(chooseServerId)) {
                info.setIs_default(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    // 排序节点显示 延迟 ------> 无网络（-）
    public List<TestServerInfo> sortServerData(List<TestServerInfo> datas) {
        // Returns a new list ordered good, normal, bad, then unmeasured, and drops null items; for
        // example, with thresholds 50 and 100 and delays 120, empty, 30 and 80, the result is 30,
        // 80, 120, then the empty one. A null or empty input yields a new empty list.
        if (datas == null || datas.size() == 0) {
            datas = new ArrayList<>();
            return datas;
        }
        // Without both thresholds, the input is returned as it is, keeping its nulls and its
        // original order.
        if (mDelayGoodValue == 0 || mDelayNormalValue == 0)
            return datas;

        List<TestServerInfo> sorDatas = new ArrayList<>();
        List<TestServerInfo> goodDatas = new ArrayList<>();
        List<TestServerInfo> normalDatas = new ArrayList<>();
        List<TestServerInfo> badDatas = new ArrayList<>();
        List<TestServerInfo> noDelayDatas = new ArrayList<>();

        for (TestServerInfo info : datas) {
            if (info == null)
                continue;
            // 没网络
            if (TextUtils.isEmpty(info.getDelay())) {
                noDelayDatas.add(info);
                continue;
            }
            int delay = Integer.parseInt(info.getDelay());
            if (delay <= mDelayGoodValue) {
                goodDatas.add(info);
            } else if (delay <= mDelayNormalValue) {
                normalDatas.add(info);
            } else {
                badDatas.add(info);
            }
        }

        // Each group is sorted by TestServerInfo's natural ordering on its own and appended in
        // class order, so a bad node never comes before a normal one.
        if (goodDatas.size() > 0) {
            Collections.sort(goodDatas);
            sorDatas.addAll(goodDatas);
        }
        if (normalDatas.size() > 0) {
            Collections.sort(normalDatas);
            sorDatas.addAll(normalDatas);
        }
        if (badDatas.size() > 0) {
            Collections.sort(badDatas);
            sorDatas.addAll(badDatas);
        }
        if (noDelayDatas.size() > 0) {
            Collections.sort(noDelayDatas);
            sorDatas.addAll(noDelayDatas);
        }

        return sorDatas;
    }
}
