/*
 * Small helpers: dp to pixels, the caller's class, method and line for log prefixes, and error
 * logging under a fixed tag.
 */
package com.jalbemex.core.utils;

import android.content.Context;

public class Utils {

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, which gives
		// 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 调用者的类名（日志前缀）
	 */
	public static String getClassInfo() {
		return caller().getClassName();
	}

	public static String getMethodName() {
		return caller().getMethodName();
	}

	public static String getLineInfo() {
		return String.valueOf(caller().getLineNumber());
	}

	private static StackTraceElement caller() {
		// [0] caller(), [1] getXxx(), [2] 调用getXxx()的方法
		return new Throwable().getStackTrace()[2];
	}

	public static class Log {

		private static final String TAG = "XunluMap";

		public static void e(String msg) {
			android.util.Log.e(TAG, msg);
		}
	}
}
