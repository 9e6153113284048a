/*
 * Lets the user view and edit the profile of one bound watch: nickname, gender, age, height and
 * weight, with the SIM number shown read-only. It also switches between watches through an avatar
 * strip, sets the watch volume, sends a close-watch command, and replaces the avatar through
 * camera or gallery, then crop, then an HTTP upload. Every action targets the watch in
 * curSelectWatchId. Before the screen switches watches or goes back, checkHasChange compares the
 * form with the stored LitePal record. Profile and volume changes go out through MobileClient, and
 * their outcomes arrive later as events in onEventMainThread.
 */
package com.telvetec.childwatch.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.VolumeEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.MyHoriScrollView;
import com.telvetec.childwatch.view.MyPop;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressWarnings({ "deprecation", "unused" })
public class WatchSetActivity extends ScrollerBaseUIActivity implements OnClickListener{

	private EditText nickName;
	private TextView sexMan;
	private TextView sexWomen;
	private EditText age;
	private EditText height;
	private EditText weight;
	private TextView simNumber;

	private MyHoriScrollView avatarList;
	private List<Watch> watches;
	private MyPop menuWindow;
	private View view;

	// Request codes that route each returned result in onActivityResult: camera capture, gallery
	// pick and crop.
	private static final int CAMERA_WITH_DATA = 50;
	private static final int PHOTO_PICKED_WITH_DATA = 60;
	private static final int CUT_PHOTO = 70;

	// Holds both the camera's temporary file and the saved crop result; itemsOnClick creates it on
	// demand before either photo source is launched.
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/dotOrderImage");
	// Set only when the camera is chosen. onActivityResult later crops tempuri, because the camera
	// writes its image to that file rather than returning it in the result Intent.
	File tempFile;
	private String temppath;
	private Uri tempuri;
	File finalfile;

	// Id of the watch whose data the form shows; it stays 0 until onCreate loads it from
	// LitePalHelper. Submit, volume, close, avatar upload and change detection all read it.
	private long curSelectWatchId = 0;

