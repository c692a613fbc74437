/*
 * Runs the mock test genre by genre. The current genre and its order index come from shared
 * preferences; preparationNextGenre asks DBAdapter to build that genre's round, wraps the
 * resulting cursor in QuestionData, and displayQuestion shows the questions one at a time. The
 * user reveals the answer, may sketch on a DrawNoteView overlay or enlarge a text, and then marks
 * the question correct or incorrect; the mark is saved and the next question shown. When a genre
 * is used up, showResult moves to the next order index and saves it to preferences, or opens
 * TestResultActivity after the last genre. Back is swallowed throughout.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TestDisplayActivity extends Activity {

    /**
     * Preferences holding TestGenre and TestOrderNum; showResult writes both, so a new instance of
     * this screen starts from the genre last reached.
     */
    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;
    /**
     * Display size in pixels, passed to every DrawNoteView created for a genre.
     */
    private double width;
    private double height;


    /**
     * Order index of the current genre, kept as a decimal string for DBAdapter calls and parsed
     * back to int when advancing.
     */
    private String order;
    /**
     * Current question fields: index 0 is the question text, 1 the answer, 2 the commentary and 3
     * the word-group text.
     */
    private ArrayList<String> question;
    public static final String FROM_PROGRAM = "program";
    public static final String FROM_GENRE = "genre";

    // 単語ブロック
    private FrameLayout programView;
    private TextView answerText;
    private TextView commentaryText;
    private DrawNoteView drawNoteView;


    private String genre;
    private final String CORRECT = "correct";
    private final String INCORRECT = "incorrect";
    private static final long CLICK_DELAY = 100;
    /**
     * Time of the last question display or accepted judgement; correct and incorrect taps within
     * CLICK_DELAY of it are ignored.
     */
    private static long startTime;
    private boolean displayDrawNote = false;
    private boolean displayAnswer = false;
    private double inch;
    private boolean transitionResult = false;

    /**
     * Sum of the per-genre counts in preparationNextGenre: 30+18+5+15+2+5+10+10+5+30+5 = 135,
     * shown as the denominator of the progress text.
     */
    private String testAllQuestionCount = "135";

    private String day = "0";
    private DBAdapter dbAdapter;
    private Cursor cursor;
    private QuestionData questionData;
    /**
     * Running question number across all genres in this activity instance, starting from 0 at
     * onCreate.
     */
    private int testQuestionNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ディスプレイサイズ、解像度等の情報
        Point displaySize = DisplaySizeCheck.getDisplayPixel(this);
        width = displaySize.x;
        height = displaySize.y;
        inch = DisplaySizeCheck.getDisplayInch(this);

        // パラメータ初期化
        saveProgram = getSharedPreferences("SaveKanken1st_trial", MODE_PRIVATE);
        genre = saveProgram.getString("TestGenre", "");
        order = Integer.toString(saveProgram.getInt("TestOrderNum", 0));
        editor = saveProgram.edit();

        // Must precede displayQuestion, which looks up views in the layout chosen here and reads
        // questionData.
        preparationNextGenre();  // レイアウトの呼び出しとかもここで

        displayQuestion();  // 問題の呼び出し
    }


    private void preparationNextGenre() {

        // Number of questions to draw for each genre; an unrecognised genre gets "0".
        String questionCount;
        switch(genre){
            case "読み":
                questionCount = "30";
                break;
            case "書き取り":
                questionCount = "18";
                break;
            case "対義語":
                questionCount = "5";
                break;
            case "四字熟語":
                questionCount = "15";
                break;
            case "国字":
                questionCount = "2";
                break;
            case "熟語書き取り":
                questionCount = "5";
                break;
            case "当て字":
                questionCount = "10";
                break;
            case "故事成語":
                questionCount = "10";
                break;
            case "類義語":
                questionCount = "5";
                break;
            case "文章題":
                questionCount = "30";
                break;
            case "音訓読":
                questionCount = "5";
                break;
            default:
                questionCount = "0";
        }

        // データベースからクエリを取得
        dbAdapter = new DBAdapter(this, "test");
        dbAdapter.open();
        // The round is built before getRound reads it back; the cursor is closed right after
        // QuestionData is constructed and before the adapter, so QuestionData must take its data
        // during construction.
        dbAdapter.setTestRound(day, order, genre, questionCount);
        cursor = dbAdapter.getRound(day, order, genre);
        questionData = new QuestionData(cursor, genre);
        cursor.close();
        dbAdapter.close();


        // 次の出題ジャンルに合わせてレイアウトを切り替える
        if (questionData.getWordgroupFlag()) {
            setContentView(R.layout.activity_questiondisplay_wordgroup);
        } else {
            setContentView(R.layout.activity_questiondisplay);
        }


        // ウィンドウのレイアウト定義
        programView = findViewById(R.id.program_view);

        // 背景
        programView.setBackgroundResource(R.mipmap.test_question_background);


        // 前の問題へ戻る・中断ボタンは見えなくする
        ImageButton btn = findViewById(R.id.program_backone);
        btn.setVisibility(View.INVISIBLE);
        btn = findViewById(R.id.program_interruption);
        btn.setVisibility(View.INVISIBLE);

        // お絵描きビューの生成
        drawNoteView = new DrawNoteView(this, width, height);

    }


    private void displayQuestion() {

        // 検定名
        TextView text = findViewById(R.id.program_title);
        text.setText(questionData.getGenre());
        int size = (int)(8 * inch);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextColor(Color.BLACK);

        // 問題文（ジャンル説明）
        text = findViewById(R.id.program_statement);
        text.setText(questionData.getStatement());
        size = (int)(2.3 * inch);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text.setTextColor(Color.BLACK);

        // When setQuestion returns true, no question from this genre is shown: showResult either
        // loads the next genre, calling displayQuestion again, or ends the test, and the progress
        // counter is left unchanged.
        transitionResult = questionData.setQuestion();
        if (transitionResult) {
            showResult();
            startTime = System.currentTimeMillis();
            return;
        }

        // 出題回数（x/x問）
        testQuestionNum++;

        text = findViewById(R.id.program_progress);
        text.setText(testQuestionNum + " / " + testAllQuestionCount);
        size = (int)(2.3 * inch);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text.setTextColor(Color.BLACK);

        question = questionData.getQuestion();

        // wordgroup
        if (questionData.getWordgroupFlag()) {
            text = findViewById(R.id.program_wordgroup);
            text.setText(question.get(3));
            size = (int)(2.5 * inch);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            text.setTextColor(Color.BLACK);
        }

        // 問題文
        text = findViewById(R.id.program_questionText);
        text.setText(question.get(0));
        // Short word genres get large centred text: on a 5.0-inch display that is 30 dip here, 20
        // dip for 音訓読, and 15 dip, left-aligned, for the rest.
        if (genre.equals("対義語") || genre.equals("類義語") || genre.equals("当て字")) {
            size = (int)(6 * inch);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else if (genre.equals("音訓読")) {
            size = (int)(4 * inch);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            size = (int)(3 * inch);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        text.setTextColor(Color.BLACK);


        // 解答・解説を非表示にする
        if (displayAnswer) {
            displayAnswer = false;
            answerText.setText("");
            commentaryText.setText("");
        }


        startTime = System.currentTimeMillis();

    }

    private void nextQuestion() {

        // The overlay is detached and its strokes cleared, so each question starts with an empty
        // drawing area.
        displayDrawNote = false;
        programView.removeView(drawNoteView);
        drawNoteView.clearDraw();

        displayQuestion();  // 次の問題を表示する

    }

    private void showResult() {
        // Advances while the next index is still inside MainActivity.allGenre: with n genres,
        // order n-2 moves on to n-1, and order n-1 ends the test.
        if (Integer.parseInt(order) + 1 != MainActivity.allGenre.length) {
            // 次のジャンルに進んでいいから続きから取得する
            order = Integer.toString(Integer.parseInt(order) + 1);

            // データベースから次のジャンルを取得
            dbAdapter = new DBAdapter(this, "test");
            dbAdapter.open();
            genre = dbAdapter.getGenre(day, order);
            dbAdapter.close();

            editor.putInt("TestOrderNum", Integer.parseInt(order));
            editor.putString("TestGenre", genre);
            editor.apply();


            // Rebuilds the layout, round and drawing view for the new genre, then shows its first
            // question.
            preparationNextGenre();
            displayQuestion();
        } else {
            // Disabling the judge buttons keeps taps made before the result screen appears from
            // being handled.
            findViewById(R.id.program_correct).setEnabled(false);
            findViewById(R.id.program_incorrect).setEnabled(false);

            startActivity(new Intent(this, TestResultActivity.class));
            finish();
        }
    }


    public void onClickshowAnswerButton(View v) {

        // Reveals the answer once per question; displayQuestion clears the flag when the next
        // question is shown.
        if (!displayAnswer) {
            answerText = findViewById(R.id.program_answerText);
            answerText.setText(question.get(1));
            answerText.setTextColor(Color.BLACK);
            // Answers of up to 8 characters get 6 × inch and longer ones 4 × inch: on a 5.0-inch
            // display a 4-character answer is 30 dip and a 10-character one 20 dip.
            if (question.get(1).length() < 9) {
                int size = (int)(6 * inch);
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            } else {
                int size = (int)(4 * inch);
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            }

            commentaryText = findViewById(R.id.program_commentaryText);
            commentaryText.setText(question.get(2));
            int size = (int)(2.4 * inch);
            commentaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            commentaryText.setTextColor(Color.BLACK);

            displayAnswer = true;
        }


    }

    public void onClickStartDrawButton(View v) {
        // Toggles the overlay; it takes the draw field's layout params so that it covers the same
        // size.
        if (!displayDrawNote) {
            View drawField = findViewById(R.id.program_drawField);
            ViewGroup.LayoutParams lp = drawField.getLayoutParams();
            drawNoteView.setLayoutParams(lp);  // レイアウトのサイズを描画エリアと同じにする

            programView.addView(drawNoteView);

            displayDrawNote = true;
        } else {
            programView.removeView(drawNoteView);

            displayDrawNote = false;
        }


    }

    public void onClickClearDrawButton(View v) {
        drawNoteView.clearDraw();
    }

    /**
     * Each enlarge handler first detaches the drawing overlay, then shows the text in
     * program_extensionLayout until onClickExtensionArea hides it.
     */
    public void onClickQuestionQuestionText(View v) {
        if (displayDrawNote) {
            programView.removeView(drawNoteView);
            displayDrawNote = false;
        }

        LinearLayout layout = findViewById(R.id.program_extensionLayout);
        layout.setVisibility(View.VISIBLE);

        TextView text = findViewById(R.id.program_extensionTextview);
        text.setText(question.get(0));

        if (question.get(0).length() < 5) {
            // setTextSize(float) uses scaled-pixel units; texts under 5 characters get 12 × inch,
            // for example 60 sp on a 5.0-inch display.
            text.setTextSize((int)(12 * inch));
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            text.setTextSize((int)(6 * inch));
            text.setGravity(Gravity.CENTER_VERTICAL);
        }

    }

    public void onClickQuestionWordgroupText(View v) {
        if (displayDrawNote) {
            programView.removeView(drawNoteView);
            displayDrawNote = false;
        }

        LinearLayout layout = findViewById(R.id.program_extensionLayout);
        layout.setVisibility(View.VISIBLE);

        TextView text = findViewById(R.id.program_extensionTextview);
        text.setText(question.get(3));
        text.setTextSize((int)(6 * inch));
        text.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void onClickAnswerText(View v) {
        // The answer and commentary can be enlarged only after they have been revealed for this
        // question.
        if (displayAnswer) {
            if (displayDrawNote) {
                programView.removeView(drawNoteView);
                displayDrawNote = false;
            }

            LinearLayout layout = findViewById(R.id.program_extensionLayout);
            layout.setVisibility(View.VISIBLE);

            TextView text = findViewById(R.id.program_extensionTextview);
            text.setText(question.get(1));

            if (question.get(1).length() < 5) {
                text.setTextSize((int)(12 * inch));
            } else {
                text.setTextSize((int)(9 * inch));
            }
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }

    public void onClickCommentaryText(View v) {
        if (displayAnswer) {
            if (displayDrawNote) {
                programView.removeView(drawNoteView);
                displayDrawNote = false;
            }

            LinearLayout layout = findViewById(R.id.program_extensionLayout);
            layout.setVisibility(View.VISIBLE);

            TextView text = findViewById(R.id.program_extensionTextview);
            text.setText(question.get(2));
            text.setTextSize((int)(6 * inch));
            text.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    public void onClickExtensionArea(View v) {
        TextView text = findViewById(R.id.program_extensionTextview);
        text.setText("");
        LinearLayout ll = findViewById(R.id.program_extensionLayout);
        ll.setVisibility(View.GONE);
    }

    public void onClickCorrectButton(View v) {

        // Debounce: with the last display at 1000 ms, a tap at 1050 ms is ignored and one at 1150
        // ms is accepted, since only gaps over 100 ms count.
        if ((System.currentTimeMillis() - startTime) > CLICK_DELAY) {
            startTime = System.currentTimeMillis();
            dbAdapter = new DBAdapter(this, "test");
            dbAdapter.open();
            // The judgement is stored for the line QuestionData currently points at, before
            // nextQuestion moves on.
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), CORRECT);
            dbAdapter.close();

            nextQuestion();
        }

    }

    public void onClickIncorrectButton(View v) {

        // Same debounce and flow as onClickCorrectButton, storing INCORRECT instead.
        if ((System.currentTimeMillis() - startTime) > CLICK_DELAY) {
            startTime = System.currentTimeMillis();
            dbAdapter = new DBAdapter(this, "test");
            dbAdapter.open();
            dbAdapter.saveJudge(day, order, genre, questionData.getQuestionLine(), INCORRECT);
            dbAdapter.close();

            nextQuestion();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back key-down is consumed so the test cannot be left with Back; other keys and
                // actions go to the default dispatch.
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

}
