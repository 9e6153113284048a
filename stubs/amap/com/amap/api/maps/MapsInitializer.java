/*
 * Stand-in for the AMap SDK's MapsInitializer: the folder the SDK would cache map data
 * in. The callers set it before they fetch a map; the stand-in keeps no map data.
 */
package com.amap.api.maps;

public final class MapsInitializer {
    public static String sdcardDir = "";

    private MapsInitializer() {
    }
}
