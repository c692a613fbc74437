/*
 * Shows the text for the current program day and the next genre to study, and can lay a calendar
 * over the screen. onCreate reads the day index and the order number from the shared preferences.
 * It asks a DBAdapter opened with "program" for that day's order count and genre, shows them, and
 * writes both back under KEY_ORDERCOUNT and KEY_PROGRAM_GENRE before NEXT opens
 * QuestionDisplayActivity. When the CALENDAR extra is true, the calendar is added as an overlay
 * window through WindowManager. disp_calendar records whether it is attached, so taps, Home and
 * onStop remove it only once, and the static startTime keeps close actions at least CLICK_DELAY
 * apart.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgramDescriptionActivity extends Activity {

    /**
     * カレンダーを表示しているか否か
     */
    private boolean disp_calendar = false;

    /**
     * カレンダーを表示するためのオーバレイレイアウトクラス
     */
    private WindowManager windowManager;
    /**
     * カレンダーレイアウト
     */
    private View calendar_view;
    /**
     * 画面の対角線インチ（プログラムの問題文文字のサイズに利用）
     */
    private double inch;

    // カレンダーを閉じる操作の連続実行を防ぐ間隔
    private static final long CLICK_DELAY = 1000;
    /**
     * Static, so every instance shares it. It is set at the end of onCreate, so taps in the first
     * second are ignored: with the calendar opened at t=0, a tap at 600 ms does nothing and one at
     * 1200 ms closes it.
     */
    private static long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programdescription); //画面部品をセット

        // 画面の対角線インチを取得
        inch = DisplaySizeCheck.getDisplayInch(this);

        //プログラム用シェアードプリファレンスのオブジェクトを取得。
        SharedPreferences pref = getSharedPreferences(MainActivity.PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = pref.edit();
        String days;
        String nextGenre;
        int orderCount;

        // DBを利用して、ジャンルを取得
        DBAdapter dbAdapter = new DBAdapter(this, "program");
        dbAdapter.open();
        // KEY_DAYS is zero-based, and days holds that day index as text.
        days = Integer.toString(pref.getInt(MainActivity.KEY_DAYS, 0));
        // nextGenre first holds the order number as text and is then replaced by the genre name
        // the database returns for that day and order.
        nextGenre = Integer.toString(pref.getInt(MainActivity.KEY_ORDERNUM, 0));
        orderCount = dbAdapter.getOrderCount(days);
        nextGenre = dbAdapter.getGenre(days, nextGenre);
        dbAdapter.close();
        // テキストをセット
        Resources resources = getResources();
        String day;
        int day_id;

        //日数の取得
        day = "day_" + Integer.toString(Integer.parseInt(days) + 1);

        day_id = resources.getIdentifier(day, "string", getPackageName());

        TextView text = findViewById(R.id.programDiscription_discription);
        text.setText(resources.getString(day_id));
        // Sizes follow the screen diagonal and are truncated to whole dip: on a 5-inch screen, 3.5
        // gives 17 and 6 gives 30.
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 3.5));
        text.setTextColor(Color.BLACK);
        //「次に行うジャンルは、」の部分
        text = findViewById(R.id.programDiscription_nextprogram);
        text.setText(nextGenre);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 6));
        text.setTextColor(Color.BLACK);

        //問題の順番数と次に行うジャンルをプリファレンスに記録。
        mEditor.putInt(MainActivity.KEY_ORDERCOUNT, orderCount);
        mEditor.putString(MainActivity.KEY_PROGRAM_GENRE, nextGenre);
        mEditor.apply();

        // カレンダを表示するかどうかのIntentを取得
        boolean calendar = getIntent().getBooleanExtra("CALENDAR", false);

        // カレンダを表示
        if (calendar) {
            disp_calendar = true;

            LayoutInflater layoutInflater = LayoutInflater.from(this);

            // Overlay windows use TYPE_APPLICATION_OVERLAY from Android O on and TYPE_SYSTEM_ALERT
            // before it; either type needs the overlay permission that MainActivity asks for.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);

            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            // オーバレイレイアウトを表示
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            calendar_view = layoutInflater.inflate(R.layout.calendar, null);
            // Returns true for every touch, so the overlay takes the whole gesture; only ACTION_UP
            // can close it, and only once CLICK_DELAY has passed since startTime.
            calendar_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
                            startTime = System.currentTimeMillis();
                            // The flag guards removeView, which throws if the view is no longer
                            // attached; the Home and onStop paths clear the same flag.
                            if (disp_calendar) {
                                windowManager.removeView(calendar_view);
                                disp_calendar = false;
                            }
                        }
                    }
                    return true;
                }
            });
            // From here the calendar lives in its own window rather than this activity's, so it
            // stays on screen until removeView is called.
            windowManager.addView(calendar_view, layoutParams);

            // 経過日数分のチェック
            for (int i = 0; i < Integer.parseInt(days); i++){
                int calId = resources.getIdentifier("cal_" + (i+1) + "_flag", "id", getPackageName());
                ImageView imageView = calendar_view.findViewById(calId);
                imageView.setImageResource(R.mipmap.cal_check);
            }
            // クリックしたらカレンダーが閉じるようにする
            for (int i = 0; i < 30; i++){
               int calId = resources.getIdentifier("cal_" + (i+1), "id", getPackageName());
                ImageButton imageButton = calendar_view.findViewById(calId);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
                            startTime = System.currentTimeMillis();
                            if (disp_calendar) {
                                windowManager.removeView(calendar_view);
                                    disp_calendar = false;
                            }
                        }
                    }
                });
            }
            // 本日のチェック
            int todayId = resources.getIdentifier("cal_" + (Integer.parseInt(days) +1) + "_flag", "id", getPackageName());
            ImageView imageView = calendar_view.findViewById(todayId);
            imageView.setImageResource(R.mipmap.cal_today);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalemotion);
            // CycleInterpolator : valueで指定された回数分、始めの位置に戻りながらアニメーションを行う
            animation.setInterpolator(new CycleInterpolator(-1));
            imageView.startAnimation(animation);
        }
        // Runs whether or not the calendar was shown, so the delay window always starts at the end
        // of setup.
        startTime = System.currentTimeMillis();
    }

    /**
     * NEXTボタン(ジャンル開始ボタン)
     * QuestionDisplayへ遷移。
     */
    public void onClickNextButton(View view) {
        Intent intent = new Intent(this, QuestionDisplayActivity.class);
        intent.putExtra("FROM", "program");
        startActivity(intent);
        // finish takes this screen off the back stack once the question screen has been started.
        finish();
    }

    /**
     * RETURNボタン
     * この画面を閉じる。
     */
    public void onClickReturnButton(View view) {
        finish();
    }

    /**
     * back button deactivation.
     * 戻るボタンの挙動を無効にする
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // Homeボタン押下時の処理
    @Override
    public void onUserLeaveHint() {
        // Resetting startTime blocks close actions for CLICK_DELAY. The overlay is removed here
        // because it is not part of this activity's window and would otherwise stay visible.
        startTime = System.currentTimeMillis();
        if (disp_calendar) {
            windowManager.removeView(calendar_view);
            disp_calendar = false;
        }
    }

    @Override
    public void onStop() {
        // Covers leaving by paths other than Home, such as NEXT or RETURN calling finish, with the
        // same guard as the other removal paths.
        if (disp_calendar) {
            windowManager.removeView(calendar_view);
            disp_calendar = false;
        }

        super.onStop();
    }
}
