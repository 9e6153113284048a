/*
 * Shows a grid of photo thumbnails decoded from file paths. An entry equal to KEY_ADD draws the
 * add button instead of a photo. Every cell is a 70 dp square. One shared click listener passes
 * the tapped position, its entry and the whole list to ViewAddListener, which decides whether to
 * add or open a photo.
 */
package com.telvetec.childwatch.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.TDevice;

import java.util.List;

public class UpPhotoViewAdapter extends BaseAdapter {
    /**
     * Marker entry in photoList that stands for the add button rather than a file path.
     */
    public static final String KEY_ADD = "add";
    private List<String> photoList;
    private LayoutInflater mInflater;
    private ViewAddListener mViewAddListener;
    /**
     * Cell edge in pixels, worked out once per adapter. It is also the target size for decoding
     * thumbnails.
     */
    private int width = (int) TDevice.dpToPixel(70);

    public UpPhotoViewAdapter(Activity context, List<String> list, ViewAddListener viewAddListener) {
        photoList = list;
        mInflater = context.getLayoutInflater();
        mViewAddListener = viewAddListener;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView item;
        if (convertView == null) {
            item = new ItemView();
            convertView = mInflater.inflate(R.layout.item_photo_grid, null);
            item.headIv = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(item);
        } else {
            item = (ItemView) convertView.getTag();
        }
        // The position is written into the tag on each bind, so the shared listener looks up the
        // recycled view's current entry and not an old one.
        item.headIv.setOnClickListener(mOnClickListener);
        item.headIv.setTag(position);
        ViewGroup.LayoutParams params = item.headIv.getLayoutParams();
        params.width = width;
        params.height = width;
        String url = photoList.get(position);
        if (KEY_ADD.equals(url)) {
            item.headIv.setImageResource(R.drawable.btn_add);
        } else {
            // The bitmap is decoded from the file on every bind, on the thread that calls getView.
            Bitmap bmp = BitmapUtils.loadBitmapFromFile(url, width);
            item.headIv.setImageBitmap(bmp);
        }
        return convertView;
    }

    class ItemView {
        public ImageView headIv;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            String url = photoList.get(position);
            // With no listener set, taps are ignored.
            if (mViewAddListener != null) {
                mViewAddListener.onAddView(position, url, photoList);
            }
        }
    };

    /**
     * 添加图片回调
     */
    public interface ViewAddListener {
        /**
         * @param position 当前点击项
         * @param url      KEY_ADD 或 图片url
         * @param dataList 所有图片数据源,可以自己调用UpPhotoViewAdapter.KEY_ADD过滤KEY_ADD 或 图片url
         */
        void onAddView(int position, String url, List<String> dataList);
    }
}
