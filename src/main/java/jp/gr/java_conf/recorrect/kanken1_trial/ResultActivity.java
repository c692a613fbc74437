/*
 * Shows the score of the round that the preferences point at, counted from the table named by the
 * FROM extra. It then moves the program's saved position on by one round.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 一回分の結果を表示し、プログラムを次の回(その日の最後の回の後は次の日)に進める。
 */
public class ResultActivity extends Activity {

    // プログラムの日数(カレンダーのマス数)
    private static final int PROGRAM_DAYS = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        SharedPreferences pref = getSharedPreferences(MainActivity.PREF_KEY, MODE_PRIVATE);
        int days = pref.getInt(MainActivity.KEY_DAYS, 0);
        int orderNum = pref.getInt(MainActivity.KEY_ORDERNUM, 0);
        String genre = pref.getString(MainActivity.KEY_PROGRAM_GENRE, "");
        String day = Integer.toString(days);
        String order = Integer.toString(orderNum);

        DBAdapter dbAdapter = new DBAdapter(this, getIntent().getStringExtra("FROM"));
        dbAdapter.open();
        Cursor cursor = dbAdapter.getRound(day, order, genre);
        int count = cursor.getCount();
        cursor.close();
        // The score is correct rows over all rows of the round that have a status, so a round of 5
        // with 3 correct shows "3 / 5".
        int correct = dbAdapter.getCorrectCount(day, order, genre);
        dbAdapter.close();

        TextView text = findViewById(R.id.result_genre);
        text.setText(genre);
        text = findViewById(R.id.result_score);
        text.setText(correct + " / " + count);

        // 次の回へ。その日の最後の回なら次の日の最初の回へ。最終日の最後の回の後は進めない
        SharedPreferences.Editor editor = pref.edit();
        // KEY_ORDERCOUNT is the number of rounds that day. With 2 rounds and orderNum 1, the check
        // 2 < 2 fails and the program moves to round 0 of the next day. After the last round on
        // day index 29, neither branch runs and nothing changes.
        if (orderNum + 1 < pref.getInt(MainActivity.KEY_ORDERCOUNT, 0)) {
            editor.putInt(MainActivity.KEY_ORDERNUM, orderNum + 1);
        } else if (days + 1 < PROGRAM_DAYS) {
            editor.putInt(MainActivity.KEY_DAYS, days + 1);
            editor.putInt(MainActivity.KEY_ORDERNUM, 0);
        }
        editor.apply();
    }

    public void onClickReturnButton(View view) {
        finish();
    }
}
