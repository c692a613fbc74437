/*
 * Explanation screen shown before the mock test: it sizes the description texts to the display and
 * resets the stored test data through DBAdapter, so the test starts fresh. The next button opens
 * TestDisplayActivity and finishes this screen, while the return button only finishes it. Back key
 * presses are swallowed, so the user leaves through these buttons.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class TestDescriptionActivity extends Activity {

    private double inch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testdescription);

        // ディスプレイサイズ、解像度等の情報
        inch = DisplaySizeCheck.getDisplayInch(this);
        // Sizes follow the screen diagonal and are truncated to whole dip: on a 6.0-inch display
        // the top and bottom texts get 16 dip (2.8 × 6.0 = 16.8), and the labels and values below
        // get 15 dip.
        int size = (int)(2.8 * inch);
        TextView text = findViewById(R.id.testDiscription_top);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_bottom);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        // This one 2.5 × inch size applies to each genre label and to its matching value alike.
        size = (int)(2.5 * inch);
        text = findViewById(R.id.testDiscription_yomi_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_kakitori_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_kokuji_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_jyukugokakitori_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_yojijyukugo_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_ateji_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_onkundoku_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_tairui_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_kojiseigo_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_bunsyoudai_label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_yomi);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_kakitori);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_kokuji);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_jyukugokakitori);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_yojijyukugo);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_ateji);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_onkundoku);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_tairui);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_kojiseigo);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text = findViewById(R.id.testDiscription_bunsyoudai);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        // Opens the "test" database, calls resetTest and closes it again; this runs on every
        // onCreate, so recreating the activity resets the data again before the test begins.
        DBAdapter dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();
        dbAdapter.resetTest();
        dbAdapter.close();

    }

    public void onClickNextButton(View v) {
        startActivity(new Intent(this, TestDisplayActivity.class));
        // Finishing after starting the test removes this screen from the back stack.
        finish();
    }

    public void onClickReturnButton(View v) {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted; every other action goes to the default dispatch.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes Back, so it never reaches the default handling that
                // would close the screen.
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
