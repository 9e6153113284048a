/*
 * Stand-in for the AMap SDK's OfflineMapProvince: a province and its cities; a city
 * that is a province of its own (Beijing, Shanghai) is a province with one city.
 */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public final class OfflineMapProvince {
    private final String provinceName;
    private final String provinceCode;
    private final ArrayList<OfflineMapCity> cityList;

    OfflineMapProvince(String provinceName, String provinceCode, ArrayList<OfflineMapCity> cityList) {
        this.provinceName = provinceName;
        this.provinceCode = provinceCode;
        this.cityList = cityList;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }
}
