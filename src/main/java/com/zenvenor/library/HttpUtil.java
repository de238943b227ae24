/*
 * Every GET in the library goes through one static AsyncHttpClient, so requests share its settings
 * and return at once, while the answer reaches the given handler later.
 */
package com.zenvenor.library;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/** One AsyncHttpClient shared by every request the SDK sends. */
public class HttpUtil {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.get(url, params, handler);
	}
}
