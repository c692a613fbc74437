/*
 * A touch drawing surface: the stroke in progress lives in path, and each finished stroke is
 * painted into a fixed-size bitmap, so onDraw shows the kept strokes with the current one on top.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手書きエリア。指でなぞった線を残し、clearDraw で消す。
 */
public class DrawNoteView extends View {

    private final Bitmap bitmap;    //書き終えた線
    private final Canvas bitmapCanvas;
    private final Path path = new Path();    //書いている途中の線
    private final Paint paint = new Paint();

    public DrawNoteView(Context context, double width, double height) {
        super(context);
        // The doubles are truncated to whole pixels, and a size of 0 or below makes createBitmap
        // throw.
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so a second finger's pointer events match no case and
        // add nothing to the path.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // On lift the stroke is copied into the bitmap and the path is emptied, so the
                // stroke stays after the next one starts.
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events of the same touch are
        // delivered to this view.
        return true;
    }

    /**
     * 書いた線を全て消す
     */
    public void clearDraw() {
        path.reset();
        bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }
}
