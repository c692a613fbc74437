/*
 * Shows one of four explanation layouts, chosen by the MENU extra that SuccessMenuActivity sends,
 * and closes on the return button.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SuccessRoadActivity extends Activity {

    private double inch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The about layout is set first so it stays shown when the extra matches none of the four
        // constants.
        setContentView(R.layout.activity_successroad_about);

        // ディスプレイサイズ、解像度等の情報
        inch = DisplaySizeCheck.getDisplayInch(this);

        Intent intent = getIntent();
        String menu = intent.getStringExtra("MENU");

        // The MENU extra must be present, since a switch on a null String throws
        // NullPointerException.
        switch(menu){
            case SuccessMenuActivity.ABOUT:
                setContentView(R.layout.activity_successroad_about);
                break;
            case SuccessMenuActivity.GENRE:
                setContentView(R.layout.activity_successroad_genre);
                break;
            case SuccessMenuActivity.PROGRAM:
                setContentView(R.layout.activity_successroad_program);
                break;
            case SuccessMenuActivity.APP:
                setContentView(R.layout.activity_successroad_app);
                break;
            default:
                break;
        }

    }


    /**
     * Finishing goes back to the menu that started this screen.
     */
    public void onClickReturnButton(View v){
        finish();
    }
}
