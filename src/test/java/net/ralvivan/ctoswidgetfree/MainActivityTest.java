/*
 * Robolectric tests for MainActivity and its intro screen, covering the link views, the update
 * dialog, the tutorial dialog, and restarts. ShadowDialog keeps every dialog shown during a test,
 * across activity instances, so the counts and indexes below grow with each start. assertOpens
 * consumes one started intent per call, so consecutive calls check the opened pages in click
 * order.
 */
package net.ralvivan.ctoswidgetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=net.ralvivan.ctospaid";

    private static void assertOpens(MainActivity activity, String url) {
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    private static Dialog shown(int index) {
        return ShadowDialog.getShownDialogs().get(index);
    }

    @Test
    public void eachLinkOpensItsPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Both the full-version text and its picture lead to the same store page.
        activity.findViewById(R.id.fullv).performClick();
        assertOpens(activity, STORE);
        activity.findViewById(R.id.fullpic).performClick();
        assertOpens(activity, STORE);
        activity.findViewById(R.id.fbcontact).performClick();
        assertOpens(activity, "https://facebook.com/SampleStudioApps");
        activity.findViewById(R.id.youlogo).performClick();
        assertOpens(activity, "https://www.youtube.com/channel/UC0000000000000000000000");
    }

    @Test
    public void updateDialogShowsOnceAndItsButtonsWork() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A fresh start shows the update dialog first, then the tutorial, in the order
        // MainActivity calls them.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog update = shown(0);
        update.findViewById(R.id.dwnld).performClick();
        assertOpens(activity, "https://play.google.com/store/apps/developer?id=Sample+Studio");
        update.findViewById(R.id.dismiss).performClick();
        assertFalse(update.isShowing());

        // The next start shows the tutorial alone
        Robolectric.setupActivity(MainActivity.class);
        // Only one dialog is added, and it lacks the download button, so the update flag that
        // MainActivity reads is now set.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertNull(shown(2).findViewById(R.id.dwnld));
    }

    @Test
    public void recreatedActivityShowsNoDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // A non-null saved state makes onPostCreate return early, so the count stays at the two
        // dialogs from the first start.
        Robolectric.buildActivity(MainActivity.class).setup(state);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tutorialFlipsAndCloses() {
        Robolectric.setupActivity(MainActivity.class);
        // The tutorial is shown last, so it is the latest dialog.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        ViewFlipper pages = tutorial.findViewById(R.id.tutflipper);
        tutorial.findViewById(R.id.nexttut).performClick();
        assertEquals(1, pages.getDisplayedChild());
        tutorial.findViewById(R.id.backbtn).performClick();
        assertEquals(0, pages.getDisplayedChild());
        tutorial.findViewById(R.id.skip).performClick();
        assertFalse(tutorial.isShowing());

        Robolectric.setupActivity(MainActivity.class);
        tutorial = ShadowDialog.getLatestDialog();
        // On another start, the close button dismisses the tutorial just as skip did.
        tutorial.findViewById(R.id.closetut).performClick();
        assertFalse(tutorial.isShowing());
    }
}
