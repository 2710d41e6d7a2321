/*
 * An image-loader displayer that crops the loaded bitmap to the largest circle centred on it. It
 * sets the result on the ImageView itself and also returns it.
 */
package com.bradabex.codebase.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Shows the loaded bitmap cut to a circle, centred on the bitmap.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels outside the bitmap, but the circle lies inside the bitmap,
        // so those pixels are never drawn.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Canvas canvas = new Canvas(output);
        // Shifts the canvas so the bitmap's centre lands at the output's centre. Example: a
        // 200x100 bitmap gives size 100 and an x shift of -50, so the circle at (100, 50) with
        // radius 50 fills 0..100 of the output.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        imageView.setImageBitmap(output);
        return output;
    }
}
