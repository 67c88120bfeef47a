/*
 * Bmob record type that adds no fields of its own.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

public class AppException extends BmobObject {
}
