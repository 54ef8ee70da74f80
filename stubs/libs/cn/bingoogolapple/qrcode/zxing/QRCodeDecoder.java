// Stand-in for the BGAQRCode picture decoder: decodes an image file with BitmapFactory and zxing core.
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeDecoder {

    private QRCodeDecoder() {
    }

    public static String syncDecodeQRCode(String picturePath) {
        try {
            // The picture is decoded at full size here, while the library's own version first
            // shrinks it, using an inSampleSize of the height divided by 400, so large photos take
            // much more memory.
            Bitmap bitmap = picturePath == null ? null : BitmapFactory.decodeFile(picturePath);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            MultiFormatReader reader = new MultiFormatReader();
            try {
                return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            } catch (NotFoundException e) {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
