package com.teltebex.otpauth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Does the host's part that Robolectric leaves out: starts the launcher activity from the
 * manifest and then every activity the app starts, keeps them in one task as Android does
 * (launchMode singleTask hands the intent to the instance already there through onNewIntent), and
 * takes finished activities off the stack, resuming the one below.
 */
public class Host {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Bottom first, top last; started also keeps activities that were later destroyed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> started = new ArrayList<>();

    public Host() {
        // The code rings (CountDownView) animate for many seconds: frames come only as time passes.
        ShadowChoreographer.setPaused(true);
    }

    /** Every activity started so far, in order. */
    public List<Activity> activities() {
        return started;
    }

    /** Starts the app from its launcher intent and returns the activity on screen. */
    public Activity launch() {
        // The launcher activity declared in the manifest.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return settle();
    }

    /** Starts the app and accepts the privacy terms, as a user does on the first run. */
    public Activity launchAccepted() {
        launch().findViewById(R.id.buttonAccept).performClick();
        return settle();
    }

    /** Clicks the view with the given id on the screen on top, then settles. */
    public Activity click(int id) {
        top().findViewById(id).performClick();
        return settle();
    }

    /** Clicks the view with the given id in the dialog shown last, then settles. */
    public Activity clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return settle();
    }

    /** Chooses an item of the popup menu shown last, then settles. */
    public Activity choose(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return settle();
    }

    /** The user leaves the app, whileAway runs, and the user comes back to the same screen. */
    public Activity leaveAndReturn(Runnable whileAway) {
        // Only the top activity goes through pause and stop; the ones below are already stopped.
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        c.pause().stop();
        whileAway.run();
        c.restart().resume();
        return settle();
    }

    /** Runs the looper until the condition holds, for at most 30 s, and asserts that it does. */
    public void waitUntil(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 100 ms make the 30 s; the sleep gives background threads real time, and
        // settle runs what they post to the main looper.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(100);
            settle();
        }
        // Checked once more so that the last settle counts.
        if (!condition.call()) {
            throw new AssertionError("still not so after 30 s; on screen: " + top());
        }
    }

    /** The text of the top prompt (TopPromptUtil) shown last. */
    public static String prompt() {
        // The latest dialog of any kind, so the prompt must be the last dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.textView)).getText().toString();
    }

    /** Runs the main looper and every activity start it led to; returns the activity on screen. */
    public Activity settle() {
        Intent next;
        do {
            // One frame: the looper's tasks, then layout and drawing.
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            // A started activity may start another, so the loop runs until none is pending.
            next = shadowOf(app).getNextStartedActivity();
            // An intent for no class of this app (the permission request) is the system's part.
            if (next != null && next.getComponent() != null) {
                start(next);
            }
        } while (next != null);
        dropFinished();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> cls;
        ActivityInfo info;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // singleTask reuses an unfinished instance: everything above it is finished, and the new
        // intent arrives between pause and resume.
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().getClass() == cls && !c.get().isFinishing()) {
                    // Finished from the top down.
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                    }
                    dropFinished();
                    c.pause().newIntent(intent).resume();
                    return;
                }
            }
        }
        // Android's order: the old top pauses, the new one is created, started and resumed, then
        // the old one stops.
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        stack.add(controller);
        started.add(controller.get());
        // Android runs no onStart or onResume for an activity that finished inside onCreate.
        if (!controller.get().isFinishing()) {
            // No saved state is passed to postCreate.
            controller.start().postCreate(null).resume().visible();
            if (below != null && !below.isFinishing()) {
                // After the add, size - 2 is the activity that was below.
                stack.get(stack.size() - 2).stop();
            }
        }
    }

    private void dropFinished() {
        // Walking from the top down keeps removals from shifting the indices still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                // The activity beneath resumes before the finished one is stopped and destroyed,
                // as on Android.
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                c.pause().stop().destroy();
            } else if (c.get().isDestroyed()) {
                stack.remove(i);
            }
        }
    }
}
