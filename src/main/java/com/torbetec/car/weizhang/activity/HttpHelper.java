/*
 * Sends xUtils GET or POST requests through a new HttpEncryptUtil for each call and returns the
 * handler for the request in progress. Before sending, both methods add a query parameter r
 * holding a random double to the caller's RequestParams. This makes repeated identical queries
 * differ in their URL.
 */
package com.torbetec.car.weizhang.activity;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpHelper {
	private static final String TAG = HttpHelper.class.getName();

	public static HttpHandler<String> doHttpGetRequest(String url,
			RequestParams parmar, RequestCallBack<String> reusltCallback) {
		HttpUtils_2 http = new HttpEncryptUtil();
		parmar.addQueryStringParameter("r", Math.random() + "");
		HttpHandler<String> SendRequest = http.send(HttpRequest.HttpMethod.GET, url, parmar, reusltCallback);
		return SendRequest;
	}

	public static HttpHandler<String> doHttpPostRequest(String url, RequestParams parmar, RequestCallBack<String> reusltCallback) {
		HttpUtils_2 http = new HttpEncryptUtil();
		parmar.addQueryStringParameter("r", Math.random() + "");
		 // For POST too, r is added as a query string parameter, not as a body field.
		 return http.send(HttpRequest.HttpMethod.POST, url, parmar, reusltCallback);
	}
}
