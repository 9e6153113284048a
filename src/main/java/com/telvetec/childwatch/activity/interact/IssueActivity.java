/*
 * Screen for composing a text post with up to eight photos and sending it. mPhotoList feeds the
 * nine-grid: the chosen paths come first, followed by an "add" placeholder while there is room.
 * Tapping the placeholder opens the camera or picker menu inherited from MultiSelectPhotoActivity,
 * which hands its paths back through requestImage. Tapping a photo opens the pager preview and a
 * long press removes it. The title-bar send button runs upload, which checks the network, the
 * nickname and the text, then builds a multipart request on a worker thread with a processed copy
 * of each photo. On success it reports KEY_SEND_SUCCESS to the caller and clears the photo
 * directory.
 */
package com.telvetec.childwatch.activity.interact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.UpdateMobileNickNameActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.FileUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.NineGridlayout.NineGridlayout;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发布"说两句"的内容
 *
 */
public class IssueActivity extends MultiSelectPhotoActivity {
	// 发送成功时放入返回结果的标记
	public final static String KEY_SEND_SUCCESS = "key_send_success";
	// 最多可以发送的图片数
	public static final int MAX_IMAGE_NUM = 8;

	private EditText mTextEdit;
	private NineGridlayout mPhotoGridLayout;
	/**
	 * Holds photo paths plus at most one "add" marker, which the counting below expects to be the
	 * last item.
	 */
	public static ArrayList<String> mPhotoList = null;
	/**
	 * Set in onDestroy and checked by the upload loop, so leaving the screen stops preparing the
	 * remaining photos.
	 */
	private boolean stopThread = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(getString(R.string.tab_interact));
		backListener();
		addEditListener();
		View view = mInflater.inflate(R.layout.activity_issue_interact, null);
		addMainView(view);
		setupViews();
	}

	private void setupViews() {
		// Passed to the picker as the number of photos that may still be added. It starts at 8 for
		// an empty list.
		mMaxImageNum = MAX_IMAGE_NUM;
		mPhotoList = new ArrayList<String>();
		TextView wordcount = (TextView) findViewById(R.id.word_count);
		mTextEdit = (EditText) findViewById(R.id.edit_text_weibo);
		// The list starts as just the placeholder, so the grid first shows only the add cell.
		mPhotoList.add("add");
		mTextEdit.setText("");
		mPhotoGridLayout = (NineGridlayout) findViewById(R.id.iv_ngrid_photo);
		mPhotoGridLayout.setImagesData(mPhotoList);
		mPhotoGridLayout
				.setNineGridLayoutListListener(new NineGridlayout.NineGridLayoutListListener() {

					@Override
					public void onListClick(final View v,
							final int position) {
						if ("add".equals(mPhotoList.get(position))) {
							hideSoftInputMethod();
							showSelectList();
						} else {
							// The "add" entry, when there, is the last one and is left out of the
							// preview. For example, 3 photos plus "add" gives a 3-image preview.
							int len = mPhotoList.size();
							if (mPhotoList.contains("add")) {
								len = mPhotoList.size() - 1;
							}
							String[] str = new String[len];
							for (int i = 0; i < len; i++) {
								str[i] = mPhotoList.get(i);
							}
							ImagePagerActivity.startImagePager(str, position);
						}
					}
				});
		mPhotoGridLayout
				.setNineGridLayoutLongListListener(new NineGridlayout.NineGridLayoutListListener() {
					@Override
					public void onListClick(final View v,
							final int position) {
                        // Positions index straight into mPhotoList because the grid is fed this
                        // same list.
                        mPhotoList.remove(position);
						// A full list has 8 photos and no marker. Removing one leaves 7, so the
						// marker goes back at the end, index 7.
						if (!mPhotoList.contains("add") && mPhotoList.size() == 7) {
							mPhotoList.add(7, "add");
						}
                        acountAddPicNum();
					}

                    });
	}

	/**
	 * 计算还能添加的图片张数，已满时移除"add"项
	 */
	private void acountAddPicNum() {
		// Counts the photos on the assumption that the last item is the marker. For example, 5
		// photos plus "add" gives len 5, so 3 more may be added.
		int len = mPhotoList.size() - 1;
		mMaxImageNum = MAX_IMAGE_NUM - len;
		// Once 8 photos are in, the trailing marker is dropped so the add cell disappears.
		if (mMaxImageNum <= 0) {
			mPhotoList.remove(mPhotoList.size() - 1);
		}
		mPhotoGridLayout.setImagesData(mPhotoList);
	}

	@Override
	protected void requestImage(final String[] path) {
		if (path != null && path.length > 0) {
			// New paths go in before the trailing marker. For example, [a, add] plus [b, c]
			// becomes [a, b, c, add], len 3, mMaxImageNum 5. With 6 photos, adding 2 more reaches
			// 0, and the marker is removed.
			int len = mPhotoList.size() - 1;
			mPhotoList.addAll(len, Arrays.asList(path));
			len = mPhotoList.size() - 1;
			mMaxImageNum = MAX_IMAGE_NUM - len;
			if (mMaxImageNum <= 0) {
				mPhotoList.remove(mPhotoList.size() - 1);
			}
			mPhotoGridLayout.setImagesData(mPhotoList);
		}
	}

	private void addEditListener() {
		// The send button is a plain text view placed in the title bar.
		TextView rightTv = new TextView(mBaseActivity);
		rightTv.setText(getString(R.string.send));
		rightTv.setGravity(Gravity.CENTER);
		rightTv.setTextColor(getResources().getColor(R.color.white));
		mTitleBar
				.setRightLayoutListener(rightTv, new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						upload();
					}
				});

	}

	private void upload() {
		// The checks run in order: network, then nickname, then text. A post with photos but no
		// text is refused.
		if (!NetUtils.isNetConnected(this)) {
			ToastUtils.showShortToast(this,getString(R.string.getnet_and_try));
			return;
		}
		if (TextUtils.isEmpty(LitePalHelper.getMobileNickName())) { // 当前昵称为空
			ToastUtils.showShort(getString(R.string.toast_issueactivity_nickname));
			Intent intent = new Intent(this, UpdateMobileNickNameActivity.class);
			startActivity(intent);
			return;
		}
		final String message = mTextEdit.getText().toString();
		if (TextUtils.isEmpty(message)) {
			ToastUtils.showShort(getString(R.string.toast_issueactivity_null));
		} else {
			final WaitDialog waitDialog = creatWaitDialog(getString(R.string.dialog_sending));
			waitDialog.show();
			// Photo processing and file writes run on this worker thread instead of the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams("http://server.example:8889/message/add.mo");
					// mobileId goes in the request body, while the message and name go in the
					// query string.
					params.addBodyParameter("mobileId",String.valueOf(LitePalHelper.getMobileId()));
					params.addQueryStringParameter("message",message);
					params.addQueryStringParameter("name", LitePalHelper.getMobileNickName());
					if (mPhotoList.size() > 0) {
						for (int i = 0; !stopThread && i < mPhotoList.size(); i++) {
							String path = mPhotoList.get(i);
							if (!"add".equals(path)) {
								// Each copy is named by its list index, for example index 2
								// becomes ".../2.jpg", so the names are distinct within one send.
								String topath = PathUtils.generatePhotoDir() + "/" + i
										+ ".jpg";
								// Only the file written to topath is uploaded. The returned bitmap
								// is not used again, so it is recycled.
								Bitmap bmp = BitmapUtils
										.getImageThumbnailAndSave(path,
												topath, 400);
								if (bmp != null) {
									if (!bmp.isRecycled()) {
										bmp.recycle();
									}
								}
								// Every photo is attached as another part under the same "imgs"
								// name.
								params.addBodyParameter("imgs", new File(topath));
							}
						}
					}
					//send message
					x.http().post(params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String s) {
							JSONObject json = null;
							try {
								json = new JSONObject(s);
								LogUtils.i("Issue-->" + json.toString());
								if (json != null) {
									// The response must be JSON with a boolean "success" and a
									// string "message". A missing key throws JSONException, which
									// is shown as a failed send. The dialog is still dismissed in
									// onFinished.
									boolean isSucess = json.getBoolean("success");
									String tip = json.getString("message");
									ToastUtils.showShortToast(IssueActivity.this, tip);
									if (isSucess) {
										// Success returns the result to the caller, then deletes
										// the files in the photo directory.
										close();
										if (mPhotoList.size() > 0) {
											FileUtils.delAllFile(PathUtils
													.generatePhotoDir());
										}
									} else {
										// On a false "success", the server's message is shown
										// first and then the generic failure toast.
										ToastUtils.showShortToast(IssueActivity.this,getString(R.string.toast_send_fail));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showShortToast(IssueActivity.this,getString(R.string.toast_send_fail));
							}
						}
						@Override
						public void onError(Throwable throwable, boolean b) {
							LogUtils.i("Issue -- > onError");
							throwable.printStackTrace();
							ToastUtils.showShortToast(IssueActivity.this,getString(R.string.toast_send_fail));
						}
						@Override
						public void onCancelled(Callback.CancelledException e) {
							LogUtils.i("Issue -- > onCancelled");
						}

						@Override
						public void onFinished() {
							LogUtils.i("Issue -- > onFinished");
							if (waitDialog != null) {
								waitDialog.dismiss();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Sets RESULT_OK with KEY_SEND_SUCCESS set to true, so the calling screen can tell that a post
	 * went out.
	 */
	private void close() {
		Intent intent = new Intent();
		intent.putExtra(IssueActivity.KEY_SEND_SUCCESS, true);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells a running upload loop to stop preparing further photos.
		stopThread = true;
	}

}
