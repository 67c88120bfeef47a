// Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo: the body of a successful answer.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
