package com.telvetec.childwatch.base;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;
import org.xutils.x;

/**
 * Keeps the application context and initialises the libraries.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate; both getters return null before that.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // The libraries are set up here so they are ready before any screen uses xUtils, LitePal
        // or ImageLoader.
        x.Ext.init(this);
        LitePal.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Returns the same context as getContext.
     */
    public static Context getmContext() {
        return mContext;
    }

    public static Context getContext() {
        return mContext;
    }
}
