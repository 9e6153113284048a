/*
 * Lays out square image views in a grid of at most four columns, one view per image address, and
 * keeps the child count in step with the address list. setImagesData works out rows and columns,
 * adds or removes CustomImageView children against the previous list, stores the list, then sizes
 * this view through its layout params and places each child itself. Because onLayout does nothing,
 * positions come only from that call. A tap reports the child's index to one listener, and a long
 * press on a photo asks for confirmation before reporting the index to the other.
 */
package com.telvetec.childwatch.view.NineGridlayout;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.interact.IssueActivity;
import com.telvetec.childwatch.utils.TDevice;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import java.util.List;

public class NineGridlayout extends ViewGroup {
    /**
     * Entry in IssueActivity.mPhotoList that marks the add button rather than a photo; a long
     * press on it opens no dialog.
     */
    public static final String KEY_ADD = "add";
    /**
     * 当前最大列数
     */
    private static final int COLNUM = 4;
    private Context mContext;
    /**
     * 子视图水平垂直间距
     */
    private int gap = 5;
    /**
     * 列数
     */
    private int columns = 4;
    /**
     * 行数
     */
    private int rows;
    /**
     * 可用总宽度：屏幕宽度减去边距，高依赖于宽
     **/
    private int totalWidth;
    /**
     * 从屏幕宽度中减去的边距（dp）
     **/
    private float mAlignWidth = 40;
    /**
     * 图片地址
     **/
    private String[] mImageUrl;
    /**
     * Called with the tapped child's stored position.
     */
    private NineGridLayoutListListener mNineGridLayoutListListener;
    /**
     * Called only after the delete dialog is confirmed, with the long-pressed child's position.
     */
    private NineGridLayoutListListener mNineGridLayoutListOnLongListener;
    /**
     * Created on the first long press and reused; its title, message and buttons are set again on
     * each press.
     */
    private CommonDialog commonDialog;

