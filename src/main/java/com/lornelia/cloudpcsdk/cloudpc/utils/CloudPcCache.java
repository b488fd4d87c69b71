/*
 * Stores SDK data on disk through DiskCache and reads it back. Each save method builds a Gson
 * TypeToken type for its value and writes it under a fixed or computed key. The matching getter
 * reads with the same type and unwraps ApiResponse wrappers to their data. Every call passes the
 * current package name to DiskCache.get, so setPackageName sets the name that all later reads and
 * writes use. Several keys switch between a visitor and a non-visitor variant based on the user
 * type read at call time, so data saved under one type is not returned after the type changes.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.content.Context;
import android.util.Log;

import com.lornelia.cloudpcsdk.cloudpc.bean.AdBanner;
import com.lornelia.cloudpcsdk.cloudpc.bean.AdText;
import com.lornelia.cloudpcsdk.cloudpc.bean.CheckUserData;
import com.lornelia.cloudpcsdk.cloudpc.bean.KindsData;
import com.lornelia.cloudpcsdk.cloudpc.bean.Products;
import com.lornelia.cloudpcsdk.cloudpc.bean.RecommendService;
import com.lornelia.cloudpcsdk.cloudpc.bean.TestDelayServerData;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsableIdc;
import com.lornelia.cloudpcsdk.cloudpc.bean.UsedTimeLen;
import com.lornelia.cloudpcsdk.cloudpc.mode.ApiResponse;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LogUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.util.cache.DiskCache;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** 云电脑缓存
 */
public class CloudPcCache {

    /**
     * Used as the name for every cache call until setPackageName replaces it.
     */
    private static String packageName = "com.lornelia.cloudlol"; //设置包名，保存的文件根据包名区分

    /**
     * 设置包名
     */
    public static void setPackageName(Context context) {
        // Every later cache call receives this name; entries written before this call were written
        // under the previous name.
        packageName = context.getPackageName();
        Log.i("ming", "Cache PackageName==" + packageName);
    }

    /**
     * 保存滚动广告
     */
    public static void saveAdTexts(ApiResponse<List<AdText>> adTexts) {
        // The TypeToken keeps the full generic type ApiResponse<List<AdText>>, which erasure would
        // otherwise lose; getAdTexts reads the key with this same type.
        Type type = new TypeToken<ApiResponse<List<AdText>>>() {
        }.getType();
        DiskCache.get(getPackageName()).put("AdText_Key", adTexts, type);
    }

    /**
     * 读取缓存中的滚动广告
     */
    public static List<AdText> getAdTexts() {
        Type type = new TypeToken<ApiResponse<List<AdText>>>() {
        }.getType();
        // Returns only the data list, or null both when nothing is cached under the key and when
        // the cached response has no data, so callers cannot tell those two cases apart.
        ApiResponse<List<AdText>> response = (ApiResponse<List<AdText>>) DiskCache.get(getPackageName()).getObject("AdText_Key", type);
        if (response != null && response.getData() != null) {
            return response.getData();
        }
        return null;
    }

    /**
     * 保存用户信息
     */
    public static void saveUserDetail(CheckUserData userData) {
        // The user data is stored as is, not wrapped in ApiResponse, so getUserDetail returns the
        // object itself or null.
        Type type = new TypeToken<CheckUserData>() {
        }.getType();
        DiskCache.get(getPackageName()).put("Sdk_UserDetailInfo_Key", userData, type);
    }

    /**
     * 获取缓存的用户信息
     */
    public static CheckUserData getUserDetail() {
        Type type = new TypeToken<CheckUserData>() {
        }.getType();
        CheckUserData userData = (CheckUserData) DiskCache.get(getPackageName()).getObject("Sdk_UserDetailInfo_Key", type);
        return userData;
    }

    /**
     * 保存IP到list中
     */
    public static void addUserIp(String userIp) {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // The current list is read first so that the write below replaces the stored entry as a
        // whole.
        List<String> userIpList = (List<String>) DiskCache.get(getPackageName()).getObject("UserIpList_Key", type);
        if (userIpList == null) {
            userIpList = new ArrayList<>(1);
        }
        if (userIpList.size() >= 1) {
            userIpList.remove(0);
        }
        userIpList.add(0, userIp);
        DiskCache.get(getPackageName()).put("UserIpList_Key", userIpList, type);
    }

