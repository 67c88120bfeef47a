/*
 * Holds the Bmob push permission name as a string constant.
 */
package com.torbetec.car.activity;

public final class Manifest {
  public static final class permission {
    public static final String push="cn.bmob.permission.push";
  }
}
