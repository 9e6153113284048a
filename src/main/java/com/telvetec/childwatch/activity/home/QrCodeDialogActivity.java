/*
 * Shows, in a dialog-styled layout, the QR code bitmap decoded from the path QRCodeUtil reports.
 * If that file is missing or unreadable, decodeFile returns null and the image view stays empty.
 */
package com.telvetec.childwatch.activity.home;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.QRCodeUtil;

/**
 * A dialog showing the current watch's QR code image, as QRCodeUtil saved it.
 */
public class QrCodeDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_dialog);
        ((ImageView) findViewById(R.id.iv_qr_code))
                .setImageBitmap(BitmapFactory.decodeFile(QRCodeUtil.getQrCodeFilePath()));
    }
}
