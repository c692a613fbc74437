/*
 * Robolectric tests run the app's test mode end to end and check that a new test discards an
 * unfinished one. The first test goes through the description screen and answers all 135
 * questions. It records each question's genre title, compares that sequence with COUNTS laid over
 * MainActivity.allGenre, and ends on the score screen. The second test seeds a database round and
 * saved preferences at a later genre, then asserts that starting begins at question one of the
 * first genre and that the seeded round is gone.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.click;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.firstLaunch;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.next;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.pref;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.sleep;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.start;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The test, from its description through 135 questions to its result. */
@RunWith(RobolectricTestRunner.class)
public class TestModeTest {

    /**
     * Questions per genre in allGenre order, summing to 135, the test length; e.g. the first 30
     * belong to allGenre[0], so question 31 is the first of allGenre[1].
     */
    private static final int[] COUNTS = {30, 18, 2, 5, 15, 10, 5, 5, 5, 10, 30};

    @Test
    public void wholeTestRunsTheGenresInOrderToItsResult() throws Exception {
        MainActivity main = firstLaunch();
        click(main, "本テスト");
        TestDescriptionActivity description = next(main, TestDescriptionActivity.class);
        // The description screen shows a count per genre, and two of them are sampled against the
        // values in COUNTS.
        assertEquals("30問", text(description, R.id.testDiscription_yomi));
        assertEquals("10問", text(description, R.id.testDiscription_tairui));
        click(description, "開始");
        TestDisplayActivity test = next(description, TestDisplayActivity.class);

        List<String> expected = new ArrayList<>();
        for (int i = 0; i < COUNTS.length; i++) {
            expected.addAll(Collections.nCopies(COUNTS[i], MainActivity.allGenre[i]));
        }
        List<String> asked = new ArrayList<>();
        for (int n = 1; n <= 135; n++) {
            assertEquals(n + " / 135", text(test, R.id.program_progress));
            asked.add(text(test, R.id.program_title));
            // The back-one control stays hidden on every question, so the test never offers a way
            // back to an earlier one.
            assertEquals(View.INVISIBLE, test.findViewById(R.id.program_backone).getVisibility());
            // At question 31, after the 30 first-genre answers, preferences already hold the
            // second genre and order number 1.
            if (n == 31) {
                assertEquals(MainActivity.allGenre[1], pref().getString(MainActivity.KEY_TEST_GENRE, ""));
                assertEquals(1, pref().getInt(MainActivity.KEY_TEST_ORDERNUM, 0));
            }
            // Only the first question exercises the answer tools: handwriting adds a DrawNoteView
            // as the last child of the question area, and tapping the answer copies its text into
            // the enlarged view.
            if (n == 1) {
                click(test, "答え");
                ViewGroup area = test.findViewById(R.id.program_view);
                click(test, "手書き");
                assertTrue(area.getChildAt(area.getChildCount() - 1) instanceof DrawNoteView);
                test.findViewById(R.id.program_answerText).performClick();
                assertEquals(text(test, R.id.program_answerText), text(test, R.id.program_extensionTextview));
            }
            // Each grading click comes after sleep(101), just over 100, and the 135 recorded steps
            // and the final score rely on every click advancing.
            sleep(101);
            // Marking the first 100 correct and the last 35 wrong gives the expected score of 100
            // / 135.
            click(test, n <= 100 ? "正解" : "不正解");
        }
        assertEquals(expected, asked);

        TestResultActivity result = next(test, TestResultActivity.class);
        assertEquals("100 / 135", text(result, R.id.testresult_score));
        click(result, "戻る");
        assertTrue(result.isFinishing());
    }

    @Test
    public void newTestStartsAfreshAtYomiWithNewQuestions() throws Exception {
        firstLaunch();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication(), "test").open();
        // Seed a saved round at BUNSYOUDAI with order 10, mirrored in preferences, so the test's
        // state looks like one stopped partway.
        db.setTestRound("0", "10", QuestionData.BUNSYOUDAI, "30");
        db.close();
        pref().edit().putString(MainActivity.KEY_TEST_GENRE, QuestionData.BUNSYOUDAI).putInt(MainActivity.KEY_TEST_ORDERNUM, 10).commit();

        TestDescriptionActivity description = start(TestDescriptionActivity.class, null);
        click(description, "開始");
        TestDisplayActivity test = next(description, TestDisplayActivity.class);
        assertEquals(QuestionData.YOMI, text(test, R.id.program_title));
        assertEquals("1 / 135", text(test, R.id.program_progress));
        db.open();
        // Starting afresh must remove that seeded round, leaving no rows for it.
        assertEquals(0, db.getRound("0", "10", QuestionData.BUNSYOUDAI).getCount());
        db.close();
    }
}
