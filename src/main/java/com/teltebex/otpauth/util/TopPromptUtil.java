/*
 * Shows one prompt dialog at a time, pinned to the top of the screen, and keeps it in a static
 * field so the next prompt or closePrompt can dismiss it. Every public show method funnels into
 * show, which cancels pending handler callbacks, dismisses any visible prompt, builds a
 * TopPromptDialog from either a resource id or a string, then widens it to the screen width minus
 * 20dp and sets its gravity to the top. Only success prompts schedule an auto-dismiss, after 3000
 * ms on the shared handler. Exceptions from dismissing or showing are swallowed.
 */
package com.teltebex.otpauth.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.teltebex.otpauth.dialog.TopPromptDialog;
import com.teltebex.otpauth.enums.PromptType;

public class TopPromptUtil {
    /**
     * The prompt currently held, or null; each show replaces it and a successful dismiss clears
     * it.
     */
    private static TopPromptDialog dlg;
    /**
     * Shared by the success timer and show, so removeCallbacksAndMessages(null) in show cancels
     * any pending auto-dismiss.
     */
    private static final Handler handler = new Handler();

    public static void showError(Activity context, int message) {
        show(context, message, PromptType.ERROR, null);
    }

    /**
     * String overloads pass 0 as the resource id; show uses the string whenever it is non-null.
     */
    public static void showError(Activity context, String message) {
        show(context, 0, PromptType.ERROR, message);
    }

    public static void showError(Dialog dialog, String message) {
        show(dialog.getContext(), 0, PromptType.ERROR, message);
    }
    public static void showError(Dialog dialog, int message) {
       show(dialog.getContext(), message, PromptType.ERROR, null);
    }

    /**
     * Like every prompt, show clears any pending auto-dismiss first, so an earlier success
     * prompt's timer cannot close this newer prompt early.
     */
    public static void showSuccess(Context context, int message) {
        show(context, message, PromptType.SUCCESS, null);

        // Dismisses whatever dlg holds 3000 ms later, unless a later show removes this callback
        // first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dlg != null && dlg.isShowing()) {
                    try {
                        dlg.dismiss();
                        dlg = null;
                    }
                    catch (Exception ignore) {}
                }
            }
        }, 3000);
    }

    public static void showWarn(Activity context,int message) {
        show(context, message, PromptType.WARNING, null);
    }


    /**
     * Does nothing when no prompt is showing; if dismiss throws, dlg keeps its reference.
     */
    public static void closePrompt() {
        if (dlg != null && dlg.isShowing()) {
            try {
                dlg.dismiss();
                dlg = null;
            }
            catch (Exception ignore) {}
        }
    }

    private static void show(Context context, int message, PromptType type, String value) {
        // A pending success timer would otherwise close this newer prompt.
        handler.removeCallbacksAndMessages(null);
        if (dlg != null && dlg.isShowing()) {
            try {
                dlg.dismiss();
                dlg = null;
            }
            catch (Exception ignore) {}
        }

        // A null string selects the resource-id constructor, so int overloads must pass null.
        if (null == value) {
            dlg = new TopPromptDialog(context, message, type);
        } else {
            dlg = new TopPromptDialog(context, value, type);
        }
        
        
        try {
            dlg.show();
            Window window = dlg.getWindow();
            if (window != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                WindowManager.LayoutParams params = window.getAttributes();
                // The 20dp margin is converted to pixels for the screen density: at density 2.0 it
                // is 40 px, so a 1080 px wide screen gives a 1040 px wide prompt.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
                params.width = context.getResources().getDisplayMetrics().widthPixels - margin;
                window.setAttributes(params);
                window.setGravity(Gravity.TOP);
            }
        } catch (Exception ignore) {}
    }

}
