package com.lornelia.cloudpcsdk.cloudpc.bean;

/**
 * 插件信息列表的一项
 */
public class PluginInfo {
}
