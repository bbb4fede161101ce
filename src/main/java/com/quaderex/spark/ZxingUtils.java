/*
 * Decodes a barcode from one camera preview frame. buildLuminanceSource wraps the raw planar YUV
 * bytes as a luminance source covering the whole frame. decode binarizes that source and runs a
 * MultiFormatReader with a UTF-8 character set hint, returning the barcode text, or null when no
 * code is found.
 */
package com.quaderex.spark;

import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ZxingUtils {

    public static String decode(int preWidth,int preHeigth,byte[] data)
    {
        Map<DecodeHintType, Object> hints = new EnumMap(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET,"utf-8");
        PlanarYUVLuminanceSource source = buildLuminanceSource(data,preWidth,preHeigth);

        Result rawResult = null;
        if (source != null) {

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            MultiFormatReader multiFormatReader = null;
            try {
                multiFormatReader = new MultiFormatReader();
                multiFormatReader.setHints(hints);
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException ignored) {

            } finally {
                // Runs after both a successful read and a ReaderException, so the reader's state
                // is cleared either way. A failed read is swallowed and leaves rawResult null.
                multiFormatReader.reset();
            }
        }
        if (rawResult == null)
            return null;
        else
            return rawResult.getText();
    }

    public static PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height){
        // The crop rectangle is the full frame; for 640×480 it gives left 0, top 0, width 640 and
        // height 480. The final false means the image is not mirrored horizontally.
        Rect rect=new Rect(0,0,width,height);
        return new PlanarYUVLuminanceSource(data,width,height,rect.left,rect.top,rect.width(),rect.height(),false);
    }
}
