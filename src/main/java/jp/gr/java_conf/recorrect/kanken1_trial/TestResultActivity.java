/*
 * Adds up, over every genre in MainActivity.allGenre, the questions picked for the test and the
 * ones judged correct, and shows the two totals as one score.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 本テストの結果(全ジャンルの正解数)を表示する。
 */
public class TestResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testresult);

        int correct = 0;
        int count = 0;
        DBAdapter dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();
        // テストの記録は day "0"、順番はジャンルの allGenre での位置
        for (int i = 0; i < MainActivity.allGenre.length; i++) {
            String order = Integer.toString(i);
            Cursor cursor = dbAdapter.getRound("0", order, MainActivity.allGenre[i]);
            // getRound counts only rows with a status, so questions never picked for the test are
            // left out of the total.
            count += cursor.getCount();
            cursor.close();
            correct += dbAdapter.getCorrectCount("0", order, MainActivity.allGenre[i]);
        }
        dbAdapter.close();

        TextView text = findViewById(R.id.testresult_score);
        text.setText(correct + " / " + count);
    }

    public void onClickReturnButton(View view) {
        finish();
    }
}
