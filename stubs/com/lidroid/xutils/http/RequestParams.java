// Stand-in for xUtils' com.lidroid.xutils.http.RequestParams: query-string parameters, URL-encoded.
package com.lidroid.xutils.http;

import android.net.Uri;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(Uri.encode(name)).append('=').append(value == null ? "" : Uri.encode(value));
	}

	public String getQueryString() {
		return query.toString();
	}
}
