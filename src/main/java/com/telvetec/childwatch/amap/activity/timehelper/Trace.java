package com.telvetec.childwatch.amap.activity.timehelper;

import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The way between the home and the school fence in a day's points (all WGS-84, in time order).
 */
public class Trace {

    /** The points from leaving home to entering school; empty when the day has no such way. */
    public static List<Point> calcHome2School(List<Point> day, Fence home, Fence school) {
        return between(day, home, school);
    }

    /** The points from leaving school to entering home; empty when the day has no such way. */
    public static List<Point> calcSchool2Home(List<Point> day, Fence home, Fence school) {
        return between(day, school, home);
    }

    /**
     * The first way from one fence to the other: from the first point outside the start fence
     * after the last point inside it, to the first point inside the end fence.
     */
    private static List<Point> between(List<Point> day, Fence from, Fence to) {
        List<Point> way = new ArrayList<>();
        int lastInFrom = -1;
        for (int i = 0; day != null && i < day.size(); i++) {
            Point p = day.get(i);
            if (inside(p, from)) {
                lastInFrom = i;
            } else if (lastInFrom >= 0 && inside(p, to)) {
                way.addAll(day.subList(lastInFrom + 1, i + 1));
                break;
            }
        }
        return way;
    }

    private static boolean inside(Point p, Fence f) {
        return distance(p.getLat(), p.getLon(), f.getLat(), f.getLon()) <= f.getRadius();
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