    /**
     * 获取IP集合
     */
    public static List<String> getUserIpList() {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Returns null when nothing has been stored; lists written by addUserIp start with the
        // most recent address.
        List<String> userIpList = (List<String>) DiskCache.get(getPackageName()).getObject("UserIpList_Key", type);
        return userIpList;
    }

    /**
     * 保存分类数据
     */
    public static void saveKinds(KindsData datas) {
        Type type = new TypeToken<KindsData>() {
        }.getType();
        // The key is chosen by kindsKey at the moment of the call, so saves and reads made under
        // different user types use separate entries.
        DiskCache.get(getPackageName()).put(kindsKey(), datas, type);
    }

    /**
     * 获取缓存中的分类数据
     */
    public static KindsData getKinds() {
        Type type = new TypeToken<KindsData>() {
        }.getType();
        KindsData datas = (KindsData) DiskCache.get(getPackageName()).getObject(kindsKey(), type);
        return datas;
    }

    /**
     * 保存常用产品
     */
    public static void saveOftenUsed(List<Products> products) {
        Type type = new TypeToken<List<Products>>() {
        }.getType();
        // oftenUsedKey separates visitor and non-visitor lists, as with the kinds data.
        DiskCache.get(getPackageName()).put(oftenUsedKey(), products, type);
    }

    /**
     * 获取常用产品
     */
    public static List<Products> getOftenUsedProducts() {
        Type type = new TypeToken<List<Products>>() {
        }.getType();
        List<Products> products = (List<Products>) DiskCache.get(getPackageName()).getObject(oftenUsedKey(), type);
        return products;
    }

    /**
     * 保存推荐服务
     */
    public static void saveRecommendServices(ApiResponse<List<RecommendService>> services) {
        Type type = new TypeToken<ApiResponse<List<RecommendService>>>() {
        }.getType();
        // The whole response is stored; getRecommendServices and getProductsByService both unwrap
        // it.
        DiskCache.get(getPackageName()).put(commendKey(), services, type);
    }

    /**
     * 获取推荐服务
     */
    public static List<RecommendService> getRecommendServices() {
        Type type = new TypeToken<ApiResponse<List<RecommendService>>>() {
        }.getType();
        ApiResponse<List<RecommendService>> response = (ApiResponse<List<RecommendService>>) DiskCache.get(getPackageName()).getObject(commendKey(), type);
        if (response != null && response.getData() != null) {
            return response.getData();
        }
        return null;
    }

    /**
     * 获取某个服务的产品列表
     */
    public static List<Products> getProductsByService(String serviceCode) {
        // Searches the cached recommended services, not the per-service lists written by
        // saveServiceProducts.
        List<RecommendService> services = getRecommendServices();
        // A null service code or an empty cache returns null. A service code with no matching
        // service also returns null, through the final return.
        if (serviceCode == null || services == null) {
            return null;
        }
        for (RecommendService service : services) {
            // The first service whose code equals serviceCode wins, and its product list is
            // returned as stored, which may be null.
            if (serviceCode.equals(service.getService_code())) {
                List<Products> proList = service.getProList();
                return proList;
            }
        }
        return null;
    }

    /**
     * 保存某个服务的产品列表
     */
    public static void saveServiceProducts(String serviceCode, ApiResponse<List<Products>> response) {
        Type type = new TypeToken<ApiResponse<List<Products>>>() {
        }.getType();
        // The key is serviceCode plus a visitor or non-visitor suffix, so each service and user
        // type pair has its own entry.
        DiskCache.get(getPackageName()).put(serviceListKey(serviceCode), response, type);
    }

    /**
     * 从缓存中获取某个服务的产品列表数据
     */
    public static List<Products> getServiceProducts(String serviceCode) {
        Type type = new TypeToken<ApiResponse<List<Products>>>() {
        }.getType();
        ApiResponse<List<Products>> response = (ApiResponse<List<Products>>) DiskCache.get(getPackageName()).getObject(serviceListKey(serviceCode), type);
        if (response != null && response.getData() != null) {
            return response.getData();
        }
        return null;
    }

