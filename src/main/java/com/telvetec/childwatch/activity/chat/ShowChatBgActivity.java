/*
 * Receives an image Uri, decodes it downsampled so its longest side is at most MAX_SIDE, and
 * previews it. OK writes that bitmap as a JPEG to chat_bg.jpg in the app's files directory, stores
 * the absolute path through ChatUtils and posts ChatBgSetEvent. Cancel, or an OK that succeeds,
 * closes the screen. The decoded bitmap stays in mBitmap from onCreate until the click.
 */
package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.ChatBgSetEvent;
import com.telvetec.childwatch.utils.ChatUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Preview of a photo (gallery or camera) as the chat background. OK copies it, scaled down, into
 * the app's storage and makes it the chat background; cancel just closes.
 */
public class ShowChatBgActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    private static final String EXTRA_URI = "uri";
    /** Longest side of the stored background. */
    private static final int MAX_SIDE = 1280;

    /**
     * Null when the Uri could not be opened or decoded. Saving then fails, and the screen stays
     * open with a failure toast.
     */
    private Bitmap mBitmap;

    public static void enterShowChatBgActivity(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ShowChatBgActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        // The caller finishes at once, and a gallery grant may go with it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.chat_bg_preview));
        backListener();
        View view = mInflater.inflate(R.layout.activity_show_chat_bg, null);
        addMainView(view);
        mBitmap = decodeScaled((Uri) getIntent().getParcelableExtra(EXTRA_URI));
        ((ImageView) view.findViewById(R.id.iv_chat_bg_preview)).setImageBitmap(mBitmap);
        view.findViewById(R.id.tv_chat_bg_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_bg_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_chat_bg_ok) {
            // The file name is fixed, so each new background overwrites the previous one.
            File file = new File(getFilesDir(), "chat_bg.jpg");
            if (!save(mBitmap, file)) {
                ToastUtils.showShortToast(mBaseActivity, R.string.text_failed);
                return;
            }
            ChatUtils.saveChatBg(mBaseActivity, file.getAbsolutePath());
            EventBus.getDefault().post(new ChatBgSetEvent());
        }
        finish();
    }

    /** The image, halved until its longest side is at most MAX_SIDE; null if it cannot be read. */
    private Bitmap decodeScaled(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the size into opts.outWidth and outHeight, without
            // allocating pixels. The stream cannot be rewound, so the Uri is opened again for the
            // real decode.
            opts.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // The sample size grows in powers of two. Example: for a 4000x3000 photo, 4000/1 and
            // 4000/2 are above 1280 but 4000/4 = 1000 is not, so inSampleSize 4 decodes about
            // 1000x750.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any exception, whether from opening, closing or decoding the stream, makes the
            // result null.
            return null;
        }
    }

    private static boolean save(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 85. The method returns true whenever writing and closing the stream
            // threw no exception.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
