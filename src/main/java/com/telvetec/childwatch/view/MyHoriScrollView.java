package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import java.util.List;

/**
 * The watch carousel: three avatars, the previous watch (riv_avatar1), the selected one in the
 * middle (riv_avatar2) and the next (riv_avatar3). Each avatar carries its Watch as tag.
 */
public class MyHoriScrollView extends LinearLayout {

    private static final int[] IDS = {R.id.riv_avatar1, R.id.riv_avatar2, R.id.riv_avatar3};
    private List<Watch> watches;

    public MyHoriScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 3; i++) {
            RoundedImageView avatar = new RoundedImageView(context);
            avatar.setId(IDS[i]);
            avatar.setImageResource(R.mipmap.default_avatar);
            LayoutParams lp = new LayoutParams(i == 1 ? size * 3 / 2 : size, i == 1 ? size * 3 / 2 : size);
            lp.setMargins(8, 0, 8, 0);
            addView(avatar, lp);
        }
        setGravity(android.view.Gravity.CENTER_VERTICAL);
    }

    /** Shows as many avatars as there are watches, at most three. */
    public void setChild(int count) {
        getChildAt(0).setVisibility(count > 2 ? VISIBLE : INVISIBLE);
        getChildAt(2).setVisibility(count > 1 ? VISIBLE : INVISIBLE);
    }

    public void setWatches(List<Watch> watches) {
        this.watches = watches;
    }

    /** The middle avatar: the selected watch's avatar is changed. */
    public void setUpdateAvatarClickListener(OnClickListener listener) {
        getChildAt(1).setOnClickListener(listener);
    }

    /** The side avatars: switch to their watch. */
    public void setSwitchClickListener(OnClickListener listener) {
        getChildAt(0).setOnClickListener(listener);
        getChildAt(2).setOnClickListener(listener);
    }

    /** Puts the watch with this id in the middle, the next one right, the previous one left. */
    public void refresh(long selectedId) {
        int n = watches == null ? 0 : watches.size();
        int sel = 0;
        for (int i = 0; i < n; i++) {
            if (watches.get(i).getWatchId() == selectedId) {
                sel = i;
            }
        }
        for (int child = 0; child < 3; child++) {
            View avatar = getChildAt(child);
            Watch watch = null;
            if (n > 0 && (child == 1 || (child == 2 && n > 1) || (child == 0 && n > 2))) {
                watch = watches.get((sel + child - 1 + n) % n);
            }
            avatar.setTag(watch);
            if (watch != null) {
                PicassoUtils.showImage(getContext(), AvatarUrlUtil.getWatchAvatarUrl(watch.getWatchId()),
                        (RoundedImageView) avatar);
            }
        }
    }
}
