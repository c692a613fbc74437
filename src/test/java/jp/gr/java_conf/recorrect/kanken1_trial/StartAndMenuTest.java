/*
 * Robolectric tests drive the app from its launcher entry through the main screen's first dialog
 * and its menu buttons. Each test starts an activity through the shared support helpers and then
 * reads Robolectric shadows for started intents, shown dialogs, toasts and finishing state. The
 * overlay tests switch ShadowSettings' overlay flag between steps, and the assertions show the
 * main screen asking again only while that flag is off. The roadmap test walks one menu screen
 * through four pages and returns after each.
 */
package jp.gr.java_conf.recorrect.kanken1_trial;

import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.click;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.next;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.pass;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.shows;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.start;
import static jp.gr.java_conf.recorrect.kanken1_trial.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The start, the overlay permission, the full product and the roadmap. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

    @Test
    public void launcherShowsSplashForOneSecondThenMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent must resolve to the splash screen rather than the main screen, so
        // the checks below cover the first screen a user sees.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = start(SplashActivity.class, launch);
        assertTrue(shows(splash, splash.getString(R.string.app_name)));

        // A full back key press, down then up, is sent during the splash, and the assertions after
        // it show it neither finishes the splash early nor starts another screen.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 900 plus the later 200 brackets the one-second delay: at 900 nothing has started yet,
        // while at 1100 the splash is finishing and the main screen comes next.
        pass(900);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        pass(200);
        assertTrue(splash.isFinishing());
        next(splash, MainActivity.class);
    }

    @Test
    public void overlayDialogOpensSettingsAndAsksAgainWhileOff() {
        MainActivity main = start(MainActivity.class, null);
        // The test never sets the overlay flag, so the first shown dialog is taken to be the
        // overlay prompt and its title is checked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.alert_overray_title), shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click, so the started settings
        // activity and the toast are recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent is scoped to this app through a package: URI built from its own
        // package name.
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());
        assertEquals("Please turn ON", ShadowToast.getTextOfLatestToast());

        // A cancelled result while the flag is still off must start the same settings screen
        // again.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Only after the flag is turned on does a returned result start nothing further.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void noOverlayDialogOncePermitted() {
        ShadowSettings.setCanDrawOverlays(true);
        start(MainActivity.class, null);
        // Progress dialogs are allowed here, and any other kind of shown dialog fails the test as
        // an unwanted overlay prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof ProgressDialog);
        }
    }

    @Test
    public void productButtonOpensMarket() {
        MainActivity main = start(MainActivity.class, null);
        click(main, "製品版のご案内");
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI names the full product's id, which differs from this trial app's own
        // package.
        assertEquals("market://details?id=jp.gr.java_conf.Kanken1", market.getDataString());
    }

    @Test
    public void roadmapMenuOpensEachPage() {
        MainActivity main = start(MainActivity.class, null);
        click(main, "完全攻略ロードマップ");
        SuccessMenuActivity menu = next(main, SuccessMenuActivity.class);
        assertEquals(menu.getString(R.string.successmenu_description), text(menu, R.id.successmenu_descriptionText));

        // Button labels and expected page strings are parallel arrays: the button at index i must
        // open a page that shows the string pages[i].
        String[] buttons = {"漢検1級とは", "出題ジャンル", "プログラムの進め方", "アプリの使い方"};
        int[] pages = {R.string.successroad_about, R.string.successroad_genre,
                R.string.successroad_program, R.string.successroad_app};
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            SuccessRoadActivity page = next(menu, SuccessRoadActivity.class);
            assertTrue(shows(page, page.getString(pages[i])));
            // Back finishes each page, so the next pass of the loop clicks on the menu again.
            click(page, "戻る");
            assertTrue(page.isFinishing());
        }
        click(menu, "戻る");
        assertTrue(menu.isFinishing());
    }
}
