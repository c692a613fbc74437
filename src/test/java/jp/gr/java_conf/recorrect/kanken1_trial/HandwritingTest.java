/*
 * Draws a stroke on a round's handwriting view with real rendering, then reads a pixel back before
 * and after the clear button.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.click;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.firstRound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The round's handwriting area: a finger's strokes stay on it, and the clear button wipes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingTest {

    @Test
    public void strokesStayUntilCleared() throws Exception {
        QuestionDisplayActivity round = firstRound();
        click(round, "手書き");
        ViewGroup area = round.findViewById(R.id.program_view);
        // The handwriting button adds the note view as the last child of the program area.
        View note = area.getChildAt(area.getChildCount() - 1);

        long now = SystemClock.uptimeMillis();
        // One stroke from (10, 50) through (100, 50) to (200, 50) crosses (150, 50), so that pixel
        // must then be painted.
        note.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 50, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 50, 0));
        assertNotEquals(Color.TRANSPARENT, pixel(note, 150, 50));

        click(round, "消去");
        assertEquals(Color.TRANSPARENT, pixel(note, 150, 50));
    }

    private static int pixel(View view, int x, int y) {
        // The 320 by 470 bitmap must contain the sampled point or getPixel throws; NATIVE graphics
        // mode makes draw really paint into it.
        Bitmap shown = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }
}
