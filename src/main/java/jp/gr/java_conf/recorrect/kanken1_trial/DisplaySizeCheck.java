package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Reads the size of the screen, which the screens use to scale their text.
 */
public class DisplaySizeCheck {

    /**
     * 画面の対角線の長さ(インチ)を取得する
     *
     * @param activity 画面のアクティビティ
     * @return 対角線のインチ数
     */
    public static double getDisplayInch(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        double widthInch = metrics.widthPixels / metrics.xdpi;
        double heightInch = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(widthInch * widthInch + heightInch * heightInch);
    }

    /**
     * 画面の幅と高さ(ピクセル)を取得する
     *
     * @param activity 画面のアクティビティ
     * @return x に幅、y に高さ
     */
    public static Point getDisplayPixel(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }
}
