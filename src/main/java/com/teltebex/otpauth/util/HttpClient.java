/*
 * Makes blocking HTTP calls to the app's server through request, which does one exchange and
 * returns the status code with the body decoded as UTF-8. getPrivacy runs its request on a new
 * thread and compares the answer with the PRIVACY_VER preference. applyUploadUrl runs on the
 * caller's thread in two steps, so it must not be called on the main thread, where Android refuses
 * network access.
 */
package com.teltebex.otpauth.util;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltebex.otpauth.interfaces.DoWithPrivacyVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the server at DiagnosisUtil.SERVER_DOMAIN: the current privacy policy version, and the
 * upload of a diagnosis report.
 */
public class HttpClient {
    private static final String PRIVACY_URL = DiagnosisUtil.SERVER_DOMAIN + "/api/privacy/version";
    /**
     * In milliseconds: 10 s to connect and 10 s for each read.
     */
    private static final int TIMEOUT = 10000;

    // Nothing here needs the context yet; callers pass the one they have.
    public HttpClient(Context context) {
    }

    /**
     * Asks for the current policy version on a background thread. Consent given before any
     * version was known ("newest") takes the server's version; any other stored version that
     * differs brings the policy back through showPrivacy.
     */
    public void getPrivacy(final DoWithPrivacyVersion listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Pair<Integer, String> answer = request("GET", PRIVACY_URL, null);
                    // Integer division keeps only the class of the status: 204 / 100 = 2 passes,
                    // 304 / 100 = 3 fails.
                    if (answer.first / 100 != 2) {
                        throw new IOException("HTTP " + answer.first);
                    }
                    JsonObject json = new Gson().fromJson(answer.second, JsonObject.class);
                    // A missing "version" or "date" field makes get return null, and the resulting
                    // exception is caught and logged below.
                    String version = json.get("version").getAsString();
                    String date = json.get("date").getAsString();
                    // With nothing stored, the empty string is what gets compared.
                    String stored = PreferenceUtil.getValue("PRIVACY_VER", "");
                    if ("newest".equals(stored)) {
                        PreferenceUtil.setValue("PRIVACY_VER", version);
                    } else if (!version.equals(stored)) {
                        // The listener is called on this background thread, not on the main
                        // thread.
                        listener.showPrivacy(date, version);
                    }
                } catch (Exception e) {
                    LogUtil.e("Get privacy version: " + e);
                }
            }
        }).start();
    }

    /**
     * Asks url for an upload address for the file, then puts the file there. True only when both
     * steps are answered with 2xx.
     */
    public boolean applyUploadUrl(String url, String fileName, long fileSize, String filePath) {
        try {
            JsonObject body = new JsonObject();
            body.addProperty("fileName", fileName);
            body.addProperty("fileSize", fileSize);
            // First step: the file name and size are posted as JSON to ask for an address.
            Pair<Integer, String> answer = request("POST", url, body.toString());
            if (answer.first / 100 != 2) {
                LogUtil.e("Apply upload url: HTTP " + answer.first);
                return false;
            }
            // The address to put the file to comes from the "url" field of the first answer.
            String uploadUrl = new Gson().fromJson(answer.second, JsonObject.class).get("url").getAsString();
            Pair<Integer, String> result = UploadFileUtil.uploadFile(new File(filePath), uploadUrl);
            // The upload's own status decides the second step, checked by class in the same way as
            // the first.
            if (result.first / 100 != 2) {
                LogUtil.e("Upload diagnosis file: HTTP " + result.first + " " + result.second);
                return false;
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("Apply upload url: " + e);
            return false;
        }
    }

    private Pair<Integer, String> request(String method, String url, String json) throws IOException {
        // openConnection does not connect yet, so the settings below must all be made before
        // getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (json != null) {
                // setDoOutput must be set before getOutputStream, and a body is sent only when
                // json is not null.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For status 400 and above the body comes from the error stream, which may be null; a
            // null stream leaves the body empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = stream.read(buffer)) != -1) {
                        data.write(buffer, 0, len);
                    }
                }
            }
            return new Pair<>(code, data.toString("UTF-8"));
        } finally {
            // Disconnecting in finally releases the connection even when an exception leaves this
            // method.
            connection.disconnect();
        }
    }
}
