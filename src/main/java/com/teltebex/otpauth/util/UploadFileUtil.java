/*
 * Uploads a file as the raw body of an HTTP PUT to the given URL, labelled as a zip attachment,
 * and returns the response status with any error message. The file is copied to the connection's
 * output stream in 1024-byte chunks, and the status is read only after the body is flushed. On an
 * IOException the code stays 0 and the message is the exception's text; on success the message is
 * an empty string. Streams and the connection are closed in the finally block either way.
 */
package com.teltebex.otpauth.util;

import android.util.Pair;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFileUtil {

    // 分隔符
    private final static String nextLine = "\r\n";
    private final static String boundary = "*****";
    private final static String twoHyphens = "--";

    private UploadFileUtil() {

    }

    /**
     * 上传文件
     *
     * @param targetFile 要上传的文件
     * @param uri        指定的服务器
     * @return 服务器返回的状态码及出错时的错误信息
     */
    public static Pair<Integer, String> uploadFile(File targetFile, String uri) {

        // Stays 0 unless the body was written and a response status was read.
        int code = 0;
        String message = "";

        DataOutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();

            // 设置每次传输的流大小,可以根据实际需要改变size大小
            int train = 1024;

            // 允许Output，不使用Cache
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // The request body is the file's bytes alone, with no multipart framing.
            connection.setRequestMethod("PUT");

            // 使用长连接方式
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Content-Type", "application/zip");
            // The attachment name is the same whatever targetFile is called.
            connection.setRequestProperty("Content-Disposition", "attachment; filename=\"android_diagnosis.zip\"");
            connection.setRequestProperty("Accept", "application/json");
            
            connection.connect();
            // 写入文件流
            outputStream = new DataOutputStream(connection.getOutputStream());
            fileInputStream = new FileInputStream(targetFile);
            byte[] bytes = new byte[train];
            int len = -1;
            // read returns -1 only at end of file; writing just len bytes keeps a partial last
            // chunk from sending stale buffer bytes.
            while ((len = fileInputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            outputStream.flush();
            // Reading the status waits for the server's reply after the whole body is sent.
            code = connection.getResponseCode();
        } catch (IOException e) {
            LogUtil.e("Failed to upload diagnosis file");
            // getMessage may return null, so callers can receive a null message with code 0.
            message = e.getMessage();
            LogUtil.e(message);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
        }
        // For example, a successful upload answered with 200 returns (200, ""), and a failed
        // connect returns (0, the exception text).
        return new Pair<>(code, message);
    }
}
