/*
 * Lets the user pick up to a maximum number of device images and returns their file paths to the
 * caller. A background thread reads MediaStore, groups the rows by bucket into ImageData lists and
 * builds ImageFolder entries sorted by size. The lists are swapped in on the UI thread, and
 * mHandler then refreshes both adapters. The left list picks the folder shown in the grid.
 * Checking a grid cell adds a thumbnail to the bottom strip and the path to mImagePathList, and
 * tapping a strip thumbnail removes it. Confirm returns the paths as a String array under
 * RESULT_IMAGE_URL.
 */
package com.telvetec.childwatch.activity.interact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.utils.ImageWorker;
import com.telvetec.childwatch.utils.TDevice;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.util.DensityUtil;

/**
 * 图片浏览和选择
 */
public class ImageBrowseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Key of the result extra; its value is a String[] of the chosen paths in selection order.
     */
    public static final String RESULT_IMAGE_URL = "RESULT_IMAGE_URL";

    private LeftViewAdapter mFolderAdapter;
    private DisplayImageAdapter mDisplayImageAdapter;
    /**
     * Maps each bucket name to its images. The ImageData objects, and so their ischeck flags, stay
     * here across folder switches.
     */
    private Map<String, ArrayList<ImageData>> mImageDataMap = new HashMap<String, ArrayList<ImageData>>();
    /**
     * Folders for the left list, sorted by image count, largest first.
     */
    private List<ImageFolder> mImageFolder = new ArrayList<ImageFolder>();
    /**
     * Images of the selected folder; this is a reference to one of mImageDataMap's lists, not a
     * copy.
     */
    private List<ImageData> mCurrFolderImages = new ArrayList<ImageData>();

    private LayoutInflater mInflater;
    private Button mConfirmBtn;
    /**
     * Row of mImageFolder highlighted in the left list. It starts at 0 because the largest folder
     * is shown first.
     */
    private int mCurrLeftSelectIndex = 0;
    private int mDisplayWidth;
    private int mLeftViewWidth;
    private int mMaxImageCount;

    private LinearLayout mAddImageLayout;
    private ImageView mAddDefaultIv;
    /**
     * Maps each path to its thumbnail view in the bottom strip. Its size is the selection count,
     * and its keys stop one path being added twice.
     */
    private Map<String, LinearLayout> mAddImageMap = new HashMap<String, LinearLayout>();
    /**
     * Selected paths in the order they were checked, which is the order returned on confirm.
     */
    private List<String> mImagePathList = new ArrayList<String>();
    private ImageWorker mWorker;
    private HorizontalScrollView mSelectImageHS;

    /**
     * Created on the main thread without a looper argument, so messages sent from the loader
     * thread are handled there. Every message, whatever its what, refreshes both adapters and
     * redraws the strip.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mFolderAdapter.notifyDataSetChanged();
            mDisplayImageAdapter.notifyDataSetChanged();
            mSelectImageHS.postInvalidate();
        }
    };

    /**
     * The caller receives the paths in onActivityResult under
     * MultiSelectPhotoActivity.REQUEST_SELECT_PHOTO.
     */
    public static void openImageBrowser(Activity context, int maxImageNum) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putExtra("MAX_IMAGE_NUM", maxImageNum);
        context.startActivityForResult(intent, MultiSelectPhotoActivity.REQUEST_SELECT_PHOTO);
    }

    /**
     * Without MAX_IMAGE_NUM, onCreate falls back to a limit of 8.
     */
    public static void openImageBrowser(Activity context) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        context.startActivityForResult(intent, MultiSelectPhotoActivity.REQUEST_SELECT_PHOTO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxImageCount = getIntent().getIntExtra("MAX_IMAGE_NUM", 8);
        setContentView(R.layout.fragment_image_browse);
        setupViews();
        // loadData runs after setupViews because the loader's refresh message uses the adapters
        // and views set up there.
        loadData();
    }

    private void setupViews() {
        mWorker = new ImageWorker(this, null, true);
        mWorker.setLoadLocal(true);
        mInflater = this.getLayoutInflater();
        ListView mLeftView = (ListView) findViewById(R.id.lv_left);
        GridView mDisplayView = (GridView) findViewById(R.id.gv_right);
        mFolderAdapter = new LeftViewAdapter();
        mLeftView.setAdapter(mFolderAdapter);
        mLeftView.setOnItemClickListener(this);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(this);
        mDisplayImageAdapter = new DisplayImageAdapter();
        mDisplayView.setAdapter(mDisplayImageAdapter);
        mAddImageLayout = (LinearLayout) findViewById(R.id.ly_add_image);
        mSelectImageHS = (HorizontalScrollView) findViewById(R.id.hs_select_image);
        mAddDefaultIv = (ImageView) findViewById(R.id.iv_default);
        int[] size = new int[]{TDevice.getDisplayMetrics().widthPixels, TDevice.getDisplayMetrics().heightPixels};
        // A grid cell's side is a third of the screen width less two 4dp margins. For example,
        // 1080px at density 3 gives 360 - 2*12 = 336px, and the folder thumbnail below is 15dp
        // smaller: 336 - 45 = 291px.
        mDisplayWidth = size[0] / 3 - DensityUtil.dip2px(4) * 2;
        mLeftViewWidth = mDisplayWidth - DensityUtil.dip2px(3 * 5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The array is presized so toArray fills it in selection order.
                String[] paths = new String[mImagePathList.size()];
                paths = mImagePathList.toArray(paths);
                Intent intent = new Intent();
                intent.putExtra(RESULT_IMAGE_URL, paths);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private boolean addImage(final String path, final ImageData imageData) {
        // The strip holds one fixed child besides the thumbnails, so childCount - 1 is the number
        // selected. With a limit of 8, nine children means 8 are chosen, so the new pick is
        // refused with a toast.
        if ((mAddImageLayout.getChildCount() - 1) >= mMaxImageCount) {
            ToastUtils.showShort(getString(R.string.toast_interact_imagebrowse_update) + mMaxImageCount + getString(R.string.toast_interact_imagebrowse_image));
            return false;
        } else {
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.item_image_add, null);
            ImageView iv = (ImageView) layout.findViewById(R.id.iv_add_image);
            // Tapping a strip thumbnail unselects it: the view and path are removed, the image's
            // flag is cleared, and the grid redraw unchecks its box.
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeImage(path);
                    imageData.ischeck = false;
                    mDisplayImageAdapter.notifyDataSetChanged();
                }
            });
            // Inserting at childCount - 1 keeps the fixed child last, after every thumbnail.
            mAddImageLayout.addView(layout, mAddImageLayout.getChildCount() - 1);
            mWorker.loadImage(path, R.drawable.ic_photo_default, iv);
            mAddImageMap.put(path, layout);
            mImagePathList.add(path);
            updateBottomView();
            return true;
        }
    }

    private void removeImage(String path) {
        mAddImageLayout.removeView(mAddImageMap.get(path));
        mAddImageMap.remove(path);
        mImagePathList.remove(path);
        updateBottomView();
    }

    private void updateBottomView() {
        // Counts from mAddImageMap, which addImage and removeImage keep in step with the strip.
        int picnum = mAddImageMap.size();
        mConfirmBtn.setText(getString(R.string.ok) + "(" + picnum + ")");
        // Refreshes the grid through mHandler so the check boxes follow the changed flags.
        mHandler.sendEmptyMessage(0);
        // mAddDefaultIv is hidden once the limit is reached and shown again after a removal.
        if (picnum >= mMaxImageCount) {
            mAddDefaultIv.setVisibility(View.GONE);
        } else {
            mAddDefaultIv.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        // MediaStore is scanned off the UI thread. A failure is only printed, and the lists stay
        // empty.
        Thread mLoadThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    initImage();
                    // runOnUiThread inside initImage queues the list swap on the main thread
                    // before this message is sent. Both run there in queue order, so the refresh
                    // sees the new lists.
                    mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mLoadThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id comes from getItemId and equals the position. The guard ignores clicks past the
        // folder list, for example while it is still empty.
        if (mImageFolder.size() > id) {
            mCurrLeftSelectIndex = (int) id;
            ImageFolder folder = mImageFolder.get((int) id);
            // Both adapters are refreshed so the highlight moves and the grid shows the new
            // folder's images with their kept check flags.
            mCurrFolderImages = mImageDataMap.get(folder.bucketName);
            mFolderAdapter.notifyDataSetChanged();
            mDisplayImageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 扫描系统图片
     */
    private void initImage() throws Exception {
        // Built apart and handed to the adapters on the UI thread, which reads the lists.
        final Map<String, ArrayList<ImageData>> imageDataMap = new HashMap<String, ArrayList<ImageData>>();
        final List<ImageFolder> imageFolders = new ArrayList<ImageFolder>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // No projection or sort order is given, so all columns come back in the provider's default
        // order.
        Cursor mCursor = getContentResolver().query(uri, null, null, null, null);
        while (mCursor != null && mCursor.moveToNext()) {
            String displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String bucketName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
            ImageData imagedata = new ImageData();
            imagedata.displayName = displayName;
            imagedata.bucketName = bucketName;
            imagedata.path = path;
            imagedata.title = title;
            // Rows are grouped by bucket display name, and images keep cursor order within their
            // bucket.
            if (imageDataMap.containsKey(bucketName)) {
                ArrayList<ImageData> list = imageDataMap.get(bucketName);
                list.add(imagedata);
            } else {
                ArrayList<ImageData> imageDatas = new ArrayList<ImageData>();
                imageDatas.add(imagedata);
                imageDataMap.put(bucketName, imageDatas);
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        Set<String> setKey = imageDataMap.keySet();
        for (String key : setKey) {
            ArrayList<ImageData> value = imageDataMap.get(key);
            ImageFolder imageFolder = new ImageFolder();
            imageFolder.bucketName = key;
            imageFolder.imageCount = value.size();
            // Every list has at least one item, since a bucket is only added together with its
            // first image. So get(0) is safe, and the folder thumbnail is the bucket's first row.
            imageFolder.thumbnailPath = value.get(0).path;
            imageFolders.add(imageFolder);
        }
        // Sorts by count, descending. Collections.sort is stable, so folders with equal counts
        // keep HashMap iteration order, which is unspecified.
        Collections.sort(imageFolders, new Comparator<ImageFolder>() {

            @Override
            public int compare(ImageFolder lhs, ImageFolder rhs) {
                if (lhs.imageCount > rhs.imageCount) {
                    return -1;
                } else if (lhs.imageCount < rhs.imageCount) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageDataMap = imageDataMap;
                mImageFolder = imageFolders;
                // With no images, the grid keeps its empty list. Otherwise the first, largest
                // folder is shown, matching mCurrLeftSelectIndex 0.
                if (mImageFolder.size() > 0) {
                    ImageFolder folder = mImageFolder.get(0);
                    mCurrFolderImages = mImageDataMap.get(folder.bucketName);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapters check these fields for null, so a late getCount after this returns 0.
        mImageDataMap.clear();
        mImageDataMap = null;
        mImageFolder.clear();
        mImageFolder = null;
        mCurrFolderImages.clear();
        mCurrFolderImages = null;
        mImagePathList.clear();
        mImagePathList = null;
        mAddImageMap.clear();
        mAddImageMap = null;
    }

    public class DisplayImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero once the activity is destroyed and the list has been nulled.
            return mCurrFolderImages == null ? 0 : mCurrFolderImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mCurrFolderImages == null ? null : mCurrFolderImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HolderItem item;
            // A recycled view brings its holder through the tag, so the view lookups happen only
            // once per view.
            if (convertView == null) {
                item = new HolderItem();
                convertView = mInflater.inflate(R.layout.item_display_image, null);
                item.imageIv = (ImageView) convertView.findViewById(R.id.iv_image);
                item.checkbox = (CheckBox) convertView.findViewById(R.id.cb_check);
                convertView.setTag(item);
            } else {
                item = (HolderItem) convertView.getTag();
            }
            if (mCurrFolderImages == null) {
                convertView = null;
            } else {
                ViewGroup.LayoutParams params = item.imageIv.getLayoutParams();

                // Square cells, sized by the width calculation in setupViews.
                params.width = mDisplayWidth;
                params.height = mDisplayWidth;
                item.imageIv.setLayoutParams(params);
                final ImageData imageData = mCurrFolderImages.get(position);
                mWorker.loadImage(imageData.path, R.drawable.ic_photo_default, item.imageIv);
                final HolderItem holder = item;
                // The listener is replaced before setChecked below. Otherwise a recycled view's
                // old listener would react to this row's state against the previous image.
                item.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // A replayed check for an image already in the strip adds nothing. A
                            // refused add unchecks the box, which re-enters here as unchecked, and
                            // the return keeps ischeck false.
                            if (!mAddImageMap.containsKey(imageData.path)) {
                                if (!addImage(imageData.path, imageData)) {
                                    holder.checkbox.setChecked(false);
                                    return;
                                }
                            }
                        } else {
                            removeImage(imageData.path);
                        }
                        // The flag is stored on the shared ImageData, which later redraws and
                        // other folders read back.
                        imageData.ischeck = isChecked;
                    }
                });
                item.imageIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the picture toggles the box from the stored flag, going through
                        // the same listener.
                        item.checkbox.setChecked(!imageData.ischeck);
                    }
                });
                // Restores this image's state. For a checked image the path is already mapped, so
                // the listener adds nothing.
                item.checkbox.setChecked(imageData.ischeck);
            }
            return convertView;
        }

        class HolderItem {
            public CheckBox checkbox;
            public ImageView imageIv;
        }

    }

    public class LeftViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageFolder == null ? 0 : mImageFolder.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageFolder == null ? null : mImageFolder.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderItem item;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_folder_image, null);
                item = new HolderItem();
                item.imageIv = (ImageView) convertView.findViewById(R.id.iv_image);
                item.displaynameTv = (TextView) convertView.findViewById(R.id.tv_backetname);
                item.imageNumTv = (TextView) convertView.findViewById(R.id.tv_image_num);
                item.folderView = (RelativeLayout) convertView.findViewById(R.id.ry_folder);
                convertView.setTag(item);
            } else {
                item = (HolderItem) convertView.getTag();
            }
            if (mImageFolder == null) {
                convertView = null;
            } else {
                ViewGroup.LayoutParams params = item.imageIv.getLayoutParams();
                // Square folder thumbnail, 15dp smaller than a grid cell.
                params.width = mLeftViewWidth;
                params.height = mLeftViewWidth;
                ImageFolder Folder = mImageFolder.get(position);
                item.displaynameTv.setText(Folder.bucketName);
                item.imageNumTv.setText("(" + Folder.imageCount + ")");
                mWorker.loadImage(Folder.thumbnailPath, R.drawable.ic_photo_default, item.imageIv);
                // Both colours are set every time because a recycled row may carry the previous
                // highlight.
                int selectBg = mCurrLeftSelectIndex == position ? R.color.white : R.color.list_view_bg;
                item.folderView.setBackgroundColor(getResources().getColor(selectBg));
            }
            return convertView;
        }

        class HolderItem {
            public RelativeLayout folderView;
            public TextView displaynameTv;
            public TextView imageNumTv;
            public ImageView imageIv;
        }
    }

    /**
     * One MediaStore row. ischeck is the selection flag that the grid and the strip keep in sync.
     */
    private static class ImageData {
        public String bucketName;
        public String displayName;
        public String path;
        public String title;
        public boolean ischeck;
    }

    /**
     * A bucket summary: the image count, the path of its first image as thumbnail, and its name,
     * which is the key in mImageDataMap.
     */
    private static class ImageFolder {

        public int imageCount;
        public String thumbnailPath;
        public String bucketName;

    }
}
