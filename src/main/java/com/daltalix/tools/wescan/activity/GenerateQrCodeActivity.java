/*
 * Encodes typed text as a QR code. generate asks ZXing for a bit matrix, copies it pixel by pixel
 * into an ARGB bitmap and shows that in image. The previous button closes the screen, and the
 * banner loads when the screen is created.
 */
package com.daltalix.tools.wescan.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.util.CommonUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the typed text into a QR code image.
 */
public class GenerateQrCodeActivity extends BaseActivity {
    EditText input;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generate);

        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.generate).setOnClickListener(this);
        input = findViewById(R.id.input);
        image = findViewById(R.id.image);

        // Assigning the inherited field lets BaseActivity reload this banner on resume.
        bannerAdView = findViewById(R.id.smt_ad);
        bannerAdView.loadAd();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.previous:
                finish();
                break;
            case R.id.generate:
                generate(input.getText().toString());
                break;
        }
    }

    /**
     * Shows the text's QR code; an empty text only toasts.
     */
    private final void generate(String text) {
        // Null or empty text only toasts and leaves any earlier image in place.
        if (TextUtils.isEmpty(text)) {
            CommonUtils.showToast(R.string.input_empty);
            return;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 keeps non-ASCII text intact. Margin 1 leaves a one-module quiet zone, narrower
            // than ZXing's default.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // ZXing scales the code up to fill the requested 400 by 400, so width and height below
            // are pixel counts, not module counts.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: pixel (x, y) sits at y * width + x. For example, (3, 2) in
                    // a 400-wide matrix is index 803.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Stride equals width because the pixels array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            image.setImageBitmap(bitmap);
        } catch (Exception e) {
            // Too much text for a code.
            e.printStackTrace();
        }
    }
}
