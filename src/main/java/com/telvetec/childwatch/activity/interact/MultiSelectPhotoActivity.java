/*
 * Base for screens that collect photos from the camera or from an image browser. showSelectList
 * opens a menu. The camera choice runs startTakePhoto, and the other choice opens
 * ImageBrowseActivity, limited to mMaxImageNum. onActivityResult turns either result into a path
 * array and passes it to the subclass's requestImage. Subclasses adjust mMaxImageNum before
 * showing the menu to cap how many photos can be picked.
 */
package com.telvetec.childwatch.activity.interact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.view.MyPop;

import java.io.File;

/**
 * 进行图片的多张选择，并做出相应的对话框选择拍照或从相册中挑选图片，实现图片的多张选择并显示操作
 * 
 * 
 */
public abstract class MultiSelectPhotoActivity extends ScrollerBaseUIActivity {

	/**
	 * onActivityResult dispatches on these request codes.
	 */
	public static final int REQUEST_TAKE_PHOTO = 2;
	public static final int REQUEST_SELECT_PHOTO = 3;
	private static final int REQUEST_COMPRESS_BITMAP = 4;
	// 选择图片最大张数
	protected int mMaxImageNum = 4;
	private MyPop menuWindow;
	/**
	 * Target file of the latest camera capture, which onActivityResult reads back after the camera
	 * returns.
	 */
	private File photoFile;

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The menu is dismissed before either action starts.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				startTakePhoto();
				break;
			case R.id.btn_pick_photo:
				ImageBrowseActivity.openImageBrowser(mBaseActivity,
						mMaxImageNum);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreates the capture target after the activity was destroyed while the camera was open.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getPath());
		}
	}

	public void startTakePhoto() {
		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes to this file. Its path is kept in photoFile, and in the saved state when
		// the screen is recreated meanwhile, for onActivityResult to read back.
		photoFile = new File(PathUtils.generatePhotoDir(),
				System.currentTimeMillis() + ".jpg");
		Uri u = Uri.fromFile(photoFile);
		it.putExtra("orientation", 0);
		it.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(it, REQUEST_TAKE_PHOTO);
	}

	public void showSelectList() {
		menuWindow = new MyPop(this, itemsOnClick);
		menuWindow.showAtLocation((View) MultiSelectPhotoActivity.this
				.findViewById(R.id.layout_subview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * A system content picker limited to image MIME types.
	 */
	protected static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Cancelled or failed results are ignored, but the superclass still receives every result.
		if (resultCode == RESULT_OK) {
			String[] imagepath;
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// If the camera reported success but no file exists at the target, nothing is
				// passed on.
				if (photoFile != null && photoFile.isFile()) {
					String path = photoFile.getPath();
					imagepath = new String[] { path };
					requestImage(imagepath);
				}
				break;
			case REQUEST_SELECT_PHOTO:
				if (data != null) {
					// The browser returns its chosen paths as a string array under
					// "RESULT_IMAGE_URL".
					imagepath = data.getStringArrayExtra("RESULT_IMAGE_URL");
					requestImage(imagepath);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从拍照或相册返回后，处理得到的图片路径
	 * 
	 * @param path
	 */
	protected abstract void requestImage(final String[] path);
}
