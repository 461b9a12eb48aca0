/*
 * Shared list of Handlers; notifications sends each one its own Message carrying what, arg as
 * arg1, 0 as arg2, and obj.
 */
package com.jalbemex.core.utils;

import android.os.Handler;

import java.util.ArrayList;

/**
 * SDK内的消息通知：发送给登记在列表中的每个Handler
 */
public class Handlerlist extends ArrayList<Handler> {

	private static final Handlerlist instance = new Handlerlist();

	public static Handlerlist getInstance() {
		return instance;
	}

	public synchronized void notifications(int what, int arg, Object obj) {
		for (Handler handler : this) {
			handler.obtainMessage(what, arg, 0, obj).sendToTarget();
		}
	}
}
