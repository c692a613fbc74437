/*
 * Runs the trial app's top menu. On start it sizes the description text from the screen's diagonal
 * inches and asks for overlay permission when it is missing. On the first launch, or on an install
 * without the 1.1.4 flag, it starts CreateDB to fill the database. Its flags live in the
 * SharedPreferences file named by PREF_KEY, which ProgramDescriptionActivity opens too. The
 * overlay check loops through onActivityResult until permission is granted, the public onClick
 * methods each open another screen or the store page, and the back key is swallowed.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

    /**
     * Request code for the overlay settings screen; onActivityResult matches on it to run the
     * check again.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Name of the SharedPreferences file; ProgramDescriptionActivity opens the same file through
     * this constant, so the keys below are shared between the two screens.
     */
    public static final String PREF_KEY = "SaveKanken1st_trial";
    // プログラム用
    public static final String KEY_CREATEDB = "CreateDB";
    public static final String KEY_DAYS = "Days";
    public static final String KEY_GENRE_GENRE = "GenreGenre";
    public static final String KEY_PROGRAM_GENRE = "ProgramGenre";
    public static final String KEY_DAYCOUNT = "DayCount";
    public static final String KEY_ORDERNUM = "ProgramOrderNum";
    public static final String KEY_ORDERCOUNT = "ProgramOrderCount";
    // テスト用
    public static final String KEY_TEST_GENRE = "TestGenre";
    public static final String KEY_TEST_ORDERNUM = "TestOrderNum";
    // アップデート用 ver1.1.4時点
    public static final String KEY_UPDATE1_1_4 = "KEY_UPDATE1_1_4";
    public static final String KEY_CHANGE_TRIAL = "ChangeTrial";

    /**
     * The eleven genre names from QuestionData, kept in one fixed order.
     */
    public static final String[] allGenre = {
            QuestionData.YOMI,
            QuestionData.KAKITORI,
            QuestionData.KOKUJI,
            QuestionData.JYUKUGOKAKITORI,
            QuestionData.YOJIJYUKUGO,
            QuestionData.ATEJI,
            QuestionData.ONKUNDOKU,
            QuestionData.TAIGIGO,
            QuestionData.RUIGIGO,
            QuestionData.KOJISEIGO,
            QuestionData.BUNSYOUDAI
    };

    public static final String KEY_FIRSTDESCRIPTION = "FirstDescription";

    /**
     * Created in onCreate and reused for both the first-launch writes and the update writes.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);      // 画面部品をセット

        double inch = DisplaySizeCheck.getDisplayInch(this);

        // preferenceファイルを取得
        SharedPreferences pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        mEditor = pref.edit();

        findViewById(R.id.top_startGenre).setEnabled(false);

        // 説明文のテキストビューの文字サイズと色を設定
        TextView textView = findViewById(R.id.top_discriptionText);
        // The size scales with the screen diagonal and is truncated to whole dip: a 5-inch screen
        // gives 5 * 2.8 = 14.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch * 2.8));
        textView.setTextColor(Color.BLACK);
        // オーバーレイ権限のチェック
        startOverrayDialog();

        // 初回の場合、assets内のテキストファイルからデータベースを作成する。
        if (!pref.getBoolean(KEY_CREATEDB, false)) {
            new CreateDB(this, 0, true).execute();
            mEditor.putBoolean(KEY_FIRSTDESCRIPTION, true);
            mEditor.putBoolean(KEY_UPDATE1_1_4, true);
            mEditor.apply();
        }

        // ver1.1.4で追加されたファイルをデータベースに追加
        if (!pref.getBoolean(KEY_UPDATE1_1_4, false)) {
            // Reached by installs that have passed the first-launch block but lack the 1.1.4 flag;
            // this run passes 100 instead of 0. Setting the flag afterwards keeps it from
            // repeating on later launches.
            new CreateDB(MainActivity.this, 100, true).execute();
            mEditor.putBoolean(KEY_UPDATE1_1_4, true);
            mEditor.apply();
        }
    }

    private void startOverrayDialog() {
        // オーバーレイ権限の確認
        if (!canDrawOverlays()) {
            // Shown only while the permission is missing, and it has only a positive button, which
            // leads to the settings page.
            new AlertDialog.Builder(MainActivity.this).setTitle(R.string.alert_overray_title).setMessage(R.string.alert_overray_message).setPositiveButton(R.string.alert_overray_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // オーバーレイ権限をONできたかチェック
                    startOverrayCheck();
                }
            }).show();
        }
    }

    private void startOverrayCheck() {
        Intent intent = null;
        // intent stays null once the permission is granted, which is what ends the loop with
        // onActivityResult.
        if (!canDrawOverlays()) {
            // 設定のリクエスト
            Uri uri = Uri.parse("package:" + getPackageName());
            intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        }

        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE);
            Toast.makeText(getApplicationContext(), "Please turn ON", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 権限付与の設定から戻って来た
        if (requestCode == REQUEST_CODE) {
            // 権限付与をONに出来なかったらやり直し
            startOverrayCheck();
        }
    }

    /**
     * Settings.canDrawOverlays is an API level 23 method, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean canDrawOverlays() {
        return android.provider.Settings.canDrawOverlays(this);
    }

    /**
     * 製品版へ誘導するボタン
     * 外部マーケットのページへ遷移。
     */
    public void onClickProductButton(View view) {
        // Package id of the full version; the market: URI opens its store page in whatever app
        // handles that scheme.
        String applicationName = "jp.gr.java_conf.Kanken1";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + applicationName));
        startActivity(intent);
    }


    /**
     * 完全攻略ロードマップへ移動ボタン
     * SuccessMenuへ遷移
     */
    public void onClickSuccessRoadButton(View view) {
        startActivity(new Intent(this, SuccessMenuActivity.class));
    }

    /**
     * プログラムボタン
     * 「プログラム」モードに遷移。カレンダー表示を要求する。
     */
    public void onClickStartProgramButton(View view) {
        Intent intent = new Intent(this, ProgramDescriptionActivity.class);
        // CALENDAR true makes ProgramDescriptionActivity add the calendar overlay; a caller that
        // omits the extra gets no calendar.
        intent.putExtra("CALENDAR", true);
        startActivity(intent);
    }

    /**
     * 本テストスタートボタン
     * 「本テスト」へ遷移。
     */
    public void onClickStartTestButton(View view) {
        startActivity(new Intent(this, TestDescriptionActivity.class));
    }

    /**
     * 戻るボタンの挙動を無効にする
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed; every other key, and the back key's up
        // event, go on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return true;
        return super.dispatchKeyEvent(event);
    }

}
