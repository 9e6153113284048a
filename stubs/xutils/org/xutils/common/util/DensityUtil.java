/*
 * Replaces xUtils3's org.xutils.common.util.DensityUtil (not served by Maven Central):
 * dip2px with the density of the application given to x.Ext.init.
 */
package org.xutils.common.util;

import org.xutils.x;

public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(float dpValue) {
        float scale = x.app().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
