package com.telvetec.childwatch.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;

import com.telvetec.childwatch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding and saving.
 */
public class BitmapUtils {

    /**
     * Decodes a file, halving its size while it stays at least reqWidth wide. Null if it is no image.
     */
    public static Bitmap loadBitmapFromFile(String path, int reqWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (reqWidth > 0 && opts.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Writes the bitmap as a JPEG into dir, adds it to the gallery and tells the user where it is.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp, String dir) {
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        if (!saveJpeg(bmp, file, 100)) {
            ToastUtils.showShortToast(context, context.getString(R.string.image_save_fail));
            return;
        }
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, file.getName(), null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        ToastUtils.showShortToast(context, context.getString(R.string.image_saved));
    }

    /**
     * Scales the image at src so that its long side is at most maxPx and writes it as a JPEG to dst.
     * Returns the scaled bitmap, or null if src is no image or dst cannot be written.
     */
    public static Bitmap getImageThumbnailAndSave(String src, String dst, int maxPx) {
        Bitmap bmp = loadBitmapFromFile(src, maxPx);
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (Math.max(w, h) > maxPx) {
            float scale = (float) maxPx / Math.max(w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
            if (scaled != bmp) {
                bmp.recycle();
            }
            bmp = scaled;
        }
        return saveJpeg(bmp, new File(dst), 90) ? bmp : null;
    }

    private static boolean saveJpeg(Bitmap bmp, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtils.e("BitmapUtils", e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The largest circle of the bitmap, on a transparent square. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return round;
    }

    /** Writes the bitmap as a JPEG file (the avatar uploads send a file); false if it cannot. */
    public static boolean saveBitmpa2File(Bitmap bmp, File file) {
        return saveJpeg(bmp, file, 90);
    }
}
