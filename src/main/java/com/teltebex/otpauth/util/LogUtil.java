/*
 * Timestamps each message, sends it to Android logcat under one tag and appends it as a line to a
 * UTF-8 text file; every level except DEBUG also keeps the line in an in-memory list. init must
 * run first to set the file paths, and writeLogtoFile and clearLog return early until it has.
 * clearLog, getHisLogForShow and getLogList rely on each line starting with the date written by
 * addTime, and use needSaveLog to find the first line inside a day window. Other helpers capture
 * logcat output and copy the log into a diagnosis folder.
 */
package com.teltebex.otpauth.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LogUtil {

    /** Log Tag*/
    private static final String TAG = "otpauth";
    /**
     * Public, so any caller can reach it; the leading yyyy-MM-dd part followed by a space is
     * exactly what needSaveLog splits back out of each line.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    private static String logName;
    private static String logcatFileName;
    private static String logDiagName ;
    /**
     * Holds INFO, ERROR, WARN and NOTICE lines of the current process only, and init empties it.
     * getLogList iterates a copy, so it does not hold the list's lock while filtering.
     */
    private static final List<String> logList = Collections.synchronizedList(new ArrayList<>());

    /** the number of days of history log saved  */
    private static final int HISTORY_LOG_SAVE_DAY = 60;

    /** the number of days of history log shown  */
    private static final int HISTORY_LOG_SHOW_DAY = 15;

    /**
     * The log file is always opened in append mode, so it keeps growing across init calls while
     * the in-memory list restarts empty.
     */
    public static void init(Context activity) {
        logName = activity.getExternalFilesDir(null) + "/" + "log.text";
        logcatFileName = activity.getExternalFilesDir(null) + "/diagnosis/logcat.log";
        logDiagName = activity.getExternalFilesDir(null) + "/diagnosis/ui.log";
        logList.clear();
    }

    // Synchronized because SimpleDateFormat is not thread-safe and logging comes from any thread.
    private static synchronized String addTime(String msg) {
        Date date = new Date(System.currentTimeMillis());
        return dateFormat.format(date) + " " + msg;
    }

    private static void writeLogtoFile(String msg) {
        // Before init there is no file to write to, and the line is dropped.
        if (logName == null) {
            return;
        }
        // Opening and closing the file for each line means every line reaches the file before the
        // method returns. A failure loses just that line, and it is not reported through e()
        // because that would call back into this method.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    new FileOutputStream(logName, true), StandardCharsets.UTF_8);
             BufferedWriter bw = new BufferedWriter(outputStreamWriter)) {
            bw.write(msg);
            bw.newLine();
        } catch (IOException ignored) {

        }
    }


    /**
     * Clear additional logs outside the time range book
     */
    public static void clearLog() {
        // Keeps the log inside a 60-day window. Lines before the first one that needSaveLog
        // accepts mark the file for clearing; from that line on, every line is kept, dated or not.
        // If the very first line is already in range, needClear stays false and the file is left
        // untouched. If no line is in range, content stays empty and the file is recreated empty.
        List<String> content = new LinkedList<>();

        if (logName == null) {
            return;
        }

        // read log from file
        File readFile = new File(logName);
        if (!readFile.exists() || readFile.isDirectory() || !readFile.canRead()) {
            return;
        }
        boolean needClear = false ;
        boolean firstPart = true ;

        try (BufferedReader reader = new BufferedReader(new FileReader(readFile))) {
            String tempString;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // Example: lines A and B dated 70 days ago, C dated 10 days ago and D an undated
                // continuation. A sets needClear, C flips firstPart, and content becomes C, D.
                if (firstPart && LogUtil.needSaveLog(tempString, HISTORY_LOG_SAVE_DAY)) {
                    firstPart = false ;
                } else if(firstPart) {
                    needClear = true ;
                }
                if (!firstPart && needClear) {
                    content.add(tempString);
                }
            }
        } catch (IOException e) {
            e("Failed to read log file: " + e.getMessage());
        }

        if (needClear) {
            // Deleting first and then opening in append mode gives a fresh file holding only the
            // kept lines; if the delete fails, the old file is left as it was.
            boolean isDelete = readFile.delete();
            if (!isDelete) {
                w("Cannot clear log");
                return;
            }

            try (OutputStreamWriter writer = new OutputStreamWriter(
                        new FileOutputStream(logName, true),
                        StandardCharsets.UTF_8
                );
                 BufferedWriter bw = new BufferedWriter(writer)) {
                for (String line : content ) {
                    bw.write(line);
                    bw.newLine();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static String getLogName() {
        return logName;
    }

    /**
     * DEBUG lines skip logList, so getLogList never returns them, and getHisLogForShow filters
     * them out of the file.
     */
    public static void d(String msg) {
        if (msg == null) {
            return;
        }
        msg = addTime("[DEBUG] " + msg);
        Log.d(TAG, msg);
        writeLogtoFile(msg);
    }

    public static void i(String msg) {
        if (msg == null) {
            return;
        }
        msg = addTime("[INFO] " + msg);
        Log.i(TAG, msg);
        logList.add(msg);
        writeLogtoFile(msg);
    }

    public static void e(String msg) {
        if (msg == null) {
            return;
        }
        msg = addTime("[ERROR] " + msg);
        Log.e(TAG, msg);
        logList.add(msg);
        writeLogtoFile(msg);

    }

    public static void w(String msg) {
        if (msg == null) {
            return;
        }
        msg = addTime("[WARN] " + msg);
        Log.w(TAG, msg);
        logList.add(msg);
        writeLogtoFile(msg);
    }

    public static void n(String msg) {
        if (msg == null) {
            return;
        }
        msg = addTime("[NOTICE] " + msg);
        // NOTICE has no logcat level of its own and goes out at warn priority; only the text
        // marker tells it apart.
        Log.w(TAG, msg);
        logList.add(msg);
        writeLogtoFile(msg);
    }

    /**
     * Save Logcat log
     */
    public static void saveLogcatToFile() {
        // Replaces diagnosis/logcat.log with a fresh logcat dump. If the old file cannot be
        // deleted it still exists, creation is skipped, and the non-append writer below overwrites
        // it. createNewFile throws IOException when the diagnosis folder is missing, which lands
        // in the catch with nothing written.
        try {
            File logcatFile = new File(logcatFileName);
            if (logcatFile.exists()) {
                boolean isDelete = logcatFile.delete();
                if (!isDelete) {
                    w("Can not clear logcat log");
                }
            }

            if (!logcatFile.exists()) {
                boolean isCreated = logcatFile.createNewFile();
                if (!isCreated) {
                    e("Can not create logcat file");
                    return;
                }
            }

            // run in another thread
            Callable<String> getLogCatContent = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return getLogCat();
                }
            };
            // A single-thread pool is created on each call and shut down once the task is
            // submitted. The 60 s timeout bounds the wait, but the worker thread may keep running
            // after a timeout.
            ExecutorService executor = Executors.newFixedThreadPool(1);

            // get results form thread, timeout = 60s
            Future<String> submit = executor.submit(getLogCatContent);
            executor.shutdown();
            // Blocks the caller for up to 60 seconds; on a timeout the freshly created file stays
            // empty.
            String result = submit.get(60, TimeUnit.SECONDS);

            try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(logcatFile), StandardCharsets.UTF_8))) {
                writer.write(result);
                writer.flush();
            }
        } catch (IOException | ExecutionException | InterruptedException | TimeoutException e) {
            // e() ignores null, so an exception without a message leaves no log line.
            e(e.getMessage());
        }
    }

    /**
     * Copy log file for diagnosis
     */
    public static void cpLogForDiagnos() {
        // Overwrites diagnosis/ui.log with a byte copy of the log file, 1 KB at a time; if the
        // folder is missing, FileNotFoundException is caught and logged.
        File srcFile = new File(logName);
        File desFile = new File(logDiagName);

        try (InputStream inputStream = new FileInputStream(srcFile);
             OutputStream outputStream = new FileOutputStream(desFile)) {
            byte[] buff = new byte[1024];
            int byteread;
            while ((byteread = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, byteread);
            }
        } catch (IOException e) {
            e("Copy UI log: " + e.getMessage());
        }
    }

    /**
     * check if the log in the date range
     */
    public static boolean needSaveLog(String log, int validDay) {
        // Preprocessing input parameters
        if (log == null || log.isEmpty()) {
            // True only for a line whose text before the first space parses as a year of at least
            // 2021, a month from 1 to 12 and a day from 1 to 31, and whose day falls inside the
            // window. Null, empty, undated or malformed lines give false.
            return false;
        }

        // get first part of the log contains date
        int firstIdex = log.indexOf(" ");
        if (firstIdex == -1) {
            return false;
        }
        String dateString = log.substring(0, firstIdex).trim();
        if (dateString.isEmpty()) {
            return false;
        }

        String[] dateSplit = dateString.split("-");

        // the format is yyyy-MM-dd
        if (dateSplit.length != 3) {
            return false;
        }

        // get digit value
        int year;
        int month;
        int day;
        try {
            year = Integer.parseInt(dateSplit[0]);
            month = Integer.parseInt(dateSplit[1]);
            day = Integer.parseInt(dateSplit[2]);
        } catch (NumberFormatException e) {
            return false;
        }
        // check valid
        if (year < 2021 || month <= 0 || month > 12 || day <= 0 || day > 31) {
            return false;
        }

        // check if in expected range
        Calendar aim = Calendar.getInstance();
        aim.set(year, month - 1, day);

        Calendar deadLine = Calendar.getInstance();
        // add valid day
        deadLine.add(Calendar.DAY_OF_MONTH, -validDay);
        return aim.after(deadLine);

    }

    /**
     * get log cat
     */
    public static String getLogCat() {
        String result = "";
        java.lang.Process process = null;
        try {
            // logcat -d dumps the current buffer and exits, so both reads end. Standard output is
            // read to the end before standard error, and on any exception the text gathered so far
            // is returned, which is empty if nothing was read.
            process = Runtime.getRuntime().exec("logcat -d");
            InputStream errIs = process.getErrorStream();
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            InputStreamReader errReader = new InputStreamReader(errIs);

            BufferedReader errbr = new BufferedReader(errReader);
            BufferedReader br = new BufferedReader(reader);

            String line;
            while ((line = br.readLine()) != null) {
                result += line + "\n";
            }

            while ((line = errbr.readLine()) != null) {
                result += line + "\n";
            }

            errbr.close();
            br.close();
        } catch (Exception e) {
            e(e.getMessage());
        } finally {
            // Destroying the process also closes its streams when reading failed.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    public static String getSavePath(Context activity) {
        // Returns a folder path ending in "/": the external files directory when storage is
        // mounted and that directory is available, otherwise getFilesDir().
        String savePathFolder = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdCardDir = activity.getExternalFilesDir(null);
            if (sdCardDir != null) {
                savePathFolder = String.format("%s/", sdCardDir);
            }
        } else {
            savePathFolder = "";
        }

        // maybe sdcard is not mounted, use application private path
        if (savePathFolder.equals("")) {
            // use getFilesDir() to load file
            savePathFolder = activity.getFilesDir() + "/";
        }
        return savePathFolder;
    }


    /**
     * get history log
     */
    public static List<String> getHisLogForShow() {
        // Unlike getLogList, this reads the file, so it includes earlier sessions. Lines before
        // the first one within 15 days are skipped; after it, a line is kept only if it carries
        // one of the four non-DEBUG markers, so continuation lines without a marker are dropped
        // too.
        List<String> content  = new LinkedList<>();
        // read log from file and check if in date range
        File readFile = new File(logName);
        if (!readFile.exists() || readFile.isDirectory() || !readFile.canRead()) {
            return content;
        }

        boolean firstPart = true ;
        try (BufferedReader reader = new BufferedReader(new FileReader(readFile))) {
            String tempString;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                if (firstPart && LogUtil.needSaveLog(tempString, HISTORY_LOG_SHOW_DAY)) {
                    firstPart = false ;
                }
                if (!firstPart) {
                    if( tempString.contains("[INFO]") ||
                            tempString.contains("[ERROR]") ||
                            tempString.contains("[WARN]") ||
                            tempString.contains("[NOTICE]"))
                        content.add(tempString);
                }
            }
        } catch (IOException e) {
            e("Failed to read log file: " + e.getMessage());
        }

        return content;
    }

    /**
     * get log list in current period
     */
    public static List<String> getLogList() {
        // Drops leading entries older than 15 days and keeps everything after the first recent
        // one; for example, old, old, recent, x gives recent, x.
        List<String> tempLogList = new LinkedList<>(logList);
        List<String> result = new LinkedList<>();
        // check if in date range
        boolean firstPart = true ;
        for (int i = 0; i < tempLogList.size(); i++) {
            if (!firstPart) {
                result.add(tempLogList.get(i));
            } else {
                if (LogUtil.needSaveLog(tempLogList.get(i), HISTORY_LOG_SHOW_DAY)) {
                    result.add(tempLogList.get(i));
                    firstPart = false ;
                }
            }

        }

        return result;
    }
}
