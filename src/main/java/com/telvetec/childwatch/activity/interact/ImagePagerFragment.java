/*
 * Shows a list of image URLs or local file paths as swipeable, zoomable pages with an "n/total"
 * counter, starting at a chosen page. onCreateView reads the IMAGES array and the IMAGE_POSITION
 * index from the arguments, or the saved position after recreation. It builds the loader options
 * that every page shares and passes the array to setImageUrl, which installs the adapter and the
 * page-change listener. Each page the adapter builds sends a photo tap to finishing the activity,
 * a long press to a save dialog, and a click to the host's ImagePagerListener when the host
 * implements it. Remote images load asynchronously with a spinner, while other paths are decoded
 * straight from the file.
 */
package com.telvetec.childwatch.activity.interact;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.TDevice;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.ViewPager;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.photoview.PhotoView;
import com.telvetec.childwatch.view.photoview.PhotoViewAttacher;

public class ImagePagerFragment extends Fragment {

	public static final String IMAGES = "IMAGES";
	public static final String IMAGE_POSITION = "IMAGE_POSITION";
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Built once in onCreateView and reused by every page's displayImage call, so it must exist
	 * before the adapter creates any page.
	 */
	private DisplayImageOptions options;
	private ViewPager pager;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kept from onCreateView so the adapter can inflate page layouts later.
	 */
	private LayoutInflater mInflater;
	private TextView mPageTv;
	private Activity mActivity;
	/**
	 * Stays null when the host activity does not implement the interface, and every use checks for
	 * null.
	 */
	private ImagePagerListener mImagePagerListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		final View view = inflater.inflate(R.layout.ac_image_pager, null);
		mActivity = getActivity();
		if (mActivity instanceof ImagePagerListener) {
			mImagePagerListener = ((ImagePagerListener) mActivity);
		}
		assert getArguments() != null;
		final String[] imageUrls = getArguments().getStringArray(IMAGES);
		int pagerPosition = getArguments().getInt(IMAGE_POSITION, 0);
		// A saved position overrides the argument, so after recreation the pager reopens on the
		// page recorded by onSaveInstanceState.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPageTv = (TextView) view.findViewById(R.id.tv_page);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_photo_normal)
				// 设置加载失败后加载的图片
				.showImageOnFail(R.drawable.ic_photo_normal)
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.considerExifParams(true)
				// 设置显示图片的方式
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (ViewPager) view.findViewById(R.id.pager);

		// Must run after pager, mPageTv and options are set, because setImageUrl uses all three at
		// once.
		setImageUrl(imageUrls, pagerPosition);

		return view;
	}

	/**
	 * Replaces the pager content and resets the counter. A null or empty array leaves the pager
	 * and counter untouched. It relies on onCreateView having found the views, so it only works
	 * once the view exists.
	 */
	public void setImageUrl(final String[] imageUrls, int pagerPosition) {
		if (imageUrls != null && imageUrls.length > 0) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
			pager.setAdapter(adapter);
			pager.setCurrentItem(pagerPosition);
			// The addition happens before the string concatenation, so position 2 of 5 images
			// reads "3/5".
			mPageTv.setText(pagerPosition + 1 + "/" + imageUrls.length);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Keeps the counter 1-based on every swipe, then forwards the 0-based position
					// to the host.
					mPageTv.setText(position + 1 + "/" + imageUrls.length);
					if (mImagePagerListener != null) {
						mImagePagerListener.onPageSelected(position);
					}
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back by onCreateView as the starting page when the fragment is recreated.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Makes one page per entry of images. Each page gets its own layout, PhotoView and attacher.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;

		ImagePagerAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page root that instantiateItem returned, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {

			// Inflated without attaching, because the page is added to the container explicitly at
			// the end of this method.
			View imageLayout = mInflater.inflate(R.layout.item_pager_image,
					view, false);

			final PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// 使用PhotoViewAttacher
			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			// Each page keeps its own attacher. Tapping the photo closes the host activity.
			attacher
					.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

						@Override
						public void onPhotoTap(View view, float x,
								float y) {
							getActivity().finish();
							return;
						}
					});

			// 长按对话框
			attacher
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							// A one-entry menu whose only item is relabelled as the save action.
							final CommonDialog commonDialog = new CommonDialog(
									mActivity);
							commonDialog.setCancelable(true);
							commonDialog.setHideDivideLine();
							View layout_view = LayoutInflater.from(mActivity)
									.inflate(
											R.layout.layout_interact_copy_menu,
											null);
							TextView tv_save = (TextView) layout_view
									.findViewById(R.id.tv_copyinteract);
							tv_save.setText(getString(R.string.save));
							tv_save.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// What gets saved is the bitmap currently displayed in this
									// page's view. It is not the source file. While the image still
									// loads, the view has no drawable and nothing is saved.
									if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
										commonDialog.dismiss();
										return;
									}
									BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
											.getDrawable();
									Bitmap bitmap = bitmapDrawable
											.getBitmap();
									BitmapUtils
											.saveImageToGallery(
													getActivity(),
													bitmap,
													PathUtils
															.generatePhotoDir());
									commonDialog.dismiss();
								}
							});
							commonDialog.setContent(layout_view);
							commonDialog.show();
							return true;
						}
					});

			// The local copy may be rewritten below for remote images, but the click listener
			// still reports the unmodified images[position].
			String url = images[position];
			// 点击图片
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mImagePagerListener != null) {
						mImagePagerListener.onClick(position, imageView,
								images[position]);
					}
				}
			});
			// For a null or empty entry the page is still added, showing whatever the layout
			// holds, and no load starts.
			if (!TextUtils.isEmpty(url)) {
				// Any entry containing "http" (https included) counts as remote. Every other entry
				// is treated as a file path.
				if (url.contains("http")) {

					// 去掉缩略图后缀，加载原图
					url = url.replace(".thumb.jpg", "");
					// For example, ".../p1.jpg.thumb.jpg" becomes ".../p1.jpg" before loading.
					imageLoader.displayImage(url, imageView, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									spinner.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									String message = getString(R.string.image_loading_error);
									ToastUtils.showShort(message);
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view,
										Bitmap loadedImage) {
									spinner.setVisibility(View.GONE);
									// The attacher is refreshed once the bitmap is in place, so
									// zooming and scaling fit the new image's size.
									attacher.update();
								}
							});
				} else { { // 本地图片
					// Decoded on the calling thread with the screen width as the size argument,
					// and no spinner is shown.
					Bitmap bm = BitmapUtils.loadBitmapFromFile(url,
							TDevice.getDisplayMetrics().widthPixels);
					imageView.setImageBitmap(bm);
				}
				}
			}
			// The layout root doubles as the page key that isViewFromObject compares against.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when the key is that same root view.
			return view.equals(object);
		}

		/**
		 * Nothing is restored, and saveState returns null, so pages are always rebuilt from the
		 * images array.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Implemented by a host activity that wants page clicks and page changes. Clicks pass the
	 * unmodified entry for that page.
	 */
	public interface ImagePagerListener {
		void onClick(int position, ImageView imageView, String url);

		void onPageSelected(int position);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the pager reference once the fragment is destroyed.
		pager = null;
	}
}
