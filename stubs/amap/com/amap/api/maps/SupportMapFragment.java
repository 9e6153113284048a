/*
 * Stand-in for the AMap SDK's SupportMapFragment: a support-v4 Fragment that shows a
 * plain view (a solid-coloured FrameLayout) and gives one AMap. The map is there from getMap() on, also
 * before the view exists.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private AMap map;

    public AMap getMap() {
        if (map == null) {
            map = new AMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurface(inflater.getContext(), getMap());
    }

    /** The plain map view: a land-coloured surface that tells its map when it is attached and touched. */
    static final class MapSurface extends FrameLayout {
        private final AMap map;

        MapSurface(Context context, AMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(0xFFEAE6DC);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            map.attach(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            map.detach(this);
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            map.onTouch(event);
            return true;
        }
    }
}
