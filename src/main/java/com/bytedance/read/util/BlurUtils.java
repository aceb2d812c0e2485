package com.bytedance.read.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;

import com.bytedance.read.base.log.Logger2;

import java.io.ByteArrayOutputStream;

public class BlurUtils {

    private static RenderScript renderScript;

    /**
     * The source is recycled unless it is itself returned, so callers must not draw or reuse it
     * afterwards except as the returned bitmap. Blurring a scaled
     * copy cuts the work: scale 0.5 turns 1080*1920 into 540*960. Both scaled sides must be at
     * least one pixel, and radius must lie in (0, 25], the range ScriptIntrinsicBlur accepts.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, float scale) {
        long time = System.currentTimeMillis();
        Logger2.debug("origin size:" + source.getWidth() + "*" + source.getHeight());
        // 缩小尺寸
        Bitmap blurred = Bitmap.createScaledBitmap(source,
                Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale), false);
        // Created once and kept in a static field, so later calls reuse the instance built from
        // the first context passed.
        if (renderScript == null) {
            renderScript = RenderScript.create(context);
        }
        Logger2.debug("scale size:" + blurred.getWidth() + "*" + blurred.getHeight());
        // Create an Intrinsic Blur Script using the Renderscript
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, blurred);
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(tmpIn);
        // Set the blur radius
        theIntrinsic.setRadius(radius);
        // Start the ScriptIntrinisicBlur
        theIntrinsic.forEach(tmpOut);
        // Copy the output to the blurred bitmap
        tmpOut.copyTo(blurred);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();

        // 回收原来的bitmap
        if (blurred != source) {
            source.recycle();
        }

        Logger2.debug("blur total time: %1s ms", System.currentTimeMillis() - time);
        return blurred;
    }

    @NonNull
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] pngBytes = outputStream.toByteArray();

        try {
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pngBytes;
    }
}
