/*
 * Stand-in for the AMap navigation SDK's AMapNaviListener, with the callbacks the
 * stand-in AMapNavi makes.
 */
package com.amap.api.navi;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess();

    /** Text to speak; type 1 is a navigation announcement. */
    void onGetNavigationText(int type, String text);
}