	// Once true, onBackPressed skips the unsaved-change check; it is set after a successful save
	// or when the user discards changes.
	private boolean exit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: initView must find the widgets before setDafultData writes into
		// them, and the selected id must be set before initAvatar calls refresh with it.
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle(getString(R.string.watchset));
		backListener();
		view = mInflater.inflate(R.layout.activity_watchset, null);
		addMainView(view);
		initView(view);
		setCurSelectWatchId(LitePalHelper.getCurWatchId());
		setDafultData();
	}

	private void initView(View view) {
		view.findViewById(R.id.iv_goleft).setOnClickListener(WatchSetActivity.this);
		view.findViewById(R.id.iv_goright).setOnClickListener(WatchSetActivity.this);
		view.findViewById(R.id.btn_submit).setOnClickListener(WatchSetActivity.this);
		view.findViewById(R.id.bt_adjust_volume).setOnClickListener(WatchSetActivity.this);
		view.findViewById(R.id.bt_close_watch).setOnClickListener(WatchSetActivity.this);
		sexMan = (TextView) view.findViewById(R.id.tv_man);
		sexMan.setOnClickListener(this);
		sexWomen = (TextView) view.findViewById(R.id.tv_women);
		sexWomen.setOnClickListener(this);
		nickName = (EditText) view.findViewById(R.id.watch_nickname);
		age = (EditText) view.findViewById(R.id.et_age);
		height = (EditText) view.findViewById(R.id.et_height);
		weight = (EditText) view.findViewById(R.id.et_weight);
		simNumber = (TextView) view.findViewById(R.id.tv_simnumber);

		avatarList = (MyHoriScrollView) findViewById(R.id.avatar_list);
	}

	private void setDafultData() {
		// watches is still null at this point, so getWatches loads the list from LitePal, and the
		// result is cached in the field here.
		watches = getWatches();
		initAvatar(watches);
		// If no logged-in watch is found, the fields keep their layout defaults.
		Watch watch = LitePalHelper.getCurLoginWatch();
		if (watch != null)
			setData(watch);
	}

	private void setData(Watch watch) {
		nickName.setText(watch.getNickName().equals("") ? "" : watch.getNickName());
		// Gender is coded as 1 for male and 2 for female; any other value leaves both choices
		// unselected. submit and checkHasChange use the same coding.
		sexMan.setSelected(watch.getGender() == 1);
		sexWomen.setSelected(watch.getGender() == 2);
		// Numbers are shown as decimal text, so a stored 0 appears as "0". A SIM number of 0 is
		// shown as "--" instead.
		age.setText(watch.getAge() == 0 ? "0" : (watch.getAge() + ""));
		height.setText(watch.getHeight() == 0 ? "0" : (watch.getHeight() + ""));
		weight.setText(watch.getWeight() == 0 ? "0" : (watch.getWeight() + ""));
		simNumber.setText(watch.getNumber() == 0 ? "--" : String.valueOf(watch.getNumber()));
	}

	// The strip is sized from the list and positioned on the selected watch by refresh. The
	// update-avatar tap opens the photo popup. Switch taps on riv_avatar1 and riv_avatar3 map to
	// child indexes 0 and 2.
	private void initAvatar(List<Watch> watches) {
		avatarList.setChild(watches.size());
		avatarList.setWatches(watches);
		avatarList.setUpdateAvatarClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});
		avatarList.setSwitchClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.riv_avatar1:
					avatarClickListener(0);
					break;
				case R.id.riv_avatar3:
					avatarClickListener(2);
					break;
				}
			}
		});
		avatarList.refresh(getCurSelectWatchId());
	}

	// If the form differs from the stored record, this shows the unsaved-change dialog instead of
	// switching. Otherwise it reads the Watch stored as the child's tag, makes it the selection,
	// and refreshes both the strip and the form.
	private void avatarClickListener(int childIndex) {
		if (checkHasChange()) {
			showHasChangeDialog();
		} else {
			Watch watch = (Watch) avatarList.getChildAt(childIndex).getTag();
			setCurSelectWatchId(watch.getWatchId());
			avatarList.refresh(watch.getWatchId());
			setData(watch);
		}
	}

	// Returns the cached list when there is one; otherwise it reads from LitePal without storing
	// the result.
	public List<Watch> getWatches() {
		return watches == null ? LitePalHelper.findWatchs() : watches;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		// With more than two watches, left selects child 0 and right selects child 2. With exactly
		// two, both arrows select child 2. With one watch or none, nothing happens.
		case R.id.iv_goleft:
			if (getWatches().size() > 2) {
				avatarClickListener(0);
			} else if (getWatches().size() == 2) {
				avatarClickListener(2);
			}
			break;
		case R.id.iv_goright:
			if (getWatches().size() >= 2) {
				avatarClickListener(2);
			}
			break;
		// Each tap flips the tapped option and sets the other option to the opposite state. After
		// any tap, exactly one gender is selected: for example, tapping an already selected "man"
		// selects "women".
		case R.id.tv_man:
			v.setSelected(!v.isSelected());
			sexWomen.setSelected(v.isSelected() ? false : true);
			break;
		case R.id.tv_women:
			v.setSelected(!v.isSelected());
			sexMan.setSelected(v.isSelected() ? false : true);
			break;
		case R.id.bt_adjust_volume:
			adjustVolume();
			break;
		case R.id.bt_close_watch:
			closeWatch();
			break;
		}
	}

	private void adjustVolume() {
		// The record is read fresh by id; if none is found, no dialog opens.
		final Watch watch = LitePalHelper.findWatchById(curSelectWatchId);
		if (watch != null) {
			CommonDialog commonDialog = new CommonDialog(mBaseActivity);
			View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_adjustvolume_dialog,
					null);
			commonDialog.setTitle(getString(R.string.watchset_adjustwatchvolume));
			commonDialog.setContent(view);
			SeekBar volume = (SeekBar) view.findViewById(R.id.volume);
			final TextView tv_volume = (TextView) view.findViewById(R.id.tv_volume);
			// The bar starts at the stored volume. Level 0 is labelled silent, 7 is labelled
			// maximum, and other levels show their number. The label's tag keeps the latest level
			// as an Integer so the OK handler can read it.
			volume.setProgress(watch.getVolume());
			tv_volume.setText(watch.getVolume() == 0 ? getString(R.string.watchset_silent) : watch
					.getVolume() == 7 ? getString(R.string.watchset_maxvolume) : (watch.getVolume() + ""));
			tv_volume.setTag(watch.getVolume());
			volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					LogUtils.i("onProgressChanged" + progress);
					tv_volume.setText(progress == 0 ? getString(R.string.watchset_silent) : progress == 7 ? getString(R.string.watchset_maxvolume) : (progress + ""));
					tv_volume.setTag(progress);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					LogUtils.i("onStartTrackingTouch");
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					LogUtils.i("onStopTrackingTouch");
				}
			});
			commonDialog.setPositiveButton(R.string.btn_txt_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int volume = (Integer) tv_volume.getTag();
					// If the level is unchanged, a success toast is shown without any network
					// call. Otherwise the new level is sent with a wait dialog, which the
					// VolumeEvent branch of onEventMainThread hides.
					if(volume == watch.getVolume()){
						ToastUtils.showShortToast(mBaseActivity, R.string.text_sucess);
					}else{
						SmartWatch.Protocols protocols = ProtocolHelper.setWatchVolume(curSelectWatchId, volume);
						MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
						
					}
					dialog.dismiss();
				}
			});
			commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			commonDialog.setCancelable(true);
			commonDialog.show();
		}
	}

	private void closeWatch() {
		CommonDialog commonDialog = new CommonDialog(mBaseActivity);
		commonDialog.setTitle(R.string.alert);
		commonDialog.setMessage(getString(R.string.watchset_closewatch));
		commonDialog.setPositiveButton(R.string.btn_txt_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The command is sent without a wait dialog, and the "sent" toast appears at once;
				// this screen handles no reply.
				SmartWatch.Protocols protocols = ProtocolHelper.closeWatch(curSelectWatchId);
				MobileClient.send(protocols, mBaseActivity, null);
				ToastUtils.showShortToast(mBaseActivity, getString(R.string.watchset_closewatch_hassend));
				dialog.dismiss();
			}
		});
		commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		commonDialog.setCancelable(true);
		commonDialog.show();
	}

	private void submit() {
		// Starts from the logged-in watch and replaces it with any list entry whose id matches the
		// selection; if several match, the last one wins. Fields the form does not edit (number,
		// location, battery, grade, avatar) are copied from that Watch, so the packet carries the
		// whole record.
		Watch watch = LitePalHelper.getCurLoginWatch();
		List<Watch> watches = getWatches();
		for (Watch w : watches) {
			if (w.getWatchId() == getCurSelectWatchId()) {
				watch = w;
			}
		}
		if (watch != null) {
			long watchId = watch.getWatchId();
			String nickname = nickName.getText().toString().trim();
			long number = watch.getNumber();
			int locationType = watch.getLocationType();
			double lon = watch.getLon();
			double lat = watch.getLat();
			int battery = watch.getBattery();
			// A blank field counts as 0. Any other text is passed straight to Integer.parseInt.
			int age_ = Integer.parseInt(age.getText().toString().trim().equals("") ? "0" : age.getText().toString().trim());
			int grade = watch.getGrade();
			String avatar = watch.getAvatar();
			// man maps to 1, women to 2, and neither to 0.
			int gender = sexMan.isSelected() ? 1 : sexWomen.isSelected() ? 2
					: 0;
			int height_ = Integer.parseInt(height.getText().toString().trim().equals("") ? "0" : 
					height.getText().toString().trim());
			int weight_ = Integer.parseInt(weight.getText().toString().trim().equals("") ? "0" : 
					weight.getText().toString().trim());
			SmartWatch.Protocols protocol = ProtocolHelper.initUpWatchInfo(watchId, nickname, number, locationType, 
					lon, lat, battery, age_, grade, avatar, gender, height_, weight_);
			// The outcome returns as a WatchEvent, which hides this wait dialog.
			MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
		} else {
			// Reached only when there is no logged-in watch and no list entry matches.
			throw new RuntimeException("没有登录任何手表");
		}
	}

	@Override
	public void onEventMainThread(Object object) {
		// Every WatchEvent hides the wait dialog and refreshes the strip. A successful non-unbind
		// event sets exit and goes back, which bypasses the change check. A failed non-unbind
		// event shows a failure toast. Unbind events get neither toast.
		if(object instanceof WatchEvent){
			hideWaitDialog();
			WatchEvent watchEvent = (WatchEvent) object;
			avatarList.refresh(curSelectWatchId);
			if (watchEvent.isSucceed() && !watchEvent.isUnbind()) {
				ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_sucess));
				exit = true;
				onBackPressed();
			}else if(!watchEvent.isSucceed() && !watchEvent.isUnbind()){
				ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_failed));
			}
		}else if(object instanceof VolumeEvent){
			hideWaitDialog();
			ToastUtils.showShortToast(mBaseActivity, getString(R.string.text_sucess));
		}
		
	}

	private void showPop() {
		// The popup is anchored bottom-centre on R.id.main inside the inflated view, and its
		// buttons are handled by itemsOnClick.
		menuWindow = new MyPop(mBaseActivity, itemsOnClick);
		menuWindow.showAtLocation((View) view.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			Intent intent = new Intent();
			if (!PHOTO_DIR.exists())
				PHOTO_DIR.mkdirs();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// The image is saved to a new timestamped file in PHOTO_DIR, passed to the camera
				// as EXTRA_OUTPUT.
				intent.setAction("android.media.action.IMAGE_CAPTURE");
				tempFile = new File(PHOTO_DIR, getPhotoFileName());
				temppath = tempFile.getAbsolutePath();
				tempuri = Uri.fromFile(tempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
				startActivityForResult(intent, CAMERA_WITH_DATA);
				break;
			case R.id.btn_pick_photo:
				// The gallery returns the chosen image's Uri in the result Intent's data.
				intent.setAction(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				break;
			default:
				break;
			}
		}
	};

	// The name is the literal IMG, an underscore, yyyyMMdd, an underscore, HHmmss, then ".jpg"; it
	// changes only once per second.
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss",
				Locale.CHINESE);
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// Any result code other than RESULT_CANCELED goes on to crop.
			if (resultCode != RESULT_CANCELED) {
				startPhotoZoom(tempuri);
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			// Cropping starts only when the gallery returned a Uri.
			if (data != null && data.getData() != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case CUT_PHOTO:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	// Asks for a square 1:1 crop scaled to 200 by 200 pixels. Because return-data is true, the
	// bitmap comes back in the result extras under "data", which setPicToView reads.
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO);
	}

	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			// The cropped bitmap gets its own timestamped file and is then uploaded.
			finalfile = new File(PHOTO_DIR, getPhotoFileName());
			BitmapUtils.saveBitmpa2File(photo, finalfile);
			upAvatar(finalfile);
		}
	}

	// When offline, it shows an error toast and sends nothing. Otherwise it posts the watch id and
	// file as a multipart body. On success it shows the server's "message" field and sends a
	// WATCH_AVATAR_CHANGED command; a reply that fails JSON parsing is only printed. onFinished
	// hides the wait dialog whatever the outcome.
	private void upAvatar(File avatarFile) {
		if (!NetUtils.isNetConnected(mBaseActivity)) {
			ToastUtils.showShortToast(mBaseActivity, getString(R.string.error_code_10_));
		} else {
			showWaitDialog(R.string.updating_avatar);
			RequestParams params = new RequestParams("http://api.example:8889/watch/uploadAvatar.mo");
			params.addBodyParameter("id", getCurSelectWatchId() + "");
			params.addBodyParameter("avatar", avatarFile);
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						ToastUtils.showShortToast(mBaseActivity, jsonObject.get("message").toString());
						SmartWatch.Protocols protocol = ProtocolHelper.initCommonData(SmartWatch.Command.WATCH_AVATAR_CHANGED_VALUE);
						MobileClient.send(protocol, mBaseActivity, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtils.i("onError:" + ex.toString());
					ToastUtils.showShortToast(mBaseActivity, R.string.feedback_failed);
				}

				@Override
				public void onCancelled(CancelledException cex) {
					LogUtils.i("onCancelled:" + cex.toString());
					ToastUtils.showShortToast(mBaseActivity, R.string.feedback_failed);
				}

				@Override
				public void onFinished() {
					hideWaitDialog();
				}
			});
		}
	}

	public long getCurSelectWatchId() {
		return curSelectWatchId;
	}

	public void setCurSelectWatchId(long curSelectWatchId) {
		this.curSelectWatchId = curSelectWatchId;
	}

	@Override
	public void onBackPressed() {
		// Leaving is stopped only when the form differs from the stored record and exit is still
		// false.
		if (checkHasChange() && !exit) {
			showHasChangeDialog();
		} else {
			super.onBackPressed();
		}
	}

	private boolean checkHasChange() {
		// Compares the trimmed form values with the LitePal record for the selected id. If there
		// is no record, or its nickname is null, it reports no change. Numbers are compared after
		// parsing, so a stored age of 8 and a field reading "08" count as equal.
		Watch initWatch = LitePalHelper.findWatchById(curSelectWatchId);
		String nickname = nickName.getText().toString().trim();
		int gender = sexMan.isSelected() ? 1 : sexWomen.isSelected() ? 2 : 0;
		int age_ = Integer.parseInt(age.getText().toString().trim().equals("") ? "0" : age.getText().toString().trim());
		int height_ = Integer.parseInt(height.getText().toString().trim().equals("") ? "0" : 
			height.getText().toString().trim());
		int weight_ = Integer.parseInt(weight.getText().toString().trim().equals("") ? "0" : 
			weight.getText().toString().trim());
		
		String initName = null;
		if (initWatch != null) {
			initName = initWatch.getNickName();
		}
		boolean editShow = false;
		if (initName != null) {
			editShow = !(initName.equals(nickname) && gender == initWatch.getGender()
					&& age_ == initWatch.getAge() && height_ == initWatch.getHeight()
					&& weight_ == initWatch.getWeight());
		}
		return editShow;
	}

	// Submit calls submit, and a later success event sets exit. Cancel sets exit and calls
	// onBackPressed, so it closes the screen even when the dialog came from switching watches.
	private void showHasChangeDialog(){
		CommonDialog commonDialog = new CommonDialog(mBaseActivity);
		commonDialog.setTitle(R.string.prompt);
		commonDialog.setMessage(getString(R.string.watchset_datahaschange));
		commonDialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submit();
				dialog.dismiss();
			}
		});
		commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exit = true;
				onBackPressed();
				dialog.dismiss();
			}
		});
		commonDialog.setCancelable(true);
		commonDialog.show();
	}
}
