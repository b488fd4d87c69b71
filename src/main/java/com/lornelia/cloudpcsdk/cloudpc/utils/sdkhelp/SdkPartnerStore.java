/*
 * Holds the partner configuration (app key, partner id, channel, account-system flag) in a lazily
 * created singleton. The configuration is backed by a Gson JSON string stored through SPUtils
 * under SDK_PartnerData. savePartnerData updates both the in-memory copy and the stored JSON.
 * Reads use the memory copy and fall back to the stored JSON only while it is null, so a fresh
 * instance recovers whatever SPUtils holds.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp;

import android.content.Context;
import android.text.TextUtils;

import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerData;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/*
提供appkey，partnerId等配置数据
 */
public class SdkPartnerStore {

    private PartnerData partnerData;

    private SdkPartnerStore() {
    }

    public static PartnerData getPartnerData(Context context) {
        return getInstance().loadPartnerData(context);
    }

    private static SdkPartnerStore instance;

    private static SdkPartnerStore getInstance() {
        if (instance == null) {
            instance = new SdkPartnerStore();
        }
        return instance;
    }

    public static void savePartnerData(Context context, PartnerData mData) {
        getInstance().cachePartnerData(context, mData);
    }

    /**
     * 获取本SDK的AuthSignature值，用于向服务器做标识
     */
    public static String getAuthSignature(Context context) {
        // The app key followed directly by the partner id is passed to StringCodec.scramble;
        // AppKeyChecker sends the result as token.
        return StringCodec.scramble(getPartnerData(context).getAppKey() + "" + getPartnerData(context).getPartnerId());
    }

    private void cachePartnerData(Context context, PartnerData partnerData) {
        this.partnerData = partnerData;
        SPUtils.put(context, "SDK_PartnerData", new Gson().toJson(partnerData));
    }


    public static String getChannelId2(Context context) {
        return getPartnerData(context).getChannelId();
    }

    public static boolean hasAccountSystem(Context context) {
        return getPartnerData(context).isHaveAccountSystem();
    }


    private PartnerData loadPartnerData(Context context) {

        if (partnerData == null) {
            String json = (String) SPUtils.get(context, "SDK_PartnerData", "");
            if (TextUtils.isEmpty(json)) {
                // Empty stored JSON means savePartnerData has not run, so every static getter here
                // throws NullPointerException until init saves the data.
                throw new NullPointerException("appkey or partnerId is null");
            }
            // The parsed object is kept in memory, so SPUtils is read at most once per instance
            // after a miss.
            partnerData = new Gson().fromJson(json, new TypeToken<PartnerData>() {
            }.getType());
            LogUtil.d("SdkLog", "mPartnerData == null");
        }
        LogUtil.d("SdkLog", "mPartnerData != null");
        return partnerData;
    }

}
