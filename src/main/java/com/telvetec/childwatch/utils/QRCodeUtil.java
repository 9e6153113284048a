package com.telvetec.childwatch.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telvetec.childwatch.base.BaseApplication;
import com.telvetec.childwatch.litepal.LitePalHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The current watch's QR code (zxing core): drawn with a logo in the middle and kept as a PNG file,
 * which is shown again while offline.
 */
public class QRCodeUtil {

    /** The PNG of the current watch's QR code (one file per watch). */
    public static String getQrCodeFilePath() {
        File dir = new File(BaseApplication.getContext().getFilesDir(), "qrcode");
        dir.mkdirs();
        return new File(dir, "qrcode_" + LitePalHelper.getCurWatchId() + ".png").getPath();
    }

    /**
     * Draws content as a QR code of widthPix x heightPix (high error correction, so that the logo,
     * a fifth of the width, does not hide it) and writes it as a PNG to filePath.
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        if (content == null || content.length() == 0) {
            return false;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                bitmap = addLogo(bitmap, logoBm);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException | IOException e) {
            LogUtils.e("QRCodeUtil", e.toString());
            return false;
        }
    }

    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        int w = src.getWidth();
        int h = src.getHeight();
        float scale = w / 5f / logo.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.scale(scale, scale, w / 2f, h / 2f);
        canvas.drawBitmap(logo, (w - logo.getWidth()) / 2f, (h - logo.getHeight()) / 2f, null);
        return bitmap;
    }
}
