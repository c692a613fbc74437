/*
 * Shows the splash layout without a title bar, then after 1000 ms a Runnable posted on the UI
 * thread opens MainActivity and finishes this screen. Back presses are kept from the default
 * handling in the meantime.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

public class SplashActivity extends Activity {

    private SharedPreferences.Editor editor;

    private String[][] programOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        new Handler().postDelayed(new splashHandler(), 1000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips the default Back handling, so the splash
            // cannot be dismissed early.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    class splashHandler implements Runnable {

        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        }

    }


}
