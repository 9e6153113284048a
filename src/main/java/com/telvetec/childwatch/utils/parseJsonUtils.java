/*
 * Turns a server reply holding a history track into a Track. The Track's status comes from the
 * reply's success field. On success, its points come from the rows array, and each point is saved
 * to the local database as it is parsed. If one save fails, saving stops for the rest of the rows,
 * the local track stored for mNowTime's day and the current watch is cleared, and a toast is
 * shown. The parsed points are still returned in the Track either way.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;

import com.telvetec.childwatch.AppException;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class parseJsonUtils {

    public static Track parseHistoryTrackJson(Context context, JSONObject jsonObject, long mNowTime) throws AppException,
            JSONException {
        Track track = new Track();
        List<Point> points = new ArrayList<>();
        // Boolean.valueOf on a string is true only for "true" in any letter case, so any other
        // text counts as failure and leaves the points unset.
        Boolean isSuccess = Boolean.valueOf(jsonObject.getString("success"));
        track.setStatus(isSuccess);
        if (isSuccess) {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("rows"));
            Boolean isSave = true;
            for (int i = 0; i < jsonArray.length(); i++) {
                Point point = new Point();
                // The first eight characters of createTime become the day value and the whole
                // string the time. createTime must therefore be all digits and at least eight
                // characters long, or substring or valueOf throws.
                point.setDate(Long.valueOf(jsonArray.getJSONObject(i).getString("createTime").substring(0, 8)));
                point.setTime(Long.valueOf(jsonArray.getJSONObject(i).getString("createTime")));
                point.setLat(Double.valueOf(jsonArray.getJSONObject(i).getString("lat")));
                point.setLon(Double.valueOf(jsonArray.getJSONObject(i).getString("lon")));
                point.setLocationType(Integer.valueOf(jsonArray.getJSONObject(i).getString("locationType")));
                point.setWatchId(Long.valueOf(jsonArray.getJSONObject(i).getString("watchId")));
                points.add(point);
                // isSave turns false on the first failed save, so the day is cleared and the toast
                // shown at most once per call. Later rows are still parsed and returned but are
                // not saved.
                if (isSave) {
                    if (!point.save()) {
                        LogUtils.e("轨迹点保存失败！");
                        isSave = false;
                        LitePalHelper.clearOneDayLocalHistoryTrack(mNowTime, LitePalHelper.getCurWatchId());
                        ToastUtils.showShort(context.getString(R.string.save_point_fail));
                    }
                }
            }
            track.setPoint(points);
        } else {
            JSONObject rowsJsonObject = new JSONObject(jsonObject.getString("rows"));
        }
        return track;
    }
}
