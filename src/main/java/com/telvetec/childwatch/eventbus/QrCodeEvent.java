package com.telvetec.childwatch.eventbus;

/**
 * Reply to "watch QR code" (52): the text a phone scans to bind the watch ("" on failure).
 */
public class QrCodeEvent extends ResultEvent {

    private String qrCode;

    public QrCodeEvent(boolean succeed, String msg, String qrCode) {
        super(succeed, msg);
        this.qrCode = qrCode;
    }

    public String getQrCode() {
        return qrCode;
    }
}
