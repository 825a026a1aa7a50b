/*
 * Drives the SDK's screens in Robolectric tests as a player would. open takes the activity the SDK
 * last asked to start and builds it through its full lifecycle, and tap, type and text find views
 * by resource name through ResourceUtil. Taps and dialog answers call Await.idle afterwards, so
 * the caller's next assertion sees what the click set off; typing does not call it.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.nortavo.platform.common.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plays the player: opens the screens the SDK starts, taps and types on them. */
public final class Screens {

    /** The screen the SDK started last, opened as Android would open it. */
    public static <T extends Activity> T open(Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen can be opened once
        // only, and screens open in the order they were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when nothing was started, because the null then differs from the expected class
        // name.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void tap(Activity activity, String viewName) {
        activity.findViewById(ResourceUtil.getId(activity, viewName)).performClick();
        Await.idle();
    }

    public static void type(Activity activity, String viewName, String text) {
        ((TextView) activity.findViewById(ResourceUtil.getId(activity, viewName))).setText(text);
    }

    public static String text(Activity activity, String viewName) {
        return ((TextView) activity.findViewById(ResourceUtil.getId(activity, viewName))).getText().toString();
    }

    /** Waits for a dialog that asks the player something (not the busy one) and gives its text. */
    public static String awaitDialog() {
        Await.until(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is itself an AlertDialog, so the busy spinner must be excluded here,
            // or its message would be returned instead of the question.
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps a button of the dialog on top. */
    public static void answerDialog(int which) {
        // This is always the most recent AlertDialog, whether or not it is still showing; which is
        // one of the DialogInterface.BUTTON_ constants.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        Await.idle();
    }

    public static void confirmDialog() {
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }
}
