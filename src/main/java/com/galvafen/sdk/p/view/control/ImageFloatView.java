/*
 * Draws an ImageView's drawable as a bitmap through a Paint whose alpha can change, showing either
 * the whole image or one half moved to the other side. The width and height given at construction
 * fix the source and target rectangles; setShowState picks which half, and onDraw paints that
 * region.
 */
package com.galvafen.sdk.p.view.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageFloatView extends ImageView {

    /**
     * Show states for setShowState; any value other than L or R acts like F.
     */
    public static final int L = 0;
    public static final int R = 1;
    public static final int F = 2;
    private int high;
    private int width;
    private Paint paint;
    private Rect src, dst;

    public ImageFloatView(Context context, int width, int high) {
        super(context);
        this.width = width;
        this.high = high;
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setAlpha(255);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        src = new Rect(0, 0, width, high);
        // dst shares the same Rect as src, so the full image is drawn unscaled.
        dst = src;
    }

    public void setFloatViewAlpha(Float alpha) {
        // alpha is expected from 0 to 1 and scaled to 0 to 255; 0.5 gives 127, as the int cast
        // drops the fraction of 127.5.
        paint.setAlpha((int) (alpha * 255));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The conversion runs on every draw, and a drawable that is not a BitmapDrawable is
        // rendered into a new bitmap each time.
        Bitmap bitmap = drawableToBitmap(getDrawable());
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    public void setShowState(int state) {
        if (state == L) {
            // The right half of the image is drawn into the left half; with width 100, source x 50
            // to 100 lands on x 0 to 50.
            src = new Rect(width / 2, 0, width, high);
            dst = new Rect(0, 0, width / 2, high);
        } else if (state == R) {
            src = new Rect(0, 0, width / 2, high);
            dst = new Rect(width / 2, 0, width, high);
        } else {
            src = new Rect(0, 0, width, high);
            dst = src;
        }
        postInvalidate();
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            // Such drawables are rendered at the constructor's size, not their own intrinsic size.
            bitmap = Bitmap.createBitmap(width, high, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
