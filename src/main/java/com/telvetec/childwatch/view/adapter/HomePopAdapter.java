/*
 * Backs a popup list with one row per watch, followed by a last row for adding another account.
 * Watch rows show the avatar loaded from the watch's avatar address and the nickname. They also
 * show a check mark only for the watch whose id matches the current login watch. updateWatchInfo
 * swaps in a new list and asks the list to redraw.
 */
package com.telvetec.childwatch.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import java.util.List;

public class HomePopAdapter extends BaseAdapter {
    List<Watch> mWatches;
    private LayoutInflater mInflater;
    private Context mContext;

    public HomePopAdapter(Context context, List<Watch> watchLists) {
        mContext = context;
        mWatches = watchLists;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One more than the watch count, for the trailing add row; the list must not be null.
        return mWatches.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Both this and getItemId return the position itself, so callers identify rows by index
        // rather than by Watch.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates the layout and looks up its views
        // again.
        View view = mInflater.inflate(R.layout.item_home_popup, null);
        ViewHolder holder = new ViewHolder(view);
        // The index equal to the list size is the add row; its check mark keeps whatever
        // visibility the layout gives it.
        if (position == mWatches.size()) {
            holder.mImage.setImageResource(R.mipmap.more_account_addaccount);
            holder.mTitle.setText(R.string.home_add_more_acount);
        } else {
            Watch watch = mWatches.get(position);
            // getCurLoginWatch is called once per watch row and must not return null here.
            holder.mImgSelected.setVisibility(watch.getWatchId() == LitePalHelper.getCurLoginWatch().getWatchId() ? View.VISIBLE : View.INVISIBLE);
            String avatarUrl = AvatarUrlUtil.getWatchAvatarUrl(watch.getWatchId());
            PicassoUtils.showImage(mContext, avatarUrl, holder.mImage);
            holder.mTitle.setText(watch.getNickName());
            // The Watch is kept as the avatar view's tag so it can be read back from that view.
            holder.mImage.setTag(watch);
        }
        return view;
    }

    public void updateWatchInfo(List<Watch> watchInfos) {
        this.mWatches = watchInfos;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private RoundedImageView mImage;
        private TextView mTitle;
        private ImageView mImgSelected;

        public ViewHolder(View view) {
            mImage = (RoundedImageView) view.findViewById(R.id.more_account_headicon);
            mTitle = (TextView) view.findViewById(R.id.default_head_name);
            mImgSelected = (ImageView) view.findViewById(R.id.more_account_selected);
        }
    }
}