    /**
     * 保存banner广告列表
     */
    public static void saveAdBanners(ApiResponse<List<AdBanner>> banners) {
        Type type = new TypeToken<ApiResponse<List<AdBanner>>>() {
        }.getType();
        DiskCache.get(getPackageName()).put("AdBanner_Key", banners, type);
    }

    /**
     * 获取缓存中的banner广告列表
     */
    public static List<AdBanner> getAdBanners() {
        Type type = new TypeToken<ApiResponse<List<AdBanner>>>() {
        }.getType();
        // Unwraps the response the same way as getAdTexts, returning null for both a missing entry
        // and missing data.
        ApiResponse<List<AdBanner>> response = (ApiResponse<List<AdBanner>>) DiskCache.get(getPackageName()).getObject("AdBanner_Key", type);
        if (response != null && response.getData() != null) {
            return response.getData();
        }
        return null;
    }

    /**
     * 保存某个服务的banner广告列表
     */
    public static void saveServiceAds(String serviceCode, ApiResponse<List<AdBanner>> serviceAds) {
        Type type = new TypeToken<ApiResponse<List<AdBanner>>>() {
        }.getType();
        // Unlike serviceListKey, serviceAdKey ignores the user type, so visitors and other users
        // share one entry per service.
        DiskCache.get(getPackageName()).put(serviceAdKey(serviceCode), serviceAds, type);
    }

    /**
     * 获取缓存中的某个服务的banner广告列表
     */
    public static List<AdBanner> getServiceAds(String serviceCode) {
        Type type = new TypeToken<ApiResponse<List<AdBanner>>>() {
        }.getType();
        ApiResponse<List<AdBanner>> response = (ApiResponse<List<AdBanner>>) DiskCache.get(getPackageName()).getObject(serviceAdKey(serviceCode), type);
        if (response != null && response.getData() != null) {
            return response.getData();
        }
        return null;
    }

    /**
     * 保存机房数据
     */
    public static void saveUsableIdcs(List<UsableIdc> usableIdcs) {
        Type type = new TypeToken<List<UsableIdc>>() {
        }.getType();
        // The list is stored without an ApiResponse wrapper, so getUsableIdcs returns it directly.
        DiskCache.get(getPackageName()).put("UsableIdc_Key", usableIdcs, type);
    }

    /**
     * 获取缓存中的机房数据
     */
    public static List<UsableIdc> getUsableIdcs() {
        Type type = new TypeToken<List<UsableIdc>>() {
        }.getType();
        List<UsableIdc> usableIdcs = (List<UsableIdc>) DiskCache.get(getPackageName()).getObject("UsableIdc_Key", type);
        return usableIdcs;
    }

    /**
     * 保存阈值
     */
    public static void saveDelayThreshold(TestDelayServerData.Extra extra) {
        Type type = new TypeToken<TestDelayServerData.Extra>() {
        }.getType();
        DiskCache.get(getPackageName()).put("DelayShreshold_Key", extra, type);
    }

    /**
     * 获取缓存中的阈值
     */
    public static TestDelayServerData.Extra getDelayThreshold() {
        Type type = new TypeToken<TestDelayServerData.Extra>() {
        }.getType();
        // Returns null when no threshold has been saved; callers must handle that case themselves.
        TestDelayServerData.Extra extra = (TestDelayServerData.Extra) DiskCache.get(getPackageName()).getObject("DelayShreshold_Key", type);
        return extra;
    }

    /**
     * 保存延迟数据
     */
    public static void saveTestDelayData(TestDelayServerData delayData) {
        Type type = new TypeToken<TestDelayServerData>() {
        }.getType();
        DiskCache.get(getPackageName()).put("TestDelayServerData_Key", delayData, type);
    }

    /**
     * 获取缓存中的延迟数据
     */
    public static TestDelayServerData getDelayData() {
        Type type = new TypeToken<TestDelayServerData>() {
        }.getType();
        TestDelayServerData delayData = (TestDelayServerData) DiskCache.get(getPackageName()).getObject("TestDelayServerData_Key", type);
        return delayData;
    }

