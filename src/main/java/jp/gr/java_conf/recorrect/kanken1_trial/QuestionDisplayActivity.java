/*
 * Runs one round of written quiz questions. onCreate reads the caller from the "FROM" extra and,
 * for a program round, reads the saved genre, day and order. It loads the round through DBAdapter
 * into QuestionData and sets the question number from how many rows are still unanswered.
 * displayQuestion shows the current question and marks it unanswered in the database, or opens
 * ResultActivity once QuestionData.setQuestion reports the round finished. The correct and
 * incorrect buttons save a judgement and call nextQuestion, which removes and clears the
 * handwriting view before displaying again. The boolean fields track which optional views are
 * currently on screen.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//quiz formatにしたがって出題し、ユーザーの応答を処理するアクティビティ

public class QuestionDisplayActivity extends Activity {

    /**
     * Screen size in inches from DisplaySizeCheck; every text size below is a multiple of it cast
     * to int, e.g. 5.0 inches times 2.3 gives 11.5, truncated to 11.
     */
    private double inch;
    private Cursor cursor;

    private SharedPreferences.Editor editor;
    private SharedPreferences saveProgram;

    private QuestionData questionData;
    /**
     * Either FROM_GENRE or FROM_PROGRAM as passed in the Intent; it is handed to every DBAdapter
     * and forwarded to ResultActivity so both work on the same data.
     */
    private String from;
    public static final String FROM_GENRE = "genre";
    public static final String FROM_PROGRAM = "program";
    /**
     * Key of the round in the database, passed to every DBAdapter query and saveJudge call; these
     * and interruptionMessage are assigned only on the FROM_PROGRAM path of onCreate.
     */
    private String  day, order, genre;
    /**
     * Strings of the current question; index 0 is the question text, 1 the answer, 2 the
     * commentary and 3 the word group, as the click handlers read them.
     */
    private ArrayList<String> question;
    private String interruptionMessage;
    /**
     * Status values written by saveJudge; together with "unanswered" in displayQuestion these are
     * the only statuses this class writes.
     */
    private final String CORRECT = "correct", INCORRECT = "incorrect";

    /**
     * Time of the last display, judgement or back step; correct and incorrect taps within
     * CLICK_DELAY milliseconds of it are ignored, so a double tap cannot also judge the question
     * that was just shown.
     */
    private static long startTime;
    private static final long CLICK_DELAY = 100;

    private DBAdapter dbAdapter;

    private TextView answerText, commentaryText;

    /**
     * True while drawNoteView is attached to prog; every addView and removeView of that view
     * updates it so the two calls stay paired.
     */
    private boolean displayDrawNote = false;

    private DrawNoteView drawNoteView;
    private FrameLayout prog;
    /**
     * True once the answer is shown; it gates the answer and commentary zoom handlers and tells
     * displayQuestion to blank answerText and commentaryText, which are only looked up when the
     * answer is first shown.
     */
    private boolean displayAnswer = false;
    private boolean transitionResult = false;//結果画面に遷移するか

    /**
     * True while innerView is attached to the window manager; every removal checks and clears it
     * so the overlay is removed at most once.
     */
    private boolean disp_firstDescription=false ;
    private WindowManager mWindowManager;
    private View innerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Point pixel = DisplaySizeCheck.getDisplayPixel(this);
        double widthPx = pixel.x;
        double heightPx = pixel.y;
        inch = DisplaySizeCheck.getDisplayInch(this);

        // The same preferences file supplies the program position and the first-start flag.
        saveProgram = getSharedPreferences("SaveKanken1st_trial", Context.MODE_PRIVATE);
        editor = saveProgram.edit();

        Intent intent = getIntent();
        from = intent.getStringExtra("FROM");

        //from 変数にはIntentで渡された呼び出し元(genre か program)が入る
        if(from.equals(FROM_PROGRAM)) {//プログラムからなら
            //SharedPreferencesからgenre, day, order をとりだす
            genre = saveProgram.getString("ProgramGenre", "");
            // Days and ProgramOrderNum are stored as ints but turned into strings for the
            // DBAdapter queries; a missing key gives "0".
            day = Integer.toString(saveProgram.getInt("Days",0));
            order = Integer.toString(saveProgram.getInt("ProgramOrderNum",0));
            interruptionMessage = getString(R.string.alert_program_message);
            //　初めてのアプリとき用
            boolean firstStart = saveProgram.getBoolean("FirstDescription",false);
            // The flag is cleared and applied before the overlay is added, so the description is
            // shown on one program start only.
            if(firstStart){
                editor.putBoolean("FirstDescription",false)   ;
                editor.apply();
                disp_firstDescription = true;
                LayoutInflater inflater = LayoutInflater.from(QuestionDisplayActivity.this);
                int type;
                // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on; older
                // versions use TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }else{
                    type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,           //横幅いっぱい
                        WindowManager.LayoutParams.MATCH_PARENT,         // 高さ
                        type,           // 作成するViewの種類
                        WindowManager. LayoutParams.FLAG_FULLSCREEN,  // 全画面で表示する
                        PixelFormat.TRANSLUCENT  // 背景を透過
                );
                mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                mWindowManager= ( WindowManager)getSystemService( Context. WINDOW_SERVICE) ;
                innerView = inflater.inflate(R.layout.firstprogramdescription,null);
                ImageButton back_button = innerView.findViewById(R.id.return_btn);
                back_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(disp_firstDescription){//最初の説明が出てるなら
                            mWindowManager.removeView(innerView);
                            disp_firstDescription=false;
                        }
                    }
                });
                // The overlay is a separate window above the activity, so it stays until removed
                // by the return button, onUserLeaveHint or onStop.
                mWindowManager.addView(innerView,mParams);
            }


        }
        editor = saveProgram.edit();

        dbAdapter = new DBAdapter(this, from);
        dbAdapter.open();
        // All rows of the round are copied into QuestionData before the cursor is closed.
        cursor = dbAdapter.getRound(day, order, genre);//この回の問題を全部とってくる

        questionData = new QuestionData(cursor, genre);
        cursor.close();
        Cursor unans = dbAdapter.getUnanswered(day, order, genre);//未回答列だけをとってくる

        //問題番号を設定
        questionData.setQuestionNum(questionData.getQuestionCount() - unans.getCount());
        unans.close();
        dbAdapter.close();


        //リソースファイルからレイアウトを読み込み画面に表示する
        //ワードグループの有無によって利用するレイアウトリソースが変化する
        if (questionData.getWordgroupFlag()) {
            setContentView(R.layout.activity_questiondisplay_wordgroup);
        } else {
            setContentView(R.layout.activity_questiondisplay);
        }

        //drawNoteViewをprogram_viewに配すことで、問題表示スペースのすぐ上部に手書きエリアを設置しクイズの表示が隠れないようにしている
        prog = findViewById(R.id.program_view);
        if(from.equals(FROM_PROGRAM)) {
            prog.setBackgroundResource(R.mipmap.program_question_background);
        }
        // Created once and reused; it is attached to prog only when the draw button is pressed.
        drawNoteView = new DrawNoteView(this, widthPx, heightPx);

        displayQuestion();
    }
   //　一つ前の問題に戻る
    public void onClickBackoneButton(View view){
        // Stepping back works only from question 2 on; startTime is reset so a judgement tap right
        // after is ignored, and nextQuestion redisplays after backQuestionNum.
        if(questionData.getQuestionNum()>1){
            startTime = System.currentTimeMillis();
            questionData.backQuestionNum();
            nextQuestion();
        }
    }
   //途中終了ボタン
    public void onClickInterruptionButton(View view) {
        // Confirming finishes the activity without showing results; the negative button only
        // closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.mipmap.alert_icon);
        alert.setTitle(R.string.alert_title);
        alert.setMessage(interruptionMessage);
        alert.setPositiveButton(R.string.alert_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    //表示設定
    private void displayQuestion() {
        TextView genreText = findViewById(R.id.program_title);
        genreText.setText(questionData.getGenre());
        // Title is drawn at inch*8 dip, e.g. 40 on a 5-inch screen, against 11 for the statement.
        genreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*8));
        genreText.setTypeface(Typeface.DEFAULT_BOLD);
        genreText.setTextColor(Color.BLACK);

        TextView statementText = findViewById(R.id.program_statement);
        statementText.setText(questionData.getStatement());
        statementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.3));
        statementText.setTextColor(Color.BLACK);

        //問題がセットされると同時にsetQuestionは前の問題が全部回答済みかどうかを判定する.
        transitionResult = questionData.setQuestion();

        // Progress is read after setQuestion, so it shows whatever number setQuestion leaves
        // behind.
        TextView progress = findViewById(R.id.program_progress);
        progress.setText(questionData.getQuestionNum() + " / " + questionData.getQuestionCount());
        progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.3));
        progress.setTextColor(Color.BLACK);

        if(transitionResult){
            showResult();//結果画面へ遷移
        }else {

            //この問題を未回答に
            dbAdapter = new DBAdapter(this, from);
            dbAdapter.open();
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), "unanswered");
            dbAdapter.close();


            question = questionData.getQuestion();

            if (questionData.getWordgroupFlag()) {
                TextView wordgroup = findViewById(R.id.program_wordgroup);
                wordgroup.setText(question.get(3));
                wordgroup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.5));
                wordgroup.setTextColor(Color.BLACK);
            }

            TextView questionText = findViewById(R.id.program_questionText);
            questionText.setText(question.get(0));
            questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3));
            questionText.setTextColor(Color.BLACK);
            //次の問題がセットされたら答え表示は消す
            if (displayAnswer) {
                displayAnswer = false;
                answerText.setText("");//次の問題で初期をセットするようにする
                commentaryText.setText("");
            }

        }
        // Each display restarts the tap delay for the judgement buttons.
        startTime = System.currentTimeMillis();
    }

    //次の問題をセットする
    private void nextQuestion(){
        // The handwriting view is detached and its strokes cleared, so each question starts with
        // no drawing and the draw button adds the view again.
        displayDrawNote = false;
        prog.removeView(drawNoteView);//ドローエリアを消す
        drawNoteView.clearDraw();//ドローエリアに書かれているものを消す
        displayQuestion();//次の問題の表示
    }

   //結果表示
    private void showResult(){
        //正解・不正解ボタンを無効化
        findViewById(R.id.program_correct).setEnabled(false);
        findViewById(R.id.program_incorrect).setEnabled(false);

        Intent intent = new Intent(QuestionDisplayActivity.this, ResultActivity.class);
        intent.putExtra("FROM", from);
        startActivity(intent);
        finish();
    }

    //答え表示
    public void onClickshowAnswerButton(View view){
        // Answer text under 9 characters is drawn at inch*6 dip, longer at inch*4, e.g. 30 or 20
        // on a 5-inch screen.
        if(!displayAnswer) {//答えが表示されていない場合のみタップを反応させる
            //答えの欄の表示
            answerText = findViewById(R.id.program_answerText);

            answerText.setText(question.get(1));
            answerText.setTextColor(Color.BLACK);
            //答えの文章によって表示サイズを変更
            if(question.get(1).length() < 9){
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*6));
            }else{
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*4));
            }
            //解説文の表示
            commentaryText = findViewById(R.id.program_commentaryText);
            commentaryText.setText(question.get(2));
            commentaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*2.4));
            commentaryText.setTextColor(Color.BLACK);

            displayAnswer = true;//答えの表示
        }
    }
    //手書きボタンの呼び出しの処理
    public void onClickStartDrawButton(View view){
        // The draw button toggles the view; it copies the layout params of program_drawField so
        // the drawing area takes that view's size.
        if(!displayDrawNote){
            View drawField = findViewById(R.id.program_drawField);
            ViewGroup.LayoutParams lp = drawField.getLayoutParams();

            drawNoteView.setLayoutParams(lp);//表示設定

            prog.addView(drawNoteView);
            displayDrawNote = true;
        }else{//手書きが表示されている場合
            prog.removeView(drawNoteView);//ドローエリアが消える
            displayDrawNote = false;
        }
    }

    /**
     * Only the strokes are cleared; the view stays attached and displayDrawNote is unchanged.
     */
    public void onClickClearDrawButton(View view){
        drawNoteView.clearDraw();
    }

    //問題の表記部分にタッチされた場合にその部分を拡大表示する
    public void onClickQuestionQuestionText(View view) {

        // The handwriting view is detached before the zoom layout is shown.
        if(displayDrawNote){
            prog.removeView(drawNoteView);
            displayDrawNote = false;
        }
        LinearLayout extension = findViewById(R.id.program_extensionLayout);
        extension.setVisibility(View.VISIBLE);
        TextView extensionText = findViewById(R.id.program_extensionTextview);
        extensionText.setText(question.get(0));
        // setTextSize without a unit uses scaled pixels; question text under 5 characters gets
        // inch*12 centred, longer text inch*6 centred vertically.
        if (question.get(0).length() < 5) {
            extensionText.setTextSize((int) (inch * 12));
            extensionText.setGravity(Gravity.CENTER);
        } else {
            extensionText.setTextSize((int) (inch * 6));
            extensionText.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    //ワードグループ部分がタッチされた場合に question.get(3) を拡大表示する
    public void onClickQuestionWordgroupText(View view) {
       if(displayDrawNote){
            prog.removeView(drawNoteView);
            displayDrawNote = false;
        }

        LinearLayout extension = findViewById(R.id.program_extensionLayout);
        extension.setVisibility(View.VISIBLE);
        TextView extensionText = findViewById(R.id.program_extensionTextview);
        extensionText.setText(question.get(3));
        extensionText.setTextSize((int) (inch * 6));
        extensionText.setGravity(Gravity.CENTER_VERTICAL);
    }

    //答えの部分がタッチされた場合にその部分を拡大表示する
    public void onClickAnswerText(View view) {
        //答えが表示されている場合のみタップを反応させる
        if(displayAnswer) {

            if(displayDrawNote){
                prog.removeView(drawNoteView);
                displayDrawNote = false;
            }

            LinearLayout extension = findViewById(R.id.program_extensionLayout);
            extension.setVisibility(View.VISIBLE);

            TextView extensionText = findViewById(R.id.program_extensionTextview);
            extensionText.setText(question.get(1));
            // Answers under 5 characters are zoomed at inch*12, longer ones at inch*9, both
            // centred.
            if (question.get(1).length() < 5) {
                extensionText.setTextSize((int) (inch * 12));
            } else {
                extensionText.setTextSize((int) (inch * 9));
            }
            extensionText.setGravity(Gravity.CENTER);
        }
    }

    //解説部分がタッチされた場合にその部分を拡大表示する
    public void onClickCommentaryText(View view) {
        //答えが表示されている場合のみタップを反応させる
        if(displayAnswer) {

            if(displayDrawNote){
                prog.removeView(drawNoteView);
                displayDrawNote = false;
            }

            LinearLayout extension = findViewById(R.id.program_extensionLayout);
            extension.setVisibility(View.VISIBLE);
            TextView extensionText = findViewById(R.id.program_extensionTextview);
            extensionText.setText(question.get(2));
            extensionText.setTextSize((int) (inch * 6));
            extensionText.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    //拡大表記をなくし始めの状態に戻す
    public void onClickExtensionArea(View view) {
        // The text is blanked and the layout set to GONE, restoring the screen that any zoom
        // handler changed.
        TextView extensionText = findViewById(R.id.program_extensionTextview);
        extensionText.setText("");
        LinearLayout extension = findViewById(R.id.program_extensionLayout);
        extension.setVisibility(View.GONE);
    }
    //問題に正解した時(タップして呼び出し)
    //正解情報をDBに保存し、次の問題をセットする
    public void onClickCorrectButton(View view) {
        // A tap counts only if more than 100 ms have passed since the last display or judgement.
        if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
            startTime = System.currentTimeMillis();

            dbAdapter = new DBAdapter(this, from);
            dbAdapter.open();
            //DBのstatusに正解を保存
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), CORRECT);
            dbAdapter.close();

            nextQuestion();
        }
    }
    //不正解の場合
    public void onClickIncorrectButton(View view) {
        if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
            startTime = System.currentTimeMillis();

            dbAdapter = new DBAdapter(this, from);
            dbAdapter.open();

            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), INCORRECT);
            dbAdapter.close();

            nextQuestion();
        }
    }

    @Override
    public void onUserLeaveHint(){//Home Back長押しの対応
        // Leaving the app resets the tap delay and removes the first-start overlay, which would
        // otherwise stay above other apps.
        startTime = System.currentTimeMillis();
        if(disp_firstDescription){//最初の説明が出てるなら
            mWindowManager.removeView(innerView);
            disp_firstDescription=false;
        }
    }

    @Override
    public void onStop() {//主にidle状態やRecentApp押下時の処理　disp_firstDescriptionの状態に応じて裏画面を消す
        // The overlay window is removed when the activity is no longer visible, before
        // super.onStop.
        if(disp_firstDescription){//最初の説明が出てるなら
            mWindowManager.removeView(innerView);
            disp_firstDescription=false;
        }
        super.onStop();
    }
    //戻るボタンの無効化
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key presses are consumed on key down, so the activity is left only through the
        // interruption dialog or the result screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
