/*
 * Builds a bottom photo menu from the layout_photo_pop layout. The take-photo and pick-photo
 * buttons share the caller's listener, which receives the tapped button's view. Cancel only
 * dismisses the popup.
 */
package com.telvetec.childwatch.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvetec.childwatch.R;

/**
 * Bottom menu for a picture: take a photo (btn_take_photo) or pick one (btn_pick_photo); both go
 * to the given listener, cancel closes it.
 */
public class MyPop extends PopupWindow {

    public MyPop(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View menu = context.getLayoutInflater().inflate(R.layout.layout_photo_pop, null);
        menu.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        menu.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        menu.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(menu);
        // Spans the full width and is only as tall as the inflated menu.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key events, so the back key closes it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
