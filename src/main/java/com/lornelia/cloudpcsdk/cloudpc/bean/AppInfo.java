package com.lornelia.cloudpcsdk.cloudpc.bean;

/**
 * 推荐应用列表(RecommendApp)的一项
 */
public class AppInfo {
}
