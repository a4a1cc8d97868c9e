/*
 * Runs a diagnosis on a background thread: it can rebuild the logs (device info, logcat copy and a
 * network check) in the diagnosis directory, zips that directory, uploads the zip through
 * HttpClient and reports the upload result to a DoWithDiagnosisResult callback. Two static fields
 * are shared: the latest runnable, which stopDiagnosis and updateActivity act on, and
 * uiDiagnosisRunning, which is set when a run with a callback and reproduceLog starts and cleared
 * when a reproduceLog run ends. produceLog is synchronized, so log generation from concurrent runs
 * happens one run at a time.
 */
package com.teltebex.otpauth.util;

import android.content.Context;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.interfaces.DoWithDiagnosisResult;

import java.io.File;

public class DiagnosisUtil {
    public final static String LOG_ZIP_NAME = "android_diagnosis.zip";

    public final static String SERVER_DOMAIN = "https://otplog.example";
    private static DiagnosisRunnable runnable;
    /**
     * Each call replaces runnable, so stopDiagnosis and updateActivity reach only the newest run
     * while earlier threads carry on.
     */
    public static void doDiagnosis(final Context c, final boolean reproduceLog, DoWithDiagnosisResult activity) {
        if(activity != null && reproduceLog) {
            uiDiagnosisRunning = true;
        }
        runnable = new DiagnosisRunnable(c, reproduceLog, activity);
        new Thread(runnable).start();
    }

    private static boolean uiDiagnosisRunning = false;
    /**
     * Creates only the last directory level; a failure is logged and not raised, so the later
     * device.log creation fails as well.
     */
    private static void initDiagnosisDir(Context c){
        File file;
        file = new File(c.getExternalFilesDir(null) + "/diagnosis/");
        if (!file.exists()) {
            boolean ret = file.mkdir();
            if (!ret) {
                LogUtil.e(c.getString(R.string.fail_create_diag_dir));
            }
        }
    }

    /**
     * isStop is checked between steps, so a stop lets the current step finish and skips the later
     * ones; the result is false when the network check does not run, and run ignores it.
     */
    private static synchronized boolean produceLog(Context c, DiagnosisRunnable runnable){
        initDiagnosisDir(c);
        if(!runnable.isStop) {
            LogUtil.i(c.getString(R.string.diagnosis_system));
            DeviceUtil.saveDeviceInfoToFiles(c);
        }

        if(!runnable.isStop) {
            LogUtil.i(c.getString(R.string.save_log));
            LogUtil.saveLogcatToFile();
            LogUtil.cpLogForDiagnos();
        }
        boolean checkResult = false;
        if(!runnable.isStop) {
            LogUtil.i(c.getString(R.string.check_network));
            checkResult = NetworkCheckUtil.checkNetwork(c);
        }
        return checkResult;
    }

    public static void stopDiagnosis(){
        if(runnable!=null) {
            runnable.stopDiagnosis();
        }
    }

    public static boolean IsUIDiagnosisRunning(){
        return uiDiagnosisRunning;
    }
    /**
     * Lets a new screen receive the result of the current run; run reads the field once just
     * before the callback, so a swap after that read is not seen.
     */
    public static void updateActivity(DoWithDiagnosisResult activity){
        if(runnable!=null) {
            runnable.activity = activity;
        }
    }

    public static class DiagnosisRunnable implements Runnable {
        private DoWithDiagnosisResult activity;
        private final Context c;
        private final boolean reproduceLog;
        /**
         * volatile so the flag set by stopDiagnosis on the caller's thread is seen by the
         * diagnosis thread.
         */
        public volatile boolean isStop = false;
        DiagnosisRunnable(Context c, boolean reproduceLog, DoWithDiagnosisResult activity){
            this.c = c;
            this.reproduceLog = reproduceLog;
            this.activity = activity;
        }
        @Override
        public void run() {
            // Without reproduceLog no logs are produced, and whatever is already in the diagnosis
            // directory gets zipped.
            if(reproduceLog){
                produceLog(c, this);
            }

            // A stop request skips zipping and uploading, and a UI run clears its flag.
            if(isStop){
                LogUtil.i(c.getString(R.string.exit_diagnosis));
                if (reproduceLog) uiDiagnosisRunning = false;
                return;
            }

            String logZipPath = c.getExternalFilesDir(null) + "/" + DiagnosisUtil.LOG_ZIP_NAME;

            try {
                ZipUtil.ZipFolder(c.getExternalFilesDir(null) + "/diagnosis/", logZipPath);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
                // A partial or older zip must not be uploaded as this run's report.
                new File(logZipPath).delete();
            }
            File zipFile = new File(logZipPath);
            // Whether a zip file exists is what decides whether the upload goes ahead.
            if (!zipFile.exists()) {
                LogUtil.e(c.getString(R.string.fail_find_log));
                if (reproduceLog) uiDiagnosisRunning = false;
                return;
            }
            long fileSize = zipFile.length();

            HttpClient hc = new HttpClient(c);
            boolean uploadResult = hc.applyUploadUrl(DiagnosisUtil.SERVER_DOMAIN + "/api/file/uploadUrl", DiagnosisUtil.LOG_ZIP_NAME, fileSize, logZipPath);
            // A failed upload is recorded as DIAGNOSIS_FAIL = "1"; nothing in this class clears
            // it.
            if(!uploadResult) {
                PreferenceUtil.setValue("DIAGNOSIS_FAIL","1");
            }
            DoWithDiagnosisResult activity = this.activity;
            if(activity!=null) {
                activity.doWithDiagnosisResult(uploadResult);
            }
            // Only a run that reproduces the logs is the UI's run, so a background run leaves the
            // flag to it.
            if (reproduceLog) uiDiagnosisRunning = false;
        }
        public void stopDiagnosis(){
            this.isStop = true;
        }
    }

}
