/*
 * Holds one genre's question lines and steps through them one at a time. Lines come either from a
 * UTF-8 asset text file chosen by genre, optionally limited to a one-based range, or from the
 * "data" column of every row of a database cursor; the cursor path also sets the instruction text.
 * Each setQuestion call splits the next line on tabs into getQuestion's list and advances
 * questionNum, returning true once no lines remain. wordgroup is true only for JYUKUGOKAKITORI,
 * TAIGIGO and RUIGIGO, and setQuestionNum and backQuestionNum move the read position.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.content.res.AssetManager;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class QuestionData implements Serializable {

    //ジャンル名(String定数)。
    public static final String YOMI = "読み";
    public static final String KAKITORI = "書き取り";
    public static final String KOKUJI = "国字";
    public static final String JYUKUGOKAKITORI = "熟語書き取り";
    public static final String YOJIJYUKUGO = "四字熟語";
    public static final String ATEJI = "当て字";
    public static final String ONKUNDOKU = "音訓読";
    public static final String TAIGIGO = "対義語";
    public static final String RUIGIGO = "類義語";
    public static final String KOJISEIGO = "故事成語";
    public static final String BUNSYOUDAI = "文章題";
    private static final long serialVersionUID = 2679338024151945026L;

    private String genre;            //ジャンル。
    /**
     * Fields of the current line, split on tabs; each setQuestion call replaces it with a new
     * list.
     */
    private ArrayList<String> question;        //問題文。
    private String questionLine;            //問題文。
    /**
     * Index of the next line setQuestion will load; after a load it is one past the line just
     * shown.
     */
    private int questionNum;        //現在の問題番号。
    private final ArrayList<String> questionText;    //問題のテキスト情報。
    /**
     * Read by setQuestion only when non-empty, at the same index as questionText.
     */
    private final ArrayList<String> judgeText;        //解答のテキスト情報。
    private String judge;            //該当問題の解答。
    private boolean wordgroup = false;        //語群を利用するか否か。
    private String statement;        //題意文。

    /**
     * テキストモードで検索（assetsフォルダ利用）
     *
     * @param assetManager アセットマネージャー
     * @param genre        ジャンル
     * @param start        指定された問題群の開始ライン
     * @param count        指定したライン数（0だと全て）
     * @throws IOException ファイルが存在しない場合
     */
    public QuestionData(AssetManager assetManager, String genre, int start, int count) throws IOException {

        question = new ArrayList<String>();
        questionText = new ArrayList<String>();
        judgeText = new ArrayList<String>();
        this.genre = genre;

        // With no asset manager the object stays empty, with no lines and wordgroup false, so the
        // first setQuestion returns true.
        if (assetManager == null)
            return;

        String fileName = null;
        switch (genre) {
            case YOMI:
            // Any genre that is not listed falls through to yomi.txt, as YOMI does.
            default:
                fileName = "yomi.txt";
                break;
            case KAKITORI:
                fileName = "kakitori.txt";
                break;
            case KOKUJI:
                fileName = "kokuji.txt";
                break;
            case JYUKUGOKAKITORI:
                fileName = "jyukugokakitori.txt";
                // In this constructor wordgroup is set only here and for TAIGIGO and RUIGIGO.
                wordgroup = true;
                break;
            case YOJIJYUKUGO:
                fileName = "yojijyukugo.txt";
                break;
            case ATEJI:
                fileName = "ateji.txt";
                break;
            case ONKUNDOKU:
                fileName = "onkundoku.txt";
                break;
            case TAIGIGO:
                fileName = "taigigo.txt";
                wordgroup = true;
                break;
            case RUIGIGO:
                fileName = "ruigigo.txt";
                wordgroup = true;
                break;
            case KOJISEIGO:
                fileName = "kojiseigo.txt";
                break;
            case BUNSYOUDAI:
                fileName = "bunsyoudai.txt";
                break;
        }
        // An IOException from open, such as for a missing file, reaches the caller before any
        // reader exists.
        InputStream inputStream = assetManager.open(fileName);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            int index = 0;
            // index counts every line read, zero-based, whether the line is kept or not.
            while ((line = br.readLine()) != null) {
                // countが0の場合は全ての行を読み込む
                if (count == 0) {
                    questionText.add(line);
                }
                // startの番号から何問か単元のテストをする場合
                // 4, 3 このとき4~6番目の問題を解く
                else if ((start - 1 <= index) && (index < start + count - 1)) {
                    questionText.add(line);
                }
                index++;
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    /**
     * データベースから検索
     *
     * @param cursor カーソル
     * @param genre  ジャンル
     */
    public QuestionData(Cursor cursor, String genre) {
        question = new ArrayList<String>();

        this.genre = genre;

        int num;
        // The genre is first mapped to a number, and the number picks the instruction. An unknown
        // genre gets -1, which matches no case below, so statement stays null and wordgroup false.
        switch (genre) {
            case JYUKUGOKAKITORI:
                num = 0;
                break;
            case KOKUJI:
                num = 1;
                break;
            case YOMI:
                num = 2;
                break;
            case TAIGIGO:
                num = 3;
                break;
            case ONKUNDOKU:
                num = 6;
                break;
            case RUIGIGO:
                num = 7;
                break;
            case ATEJI:
                num = 4;
                break;
            case BUNSYOUDAI:
                num = 5;
                break;
            case YOJIJYUKUGO:
                num = 8;
                break;
            case KOJISEIGO:
                num = 9;
                break;
            case KAKITORI:
                num = 10;
                break;
            default:
                num = -1;
                break;
        }

        switch (num) {
            case 0:
                statement = "以下の文章の意味を的確に表す語を語群より選択し、漢字で記せ。";
                wordgroup = true;
                break;
            case 1:
                statement = "以下の【】内のカタカナを国字で記せ。";
                break;
            case 2:
                statement = "以下の【】内の漢字の読みをひらがなで記せ。";
                break;
            case 3:
                statement = "以下の語の対義語を語群より選択し、漢字で記せ。";
                wordgroup = true;
                break;
            case 4:
                statement = "以下の語の読みをひらがな記せ。";
                break;
            case 5:
                statement = "以下の【】内のカタカナは漢字で、漢字は読みをひらがなで記せ。";
                break;
            case 6:
                statement = "以下の熟語の「①音読み」と、その語義にふさわしい「②訓読み」をひらがなで記せ。";
                break;
            case 7:
                statement = "以下の語の類義語を語群より選択し、漢字で記せ。";
                wordgroup = true;
                break;
            case 8:
                statement = "以下のひらがなを漢字四字の四字熟語で記せ。";
                break;
            case 9:
                statement = "以下の【】内のカタカナを故事・成語・諺で記せ。";
                break;
            case 10:
                statement = "以下の【】内のカタカナを漢字で記せ。";
                break;
        }

        questionText = new ArrayList<String>();
        judgeText = new ArrayList<String>();

        // Saves the cursor's position, reads "data" from the first row to the last, then moves
        // back, so the caller's cursor is left where it was.
        int index = cursor.getPosition();
        cursor.moveToFirst();
        do {
            questionText.add(cursor.getString(cursor.getColumnIndexOrThrow("data")));
        } while (cursor.moveToNext());
        cursor.moveToPosition(index);
    }

    /**
     * 問題を設定する
     *
     * @return 全て出題が終わっているtrue、そうでないfalse
     */
    public boolean setQuestion() {
        // Cleared first so that, once the lines run out, getQuestionLine returns null and
        // getQuestion an empty list.
        questionLine = null;
        question = new ArrayList<String>();
        if (questionNum < questionText.size()) {
            questionLine = (questionText.get(questionNum));
            if (judgeText.size() != 0) {
                judge = judgeText.get(questionNum);
            }
            // Each tab-separated field becomes one entry, "a\tb\tc" giving three; String.split
            // drops trailing empty fields.
            for (int i = 0; i < questionLine.split("\t").length; i++)
                question.add(questionLine.split("\t")[i]);
            questionNum++;
            return false;
        }
        // Reached once questionNum has passed the last line, meaning every line has been used.
        return true;
    }

    /**
     * 問題のジャンルを取得する
     *
     * @return 問題のジャンル
     */
    public String getGenre() {
        return genre;
    }

    /**
     * 読み込んだファイルの問題数を取得する
     *
     * @return questionTextの要素数
     */
    public int getQuestionCount() {
        return questionText.size();
    }

    /**
     * getQuestion()の返り値
     *
     * @return the question
     */
    public ArrayList<String> getQuestion() {
        return question;
    }

    public String getQuestionLine() {
        return questionLine;
    }

    /**
     * questionNumを取得する
     *
     * @return questionNumの値
     */
    public int getQuestionNum() {
        return questionNum;
    }

    /**
     * 問題番号を設定する
     *
     * @param questionNum the questionNum
     */
    public void setQuestionNum(int questionNum) {
        // No range check: a value at or past the line count makes the next setQuestion return
        // true.
        this.questionNum = questionNum;
    }

    /**
     * questionNumの値を2つ戻す
     */
    public void backQuestionNum() {
        // Steps back two because setQuestion leaves questionNum one past the line it loaded. After
        // index 4 is shown the value is 5; backing to 3 makes the next setQuestion load index 3,
        // the previous question.
        questionNum -= 2;
    }

    /**
     * judgeを取得する
     *
     * @return judgeの値
     */
    public String getJudge() {
        return judge;
    }

    /**
     * 語群が有効化否かを取得する
     *
     * @return trueなら語群が有効、falseなら語群無効（通常の転写問題）
     */
    public boolean getWordgroupFlag() {
        return this.wordgroup;
    }

    /**
     * 題意文を取得する
     *
     * @return 題意文
     */
    public String getStatement() {
        return statement;
    }
}
