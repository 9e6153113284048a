/*
 * Stand-in for the AMap SDK's OfflineMapCity: a city whose map can be downloaded.
 */
package com.amap.api.maps.offlinemap;

public final class OfflineMapCity {
    private final String city;
    private final String code;
    private final long size;

    OfflineMapCity(String city, String code, long size) {
        this.city = city;
        this.code = code;
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }
}
