package com.telvetec.childwatch;

import com.telvetec.childwatch.activity.settings.syssetting.offlinemap.cityBean;
import com.telvetec.childwatch.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends BaseApplication {

    /** Offline-map cities started or downloaded in this run, with their state and description. */
    private static final List<cityBean> citys = new ArrayList<cityBean>();

    public static List<cityBean> getcitys() {
        return citys;
    }
}
