/*
 * Milliseconds derived from System.nanoTime, which only moves forward and ignores wall-clock
 * changes, so only differences between two values are meaningful: for example, 2,500,000,000 ns
 * gives 2500.
 */
package com.lornelia.gamestream.core.utils;

/**
 * 时间辅助类工具
 */
public class TimeHelper {

	public static long getMonotonicMillis() {
		return System.nanoTime() / 1000000;
	}
}
