/*
 * Fills the settings grid with item_setting_grid cells, each showing the icon and label at its
 * position.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;

import java.util.ArrayList;

/**
 * The settings grid: an icon over its label, one cell per item.
 */
public class SettingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> icons;
    private String[] texts;

    public SettingAdapter(Context context, ArrayList<Integer> icons, String[] texts) {
        this.context = context;
        this.icons = icons;
        this.texts = texts;
    }

    @Override
    public int getCount() {
        // The count comes from icons, so texts must have at least as many entries or getItem and
        // getView throw for the extra positions.
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the label, so a click handler can identify the cell by its text.
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled cells are simply re-bound below, without a holder.
            convertView = View.inflate(context, R.layout.item_setting_grid, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_setting_icon)).setImageResource(icons.get(position));
        ((TextView) convertView.findViewById(R.id.tv_setting_text)).setText(texts[position]);
        return convertView;
    }
}
