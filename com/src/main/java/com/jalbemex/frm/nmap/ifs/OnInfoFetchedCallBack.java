package com.jalbemex.frm.nmap.ifs;

/**
 * 请求回调接口
 *
 * @param <T>
 */
public interface OnInfoFetchedCallBack<T> {
	/**
	 * 回调
	 * 
	 * @param result
	 */
	void onInfoFetch(T result);
}
