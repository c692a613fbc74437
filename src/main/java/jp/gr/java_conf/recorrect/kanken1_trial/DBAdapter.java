/*
 * Wraps the one SQLite database that holds both question tables; each instance works on the table
 * named in its constructor, which must be "program" or "test" as the helper creates them. Callers
 * call open() before any query and close() when done, and must read and close any returned Cursor
 * before that. Rows form rounds keyed by day, ord and genre. A row's status both marks it as part
 * of its round (non-null) and records its judgement, so every round method here filters on those
 * same keys.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 問題のデータベース。テーブル program と test は一行に一問を持つ。
 * day, ord(日の中の順番、テストではジャンルの順番), genre, data(問題の行), status(unanswered, correct, incorrect)。
 * テストの行は出題に選ばれた時だけ status を持つ。
 */
public class DBAdapter {

    private static final String DB_NAME = "kanken1_trial.db";
    // ver1.1.4 で test テーブルが加わった
    private static final int DB_VERSION = 2;
    public static final String UNANSWERED = "unanswered";

    private final Context context;
    private final String table;
    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public DBAdapter(Context context, String table) {
        this.context = context;
        this.table = table;
        helper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[]{"program", "test"}) {
                // IF NOT EXISTS lets onUpgrade reuse this method: an existing program table keeps
                // its rows, and only the missing test table is added.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " day TEXT, ord TEXT, genre TEXT, data TEXT, status TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    public DBAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /**
     * 一回分の問題を全て追加する
     */
    public void insert(String day, String order, String genre, QuestionData questionData, String status) {
        db.beginTransaction();
        try {
            // setQuestion returns false while a question is ready and true once the data is used
            // up, so the loop inserts one row per question. The transaction adds the round's rows
            // together, and an exception before setTransactionSuccessful rolls all of them back.
            while (!questionData.setQuestion()) {
                ContentValues values = new ContentValues();
                values.put("day", day);
                values.put("ord", order);
                values.put("genre", genre);
                values.put("data", questionData.getQuestionLine());
                values.put("status", status);
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * その日に行う回数
     */
    public int getOrderCount(String day) {
        // Counts distinct ord values, so a day with rounds "0" and "1" gives 2 however many
        // questions each round holds; a day with no rows gives 0.
        Cursor cursor = db.rawQuery("SELECT COUNT(DISTINCT ord) FROM " + table + " WHERE day = ?", new String[]{day});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * その日のその回のジャンル
     */
    public String getGenre(String day, String order) {
        Cursor cursor = db.rawQuery("SELECT genre FROM " + table + " WHERE day = ? AND ord = ? LIMIT 1",
                new String[]{day, order});
        // Gives an empty string when that day has no such round.
        String genre = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return genre;
    }

    /**
     * その回の問題を順に全て
     */
    public Cursor getRound(String day, String order, String genre) {
        // Rows with a NULL status are left out; in the test table, that means every question
        // setTestRound did not pick.
        return db.rawQuery("SELECT * FROM " + table + " WHERE day = ? AND ord = ? AND genre = ? AND status IS NOT NULL ORDER BY _id",
                new String[]{day, order, genre});
    }

    /**
     * その回の未回答の問題
     */
    public Cursor getUnanswered(String day, String order, String genre) {
        return db.rawQuery("SELECT * FROM " + table + " WHERE day = ? AND ord = ? AND genre = ? AND status = ? ORDER BY _id",
                new String[]{day, order, genre, UNANSWERED});
    }

    /**
     * その回の正解数
     */
    public int getCorrectCount(String day, String order, String genre) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE day = ? AND ord = ? AND genre = ? AND status = ?",
                new String[]{day, order, genre, "correct"});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public void saveJudge(String day, String order, String genre, String line, String status) {
        // Rows are matched by their data text, so if two rows of a round hold the same line, both
        // get the status.
        db.execSQL("UPDATE " + table + " SET status = ? WHERE day = ? AND ord = ? AND genre = ? AND data = ?",
                new Object[]{status, day, order, genre, line});
    }

    /**
     * そのジャンルから count 問を無作為に選び、テストの回とする
     */
    public void setTestRound(String day, String order, String genre, String count) {
        String where = " WHERE day = ? AND ord = ? AND genre = ?";
        // Clearing the round first means a repeated call replaces the earlier pick instead of
        // adding to it.
        db.execSQL("UPDATE " + table + " SET status = NULL" + where, new Object[]{day, order, genre});
        // RANDOM() shuffles the round's rows and LIMIT keeps the first count of them; if the round
        // has fewer rows than count, every row is marked. A count that is not a number makes
        // parseInt throw NumberFormatException.
        db.execSQL("UPDATE " + table + " SET status = ? WHERE _id IN (SELECT _id FROM " + table + where
                        + " ORDER BY RANDOM() LIMIT ?)",
                new Object[]{UNANSWERED, day, order, genre, Integer.parseInt(count)});
    }

    /**
     * テストの出題と判定を消し、読みの最初から始められるようにする
     */
    public void resetTest() {
        // Clears the status of every row in this adapter's table, whatever its day, ord or genre.
        db.execSQL("UPDATE " + table + " SET status = NULL");
        SharedPreferences.Editor editor = context.getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(MainActivity.KEY_TEST_GENRE, MainActivity.allGenre[0]);
        editor.putInt(MainActivity.KEY_TEST_ORDERNUM, 0);
        editor.apply();
    }
}
