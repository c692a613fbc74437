/*
 * Walks the program screens as a user would: the day screen and its calendar overlay, and a
 * round's question, answer, handwriting and enlargement. It also covers the judging buttons,
 * interrupting and stepping back, and the result screen that moves the saved position. Each test
 * builds the database with firstLaunch, sets KEY_DAYS and KEY_ORDERNUM where it needs another
 * position, and checks the texts, views and saved position that follow.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.click;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.firstLaunch;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.firstRound;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.next;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.sleep;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.pref;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.start;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The program: the day screen with its calendar, a round, and the result that moves the program on. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Test
    public void dayScreenShowsTodayNextGenreAndCalendar() throws Exception {
        MainActivity main = firstLaunch();
        // Days count from 0, and so do orders within a day, so this is the third day's second
        // round.
        pref().edit().putInt(MainActivity.KEY_DAYS, 2).putInt(MainActivity.KEY_ORDERNUM, 1).commit();
        click(main, "プログラム");
        ProgramDescriptionActivity day = next(main, ProgramDescriptionActivity.class);
        assertEquals(day.getString(R.string.day_3), text(day, R.id.programDiscription_discription));
        assertEquals(QuestionData.ATEJI, text(day, R.id.programDiscription_nextprogram));
        // Opening the day screen stores that day's round count, which ResultActivity later
        // compares against.
        assertEquals(2, pref().getInt(MainActivity.KEY_ORDERCOUNT, 0));

        // The calendar appears in its own overlay window: days before today are checked, today has
        // its own animated mark, and later days have no image.
        View calendar = overlay(day, R.id.cal_1);
        assertEquals(R.mipmap.cal_check, image(calendar, R.id.cal_1_flag));
        assertEquals(R.mipmap.cal_check, image(calendar, R.id.cal_2_flag));
        assertEquals(R.mipmap.cal_today, image(calendar, R.id.cal_3_flag));
        assertNotNull(calendar.findViewById(R.id.cal_3_flag).getAnimation());
        assertNull(((ImageView) calendar.findViewById(R.id.cal_4_flag)).getDrawable());
        calendar.findViewById(R.id.cal_30).performClick();
        // The first tap comes within a second of the screen opening and leaves the calendar open;
        // the guard reads the wall clock, so the test sleeps 1001 ms before the tap that closes
        // it.
        assertNotNull(overlay(day, R.id.cal_1));
        sleep(1001);
        calendar.findViewById(R.id.cal_30).performClick();
        assertNull(overlay(day, R.id.cal_1));

        click(day, "次へ");
        Intent round = shadowOf(day).getNextStartedActivity();
        assertEquals(QuestionDisplayActivity.class.getName(), round.getComponent().getClassName());
        assertEquals("program", round.getStringExtra("FROM"));
        // Next starts the round with FROM "program", the table name the round and result screens
        // open, and finishes the day screen.
        assertTrue(day.isFinishing());
        day = start(ProgramDescriptionActivity.class, null);
        click(day, "戻る");
        assertTrue(day.isFinishing());
    }

    @Test
    public void roundShowsQuestionAnswerHandwritingAndEnlargementThenResult() throws Exception {
        QuestionDisplayActivity round = firstRound();
        // A round also opens with an overlay whose return button closes it.
        overlay(round, R.id.return_btn).findViewById(R.id.return_btn).performClick();
        assertNull(overlay(round, R.id.return_btn));

        assertEquals(QuestionData.YOMI, text(round, R.id.program_title));
        assertEquals("以下の【】内の漢字の読みをひらがなで記せ。", text(round, R.id.program_statement));
        assertEquals("1 / 5", text(round, R.id.program_progress));
        assertEquals("計画に【齟齬】をきたす。", text(round, R.id.program_questionText));

        click(round, "答え");
        assertEquals("そご", text(round, R.id.program_answerText));
        assertEquals("物事がうまくかみ合わず、食い違うこと。", text(round, R.id.program_commentaryText));

        ViewGroup area = round.findViewById(R.id.program_view);
        click(round, "手書き");
        // The handwriting button toggles: the first press adds a DrawNoteView as the area's last
        // child, and the second removes it.
        assertTrue(area.getChildAt(area.getChildCount() - 1) instanceof DrawNoteView);
        click(round, "消去");
        click(round, "手書き");
        assertFalse(area.getChildAt(area.getChildCount() - 1) instanceof DrawNoteView);

        // Tapping each of these texts shows the enlargement layout with the same text, and tapping
        // the layout hides it again.
        int[] enlargeable = {R.id.program_questionText, R.id.program_answerText, R.id.program_commentaryText};
        for (int id : enlargeable) {
            round.findViewById(id).performClick();
            assertEquals(View.VISIBLE, round.findViewById(R.id.program_extensionLayout).getVisibility());
            assertEquals(text(round, id), text(round, R.id.program_extensionTextview));
            round.findViewById(R.id.program_extensionLayout).performClick();
            assertEquals(View.GONE, round.findViewById(R.id.program_extensionLayout).getVisibility());
        }

        judge(round, "正解");
        assertEquals("2 / 5", text(round, R.id.program_progress));
        // Judging moves on to the next question and empties the answer until it is asked for
        // again.
        assertEquals("", text(round, R.id.program_answerText));
        judge(round, "不正解");
        judge(round, "正解");
        judge(round, "正解");
        // After four of five judgements no screen has started yet; the fifth opens the result,
        // which scores the three correct answers.
        assertNull(shadowOf(round).peekNextStartedActivity());
        judge(round, "不正解");
        ResultActivity result = next(round, ResultActivity.class);
        assertEquals(QuestionData.YOMI, text(result, R.id.result_genre));
        assertEquals("3 / 5", text(result, R.id.result_score));
        // The result has moved the position from round 0 to round 1 of the same day.
        assertEquals(1, pref().getInt(MainActivity.KEY_ORDERNUM, 0));
        click(result, "戻る");
        assertTrue(result.isFinishing());
    }

    @Test
    public void wordGroupRoundShowsAndEnlargesItsWordGroup() throws Exception {
        firstLaunch();
        // The second day's second round, whose questions come with a word group.
        pref().edit().putInt(MainActivity.KEY_DAYS, 1).putInt(MainActivity.KEY_ORDERNUM, 1).commit();
        QuestionDisplayActivity round = nextRound();
        assertEquals(QuestionData.JYUKUGOKAKITORI, text(round, R.id.program_title));
        String group = text(round, R.id.program_wordgroup);
        assertEquals("いんぎん・えんさ・きゅうだん・しょうよう・ろうかい", group);
        round.findViewById(R.id.program_wordgroup).performClick();
        assertEquals(group, text(round, R.id.program_extensionTextview));
    }

    @Test
    public void interruptionAsksAndLeavingResumesAtFirstUnanswered() throws Exception {
        QuestionDisplayActivity round = firstRound();
        judge(round, "正解");
        judge(round, "正解");
        round.findViewById(R.id.program_interruption).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation's negative button keeps the round open, and its positive button
        // finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(round.isFinishing());
        round.findViewById(R.id.program_interruption).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(round.isFinishing());

        // Reopening from the day screen resumes at the first unanswered question; two were judged,
        // so it shows the third.
        round = nextRound();
        assertEquals("3 / 5", text(round, R.id.program_progress));
        assertEquals("悪人の【跋扈】を許さない。", text(round, R.id.program_questionText));
    }

    @Test
    public void backOneShowsThePreviousQuestionAgainAndResumesThere() throws Exception {
        QuestionDisplayActivity round = firstRound();
        // On the first question there is nothing to step back to, so the progress stays at 1 / 5.
        round.findViewById(R.id.program_backone).performClick();
        assertEquals("1 / 5", text(round, R.id.program_progress));
        judge(round, "正解");
        judge(round, "正解");
        // After two judgements the step back shows question 2 again, and the reopened round starts
        // there instead of at question 3.
        round.findViewById(R.id.program_backone).performClick();
        assertEquals("2 / 5", text(round, R.id.program_progress));
        assertEquals("【鬱蒼】とした森を歩く。", text(round, R.id.program_questionText));
        round.finish();

        round = nextRound();
        assertEquals("2 / 5", text(round, R.id.program_progress));
    }

    @Test
    public void dayLastRoundMovesToNextDayAndDayThirtyMovesNoFurther() throws Exception {
        firstLaunch();
        pref().edit().putInt(MainActivity.KEY_DAYS, 0).putInt(MainActivity.KEY_ORDERNUM, 1).commit();
        // The day screen is opened first so that it stores KEY_ORDERCOUNT for day 0; the result of
        // round 1 then moves the program to day 1, round 0.
        start(ProgramDescriptionActivity.class, null);
        start(ResultActivity.class, new Intent().putExtra("FROM", "program"));
        assertEquals(1, pref().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(0, pref().getInt(MainActivity.KEY_ORDERNUM, -1));

        pref().edit().putInt(MainActivity.KEY_DAYS, 29).putInt(MainActivity.KEY_ORDERNUM, 2).commit();
        ProgramDescriptionActivity day = start(ProgramDescriptionActivity.class, null);
        assertEquals(day.getString(R.string.day_30), text(day, R.id.programDiscription_discription));
        start(ResultActivity.class, new Intent().putExtra("FROM", "program"));
        // On day index 29, the thirtieth, the position stays where it was after its last round.
        assertEquals(29, pref().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(2, pref().getInt(MainActivity.KEY_ORDERNUM, 0));
    }

    /** The day screen's Next: the round that the program stands at. */
    private static QuestionDisplayActivity nextRound() {
        ProgramDescriptionActivity day = start(ProgramDescriptionActivity.class, null);
        click(day, "次へ");
        return next(day, QuestionDisplayActivity.class);
    }

    private static void judge(Activity round, String button) throws InterruptedException {
        // The judging buttons ignore taps that come too soon after the last one by the wall clock,
        // so each judgement waits 101 ms first.
        sleep(101);
        click(round, button);
    }

    /** The overlay window that holds the view {@code id}, or null. */
    private static View overlay(Activity activity, int id) {
        // Overlays are added straight to the window manager, so they are found among its views
        // rather than in the activity's layout.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private static int image(View calendar, int id) {
        // Gives the resource id the image's drawable was created from, for comparing with mipmap
        // ids.
        return shadowOf(((ImageView) calendar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
