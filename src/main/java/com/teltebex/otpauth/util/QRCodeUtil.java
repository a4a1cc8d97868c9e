/*
 * Encodes a string as a QR code with ZXing and paints it into an ARGB_8888 Bitmap of the requested
 * size, passing charset, error-correction level and margin as encode hints. The short overload
 * fixes UTF-8, level H, margin 0 and opaque black.
 */
package com.teltebex.otpauth.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        return createQRCodeBitmap(content, width, height, "UTF-8","H", "0", 0xFF000000, 0xFFFFFFFF);
    }

    public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set, String error_correction, String margin,
                                            int color_black, int color_white) {
        // Null or empty content, or a negative size, returns null at once. Each hint is added only
        // when its string is non-empty; otherwise ZXing's default applies.
        if(content==null || content.isEmpty() || width < 0 || height < 0){
            return null;
        }
        try {

            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            if (character_set!=null && !character_set.isEmpty()) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }

            if (error_correction!=null && !error_correction.isEmpty()) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }

            if (margin!=null && !margin.isEmpty()) {
                hst.put(EncodeHintType.MARGIN, margin);
            }


            QRCodeWriter writer = new QRCodeWriter();
            // QRCodeWriter scales the code up to at least width by height, so every (x, y) read
            // below lies inside the matrix.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hst);

            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = color_black;
                    } else {
                        // Light modules are left as 0, a fully transparent pixel, so whatever lies
                        // beneath the bitmap shows through.
                        pixels[y * width + x] = 0;
                    }
                }
            }

            //size
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            LogUtil.e("Produce QRCode" + e.getMessage());
            return null;
        }
    }
}