    /**
     * 保存字符串缓存
     */
    public static void putString(String key, String cacheTime) {
        // Stores a plain string under a caller-chosen key; getLastModifyTime reads such strings by
        // product code and parses them as JSON.
        DiskCache.get(getPackageName()).putString(key, cacheTime);
    }

    /**
     * 获取缓存中的字符串
     */
    public static String getString(String key) {
        String cacheTime = DiskCache.get(getPackageName()).getString(key);
        return cacheTime;
    }

    /**
     * 根据key删除字符串缓存
     */
    public static void removeString(String key) {
        DiskCache.get(getPackageName()).remove(key);
    }

    /**
     * 保存累计使用时间
     */
    public static void saveUsedTime(UsedTimeLen.TimeInfo timeInfo) {
        Type type = new TypeToken<UsedTimeLen.TimeInfo>() {
        }.getType();
        DiskCache.get(getPackageName()).put("Sdk_UsedTimeLen_Key", timeInfo, type);
    }

    /**
     * 获取缓存的累计使用时间
     */
    public static UsedTimeLen.TimeInfo getUsedTimeLen() {
        Type type = new TypeToken<UsedTimeLen.TimeInfo>() {
        }.getType();
        // Returns null until saveUsedTime has stored a value.
        UsedTimeLen.TimeInfo timeInfo = (UsedTimeLen.TimeInfo) DiskCache.get(getPackageName()).getObject("Sdk_UsedTimeLen_Key", type);
        return timeInfo;
    }

    /**
     * 根据product_code 获取缓存中的timeStamp
     */
    public static String getLastModifyTime(String product_code) {
        // "0" is returned when the product has no cached string, when the string is empty, when it
        // is not valid JSON, or when it lacks last_modify_time. Example: a cached value
        // {"last_modify_time":"12345"} returns "12345".
        String timeStamp = "0";
        String cacheTime = DiskCache.get(getPackageName()).getString(product_code);
        if (cacheTime != null && !cacheTime.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(cacheTime);
                // getString throws if the field is missing; control then jumps to the empty catch
                // before timeStamp changes, leaving "0".
                LogUtil.debug("ming", "cacheTime:" + jsonObject.getString("last_modify_time"));
                timeStamp = jsonObject.getString("last_modify_time");
            } catch (Exception e) {
            }
        }
        return timeStamp;
    }

    /**
     * 缓存key
     */
    public static String serviceAdKey(String serviceCode) {
        // Example: serviceCode "game" gives "game:ServiceAd_Key"; a null serviceCode gives
        // "null:ServiceAd_Key".
        String adkey = serviceCode + ":ServiceAd_Key";
        return adkey;
    }

    /**
     * 缓存key
     */
    public static String serviceListKey(String serviceCode) {
        // Example: "game" with user type "visitor" gives "game:V_ServiceList_Key"; any other user
        // type, including null, gives "game:M_ServiceList_Key".
        return serviceCode + ("visitor".equals(UserSettings.getUserType()) ? ":V_ServiceList_Key" : ":M_ServiceList_Key");
    }

    /**
     * 缓存key
     */
    public static String commendKey() {
        // The equals call starts from the constant, so a null user type selects the M_ key instead
        // of throwing.
        return "visitor".equals(UserSettings.getUserType()) ? "V_Commend_Key" : "M_Commend_Key";
    }

    /**
     * 缓存key
     */
    public static String oftenUsedKey() {
        // Follows the same visitor rule as commendKey.
        return "visitor".equals(UserSettings.getUserType()) ? "V_OfenUsed_Key" : "M_OfenUsed_Key";
    }

    /**
     * 缓存key
     */
    public static String kindsKey() {
        return "visitor".equals(UserSettings.getUserType()) ? "V_Kinds_Key" : "M_Kinds_Key";
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Acts only on the store obtained for the current package name.
        DiskCache.get(getPackageName()).clear();
    }

    /**
     * Every cache call gets its store name through this method, which logs the name on each call.
     */
    private static String getPackageName() {
        LogUtil.debug("ming", "Cache PackageName==" + packageName);
        return packageName;
    }
}
