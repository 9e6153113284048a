package com.telvetec.childwatch.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Loads images into ImageViews in the background, with a memory cache: a thin layer over Universal
 * Image Loader. Local mode takes plain file paths.
 */
public class ImageWorker {

    private final ImageSize mSize;
    private final boolean mMemoryCache;
    private boolean mLoadLocal;

    /**
     * @param size        {width, height} to decode to, or null for the view's size
     * @param memoryCache keep decoded images in memory
     */
    public ImageWorker(Context context, int[] size, boolean memoryCache) {
        mSize = size == null ? null : new ImageSize(size[0], size[1]);
        mMemoryCache = memoryCache;
    }

    public void setLoadLocal(boolean loadLocal) {
        mLoadLocal = loadLocal;
    }

    public void loadImage(String path, int placeholderRes, ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(mMemoryCache)
                .considerExifParams(true)
                .build();
        String uri = mLoadLocal ? "file://" + path : path;
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options, mSize, null, null);
    }
}
