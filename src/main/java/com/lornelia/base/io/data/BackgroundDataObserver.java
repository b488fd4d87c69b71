package com.lornelia.base.io.data;

import java.util.HashMap;

public interface BackgroundDataObserver {
	/**
	 * 在执行数据更新方法之前调用
	 * 
	 * @param type
	 */
	void preRefresh(int type);

	/**
	 * 数据更新完成后调用
	 * 
	 * @param type
	 * @param data
	 */
	void refresh(int type, HashMap<String, Object> data);
}
