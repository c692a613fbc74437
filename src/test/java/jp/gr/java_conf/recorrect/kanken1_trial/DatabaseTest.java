/*
 * Checks the database build end to end, along with the data rules the rounds rest on, counting
 * rows straight from the database file and lines straight from the assets. The build tests start
 * MainActivity and wait for CreateDB, and the QuestionData test reads an asset directly. The
 * DBAdapter tests build once, open the test table and run setTestRound, saveJudge and resetTest
 * against it.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.firstLaunch;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.pref;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.start;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.waitForCreateDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** The database build, and the rules of QuestionData and DBAdapter that the rounds rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    @Test
    public void firstLaunchBuildsBothTablesWithProgressAndLaterLaunchesBuildNothing() throws Exception {
        start(MainActivity.class, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitForCreateDB();
        assertFalse(progress.isShowing());
        assertTrue(pref().getBoolean(MainActivity.KEY_CREATEDB, false));
        // The program table must hold exactly the lines program.txt schedules, and the test table
        // every line of every genre.
        assertEquals(scheduledLines(), rows("program"));
        assertEquals(allLines(), rows("test"));

        // A second launch with the flag set must show no progress dialog and leave both counts as
        // they were, so nothing is inserted twice.
        start(MainActivity.class, null);
        waitForCreateDB();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(scheduledLines(), rows("program"));
        assertEquals(allLines(), rows("test"));
    }

    @Test
    public void updateFromBefore114AddsOnlyTheTestTable() throws Exception {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("kanken1_trial.db");
        path.getParentFile().mkdirs();
        // Builds a version-1 database by hand with only the program table and one judged row,
        // while the preferences report a finished build without the later update.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT, ord TEXT, genre TEXT, data TEXT, status TEXT)");
        old.execSQL("INSERT INTO program (day, ord, genre, data, status) VALUES ('0', '0', '読み', 'q\ta\tc', 'correct')");
        old.setVersion(1);
        old.close();
        pref().edit().putBoolean(MainActivity.KEY_CREATEDB, true).putBoolean(MainActivity.KEY_UPDATE1_1_4, false).commit();

        start(MainActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitForCreateDB();
        assertTrue(pref().getBoolean(MainActivity.KEY_UPDATE1_1_4, false));
        // The single old row survives, so the program table was neither rebuilt nor refilled,
        // while the test table is filled from the assets.
        assertEquals(1, rows("program"));
        assertEquals(allLines(), rows("test"));
    }

    @Test
    public void questionDataReadsFromStartLineForCountLinesOrAllForZero() throws Exception {
        QuestionData part = new QuestionData(assets, QuestionData.KAKITORI, 3, 2);
        assertEquals(2, part.getQuestionCount());
        assertFalse(part.setQuestion());
        assertEquals(line("kakitori.txt", 3), part.getQuestionLine());
        assertFalse(part.setQuestion());
        assertEquals(line("kakitori.txt", 4), part.getQuestionLine());
        assertTrue(part.setQuestion());

        // With count 0, the same start line gives 22 questions from that asset.
        assertEquals(22, new QuestionData(assets, QuestionData.KAKITORI, 3, 0).getQuestionCount());
    }

    @Test
    public void setTestRoundMarksCountQuestionsOfThatGenreOnly() throws Exception {
        firstLaunch();
        DBAdapter test = new DBAdapter(RuntimeEnvironment.getApplication(), "test").open();
        test.setTestRound("0", "1", QuestionData.KAKITORI, "18");
        // Calling twice with 18 must still leave 18 marked, because each call clears the round
        // before picking.
        test.setTestRound("0", "1", QuestionData.KAKITORI, "18");
        Cursor round = test.getRound("0", "1", QuestionData.KAKITORI);
        assertEquals(18, round.getCount());
        while (round.moveToNext()) {
            // Each picked row's data must be a line of kakitori.txt, and line(file, 0) gives the
            // whole file.
            assertTrue(line("kakitori.txt", 0).contains(round.getString(round.getColumnIndexOrThrow("data"))));
        }
        assertEquals(0, test.getRound("0", "0", QuestionData.YOMI).getCount());
        test.close();
    }

    @Test
    public void resetTestClearsJudgementsAndStartsAgainAtYomi() throws Exception {
        firstLaunch();
        DBAdapter test = new DBAdapter(RuntimeEnvironment.getApplication(), "test").open();
        test.setTestRound("0", "10", QuestionData.BUNSYOUDAI, "30");
        Cursor round = test.getRound("0", "10", QuestionData.BUNSYOUDAI);
        round.moveToFirst();
        test.saveJudge("0", "10", QuestionData.BUNSYOUDAI, round.getString(round.getColumnIndexOrThrow("data")), "correct");
        assertEquals(1, test.getCorrectCount("0", "10", QuestionData.BUNSYOUDAI));
        pref().edit().putString(MainActivity.KEY_TEST_GENRE, QuestionData.BUNSYOUDAI).putInt(MainActivity.KEY_TEST_ORDERNUM, 10).commit();

        test.resetTest();
        assertEquals(0, test.getRound("0", "10", QuestionData.BUNSYOUDAI).getCount());
        assertEquals(0, test.getCorrectCount("0", "10", QuestionData.BUNSYOUDAI));
        test.close();
        // Because resetTest stores allGenre[0], this also checks that the first genre is
        // QuestionData.YOMI.
        assertEquals(QuestionData.YOMI, pref().getString(MainActivity.KEY_TEST_GENRE, ""));
        assertEquals(0, pref().getInt(MainActivity.KEY_TEST_ORDERNUM, -1));
    }

    private static long rows(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("kanken1_trial.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long rows = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return rows;
    }

    private long scheduledLines() throws Exception {
        long lines = 0;
        for (String round : line("program.txt", 0).split("\n")) {
            // Field 3 of each program.txt line is the round's line count; a trailing newline
            // leaves no empty last element, since split drops trailing empty strings.
            lines += Integer.parseInt(round.split("\t")[3]);
        }
        return lines;
    }

    private long allLines() throws Exception {
        long lines = 0;
        for (String genre : MainActivity.allGenre) {
            // Count 0 takes each genre's full set of questions, as CreateDB does for the test
            // table.
            lines += new QuestionData(assets, genre, 0, 0).getQuestionCount();
        }
        return lines;
    }

    /** Line {@code number} (from 1) of an asset, or with 0 the whole file. */
    private String line(String file, int number) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(file), "UTF-8"));
        StringBuilder all = new StringBuilder();
        String line;
        // i starts at 1, so number 0 never matches and the loop runs to the end; a number past the
        // last line also gives the whole file, each line ending in a newline.
        for (int i = 1; (line = reader.readLine()) != null; i++) {
            if (i == number) {
                return line;
            }
            all.append(line).append('\n');
        }
        return all.toString();
    }
}
