/*
 * Constant endpoint URLs for the platform's activation, token verification, order, submit and
 * payment calls, plus device strings that Android's Build class supplies when the interface is
 * initialized.
 */
package com.belvazo.msdk.api;

public interface IMUrl {
    //手游基地平台接口
    public static final String URL_M_INIT = "http://m.api.m.gameplatform.example/sdk/active/";
    public static final String URL_M_VAREFY_TOKEN = "https://vt.api.m.gameplatform.example/verify/ptoken/";
    public static final String URL_M_ORDER = "http://mpay.api.m.gameplatform.example/sdk/order/";
    public static final String URL_M_SUBMIT = "http://log.api.m.gameplatform.example/sdk/tj/";
    public static final String URL_PAY_DEFAULT= "http://m.gameplatform.example/sdk/pay/";
    public final static String OS="android";
    public final static String MODE = android.os.Build.MODEL;
    /**
     * Joins with a literal plus sign, so release "10" gives "android+10".
     */
    public final static String OSVER="android"+"+"+ android.os.Build.VERSION.RELEASE;
}
