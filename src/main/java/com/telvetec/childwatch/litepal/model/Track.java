package com.telvetec.childwatch.litepal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed history-track reply: its success flag and its points (not stored itself).
 */
public class Track {

    private boolean status;
    private List<Point> point = new ArrayList<>();

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<Point> getPoint() {
        return point;
    }

    public void setPoint(List<Point> point) {
        this.point = point;
    }
}
