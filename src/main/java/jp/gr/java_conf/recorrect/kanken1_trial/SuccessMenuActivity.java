/*
 * Menu screen that sizes its description text to the display and opens SuccessRoadActivity from
 * four buttons, each passing one of the public constants as the MENU extra. SuccessRoadActivity
 * switches on these same constants to pick its layout, so their values must stay matched and
 * distinct.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class SuccessMenuActivity extends Activity {

    /**
     * Values sent as the MENU extra; SuccessRoadActivity compares against these constants, not
     * against literal strings.
     */
    public static final String ABOUT = "about";
    public static final String GENRE = "genre";
    public static final String PROGRAM = "program";
    public static final String APP = "app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successmenu);

        double inch = DisplaySizeCheck.getDisplayInch(this);

        TextView des = findViewById(R.id.successmenu_descriptionText);
        des.setText(getString(R.string.successmenu_description));
        des.setTextColor(Color.BLACK);
        // Text size grows with the screen diagonal and is truncated to an int: a 5.0-inch display
        // gives 15 dip, a 6.5-inch one 19 dip.
        int size = (int)(3 * inch);
        des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

    }


    public void onClickAboutDesButton(View v){
        Intent intent = new Intent(this, SuccessRoadActivity.class);
        intent.putExtra("MENU", ABOUT);
        startActivity(intent);
    }

    public void onClickGenreDesButton(View v){
        Intent intent = new Intent(this, SuccessRoadActivity.class);
        intent.putExtra("MENU", GENRE);
        startActivity(intent);
    }

    public void onClickProgramDesButton(View v){
        Intent intent = new Intent(this, SuccessRoadActivity.class);
        intent.putExtra("MENU", PROGRAM);
        startActivity(intent);
    }

    public void onClickAppDesButton(View v){
        Intent intent = new Intent(this, SuccessRoadActivity.class);
        intent.putExtra("MENU", APP);
        startActivity(intent);
    }

    /**
     * Finishing returns to whichever activity opened this menu.
     */
    public void onClickReturnButton(View v){
        finish();
    }
}
