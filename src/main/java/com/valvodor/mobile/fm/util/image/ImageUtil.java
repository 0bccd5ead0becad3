/*
 * Builds cover images with a fading mirror below them.
 */
package com.valvodor.mobile.fm.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * 图片处理.
 */
public class ImageUtil {

    /**
     * 封面加倒影: 原图下方接上其下半部分的镜像, 镜像由上往下渐隐.
     */
    public static Bitmap createReflectedImage(Bitmap _src) {
        int width = _src.getWidth();
        int height = _src.getHeight();
        // Integer division: a 200×101 cover reflects its lowest 50 rows, taken from row 51 down.
        int reflectionHeight = height / 2;

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        // The -1 vertical scale flips the strip, so the cover's bottom row becomes the
        // reflection's top row.
        Bitmap reflection = Bitmap.createBitmap(_src, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

        // Example: a 200×100 cover gives a 200×150 result, with the reflection in rows 100 to 149.
        Bitmap result = Bitmap.createBitmap(width, height + reflectionHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(_src, 0, 0, null);
        canvas.drawBitmap(reflection, 0, height, null);

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, height, 0, height + reflectionHeight, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps what is already drawn, scaled by the gradient's alpha, which runs from 0x70
        // at the top edge to 0 at the bottom. The rect starts at height, so the cover itself is
        // untouched.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, height + reflectionHeight, paint);
        // The strip has been copied into result, so it can be freed now; _src is left to the
        // caller.
        reflection.recycle();
        return result;
    }
}
