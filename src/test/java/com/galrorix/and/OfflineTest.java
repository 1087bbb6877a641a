/*
 * Runs without the local server rule, so the app's requests get no answer, and checks how the
 * launch screen and a screen that needs the network respond. Each test waits on the looper for a
 * MaterialDialog and presses its buttons as a user would.
 */
package com.galrorix.and;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galrorix.and.activity.LaunchActivity;
import com.galrorix.and.activity.RewardsLearnMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With no server to reach and no network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void launchWithoutCmsDataOffersOnlyToQuit() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The dialog appears only after the CMS fetch has failed, so the test waits for it instead
        // of checking at once.
        AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button quits the app, which finishes the launch screen.
        AppTestSupport.runUntil(launch::isFinishing);
    }

    @Test
    public void aScreenOpenedWithoutNetworkPromptsWithDialogsThatBackLeavesOpen() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network tells the app that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RewardsLearnMoreActivity screen = Robolectric.buildActivity(RewardsLearnMoreActivity.class).setup().get();
        AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        Dialog prompt = ShadowDialog.getLatestDialog();
        // Back leaves the prompt showing; it can only be answered through its buttons.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        ((MaterialDialog) prompt).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button leads on to a second dialog, which is known to be there once the
        // latest dialog is no longer the prompt.
        AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != prompt);

        Dialog troubleshooting = ShadowDialog.getLatestDialog();
        troubleshooting.onBackPressed();
        assertTrue(troubleshooting.isShowing());
        ((MaterialDialog) troubleshooting).getActionButton(DialogAction.NEUTRAL).performClick();
        // The neutral button of the troubleshooting dialog closes the screen.
        assertTrue(screen.isFinishing());
    }
}
