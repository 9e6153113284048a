package com.telvetec.childwatch.view.NineGridlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.TDevice;

/**
 * A square image cell: NineGridlayout.KEY_ADD shows the add button, an http URL loads from the
 * network, anything else is a local file. Its position is its index in the grid.
 */
public class CustomImageView extends ImageView {

    private static DisplayImageOptions sOptions;
    private String mUrl;
    private int mPosition;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        if (url == null || url.equals(mUrl)) {
            return;
        }
        mUrl = url;
        if (NineGridlayout.KEY_ADD.equals(url)) {
            ImageLoader.getInstance().cancelDisplayTask(this);
            setImageResource(R.drawable.btn_add);
        } else if (url.startsWith("http")) {
            if (sOptions == null) {
                sOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_photo_default)
                        .showImageOnFail(R.drawable.ic_photo_default)
                        .cacheInMemory(true).cacheOnDisk(true).build();
            }
            ImageLoader.getInstance().displayImage(url, this, sOptions);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(this);
            setImageBitmap(BitmapUtils.loadBitmapFromFile(url, TDevice.getDisplayMetrics().widthPixels / 2));
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    /** As high as wide: the feed's single image sets only its width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