    public NineGridlayout(Context context) {
        super(context);
        totalWidth = TDevice.getDisplayMetrics().widthPixels - (int) TDevice.dpToPixel(mAlignWidth);
        mContext = context;
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // totalWidth is set by both constructors. A later setAlignWidth does not change it.
        totalWidth = TDevice.getDisplayMetrics().widthPixels - (int) TDevice.dpToPixel(mAlignWidth);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * 每行至多四列， 每个ImageView大小一致, 高等于宽
     */
    private void layoutChildrenView() {
        int childrenCount = mImageUrl.length;
        // Every square takes the width of a full four-column row, even when fewer columns are
        // used, so one to four images keep the same size. With totalWidth 960 and gap 5,
        // singleWidth is (960 - 15) / 4 = 236.
        int singleWidth = (totalWidth - gap * (COLNUM - 1)) / COLNUM;
        int singleHeight = singleWidth;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The size covers the occupied rows and columns plus the gaps between them. For 6 images
        // (2 rows of 4) at 236 px, that is 2*236+5 = 477 high and 4*236+15 = 959 wide.
        // getLayoutParams is null until the view has params, so the view must already have them.
        layoutParams.height = rows * singleHeight + (rows - 1) * gap;
        layoutParams.width = columns * singleWidth + (columns - 1) * gap;
        setLayoutParams(layoutParams);
        for (int i = 0; i < childrenCount; i++) {
            // Child i shows mImageUrl[i]; the cast relies on every child being a CustomImageView,
            // as all children added by setImagesData are.
            CustomImageView childrenView = (CustomImageView) getChildAt(i);
            childrenView.setImageUrl(mImageUrl[i]);
            int[] position = findPosition(i);
            int left = (gap + singleWidth) * position[1];
            int top = (gap + singleHeight) * position[0];
            int right = left + singleWidth;
            int bottom = top + singleHeight;
            childrenView.layout(left, top, right, bottom);
            // This stored index is what the click and long-click handlers report, so it is
            // refreshed on each pass.
            childrenView.setPosition(i);
        }
    }

    /**
     * 生成图片控件，单击回调点击监听，长按弹出删除确认对话框
     */
    private CustomImageView generateImageView() {
        final CustomImageView iv = new CustomImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects the latest layout pass rather
                // than the index at creation.
                if (mNineGridLayoutListListener != null)
                    mNineGridLayoutListListener.onListClick(v, iv.getPosition());
            }
        });
        iv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (mNineGridLayoutListOnLongListener != null) {
                    // The position indexes IssueActivity.mPhotoList, so that list must hold at
                    // least as many entries as the images shown here, in the same order.
                    if (!IssueActivity.mPhotoList.get(iv.getPosition()).equals(KEY_ADD)) {
                        if (commonDialog == null)
                            commonDialog = new CommonDialog(mContext);
                        commonDialog.setTitle(R.string.prompt);
                        commonDialog.setMessage(mContext.getString(R.string.delete_photo));
                        commonDialog.setPositiveButton(mContext.getString(R.string.dialog_safe_zone_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checked again because the listener can change while the dialog
                                // is open.
                                if (mNineGridLayoutListOnLongListener != null)
                                    mNineGridLayoutListOnLongListener.onListClick(v, iv.getPosition());
                                dialog.dismiss();
                            }
                        });
                        commonDialog.setNegativeButton(mContext.getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        commonDialog.setCancelable(true);
                        commonDialog.show();
                    }
                }
                // Returning true consumes every long press, so no click follows, even when no
                // dialog opens.
                return true;
            }
        });
        return iv;
    }

    public void setImagesData(List<String> imagesData) {
        // A null or empty list returns at once, leaving the existing children and previous
        // addresses in place.
        if (imagesData == null || imagesData.size() == 0) {
            return;
        }
        String[] strings = new String[imagesData.size()];
        setImagesData(imagesData.toArray(strings));
    }

    /**
     * 第一步，确定子视图数量以及行列数
     * 第二步, 确定图片控件是否要增加或删除， 若要增加则按个数增加
     * 第三步, 调用子布局绘制方法
     */
    public void setImagesData(String[] lists) {
        if (lists == null || lists.length == 0) {
            return;
        }
        // Rows and columns are set first because layoutChildrenView reads them.
        generateChildrenLayout(lists.length);
        // mImageUrl is null only before the first non-empty call, when one view is added per
        // address.
        if (mImageUrl == null) {
            for (int i = 0; i < lists.length; i++) {
                CustomImageView iv = generateImageView();
                addView(iv, generateDefaultLayoutParams());
            }
        } else {
            int oldViewCount = mImageUrl.length;
            int newViewCount = lists.length;
            if (oldViewCount > newViewCount) {
                removeViews(newViewCount - 1, oldViewCount - newViewCount);
            } else if (oldViewCount < newViewCount) {
                // Only views for the extra addresses are created; existing children are reused and
                // given the new addresses during layout.
                for (int i = oldViewCount; i < newViewCount; i++) {
                    CustomImageView iv = generateImageView();
                    addView(iv, generateDefaultLayoutParams());
                }
            }
        }
        mImageUrl = lists;
        layoutChildrenView();
    }

    private void generateChildrenLayout(int length) {
        // Up to four images share one row with as many columns as images. Beyond that, the row
        // count rounds up: 9 images give 9/4 = 2 plus 1 for the remainder, so 3 rows of 4.
        if (length <= COLNUM) {
            columns = length;
            rows = 1;
        } else {
            columns = COLNUM;
            rows = length / COLNUM + (length % COLNUM > 0 ? 1 : 0);
        }
    }

    /**
     * Returns {row, column} for a child index by scanning the grid. For example, index 5 with 4
     * columns gives row 1, column 1. An index outside rows*columns leaves both at 0.
     */
    private int[] findPosition(int childNum) {
        int[] position = new int[2];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if ((i * columns + j) == childNum) {
                    position[0] = i;//行
                    position[1] = j;//列
                    break;
                }
            }
        }
        return position;
    }

    public int getGap() {
        return gap;
    }

    /**
     * Takes effect at the next setImagesData, which reads gap when sizing and placing children.
     */
    public void setGap(int gap) {
        this.gap = gap;
    }

    public float getAlignWidth() {
        return mAlignWidth;
    }

    public void setAlignWidth(float alignWidth) {
        this.mAlignWidth = alignWidth;
    }

    /**
     * The next setImagesData overwrites this value through generateChildrenLayout.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public NineGridLayoutListListener getNineGridLayoutListListener() {
        return mNineGridLayoutListListener;
    }

    public void setNineGridLayoutListListener(NineGridLayoutListListener nineGridLayoutListListener) {
        this.mNineGridLayoutListListener = nineGridLayoutListListener;
    }

    public void setNineGridLayoutLongListListener(NineGridLayoutListListener nineGridLayoutLongListListener) {
        this.mNineGridLayoutListOnLongListener = nineGridLayoutLongListListener;
    }

    public interface NineGridLayoutListListener {
        void onListClick(View view, int position);
    }

}
