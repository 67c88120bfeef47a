/*
 * Subclasses HttpUtils_2 without adding any fields or methods of its own.
 */
package com.torbetec.car.weizhang.activity;

import com.lidroid.xutils.HttpUtils_2;

public class HttpEncryptUtil extends HttpUtils_2 {
}
