package com.teltebex.otpauth;

import android.app.Application;
import android.content.Context;

import com.teltebex.otpauth.util.DiagnosisUtil;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Sets up the settings store and the log file before any screen starts, and sends again a
 * diagnosis report whose upload failed on an earlier run.
 */
public class CustomApplication extends Application {
    // No Bugly project id ships with these sources: this is where the id registered for the app goes.
    private static final String BUGLY_APP_ID = "otpauth";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: the DIAGNOSIS_FAIL check below reads from this store.
        PreferenceUtil.init(this);
        LogUtil.init(this);
        // Every start empties the log, so it only ever holds entries from the current run.
        LogUtil.clearLog();

        // DiagnosisUtil stores the failure; the last report is sent again as it was, without
        // reproducing the logs.
        if ("1".equals(PreferenceUtil.getValue("DIAGNOSIS_FAIL", "0"))) {
            PreferenceUtil.removeValue("DIAGNOSIS_FAIL");
            DiagnosisUtil.doDiagnosis(this, false, null);
        }
    }

    /**
     * onCreate never calls this, so crash reporting starts only once some caller does.
     */
    public static void initBugly(Context context) {
        CrashReport.initCrashReport(context, BUGLY_APP_ID, false);
    }
}
