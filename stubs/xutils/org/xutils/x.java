/*
 * Replaces xUtils3's org.xutils.x (not served by Maven Central), with the members the
 * app calls: Ext.init(Application) in BaseApplication, view().inject(Activity) in BaseActivity,
 * http().post(RequestParams, CommonCallback<String>), and app() for DensityUtil.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.view.ViewInjector;

public final class x {

    private static final ViewInjector VIEW = new ViewInjector();
    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    /** The application given to Ext.init. */
    public static Application app() {
        return Ext.app;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {
        private static Application app;

        private Ext() {
        }

        public static void init(Application app) {
            Ext.app = app;
        }
    }
}
