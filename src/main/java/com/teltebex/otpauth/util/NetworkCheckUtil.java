/*
 * Probes connectivity by running the system ping against three fixed hosts and opening TCP
 * connections to three fixed URL host and port pairs. The result is true if any one of the six
 * probes succeeds, and all six always run. Only the ping output is saved, to diagnosis/ping.log
 * under the external files directory, replacing any earlier file; TCP results affect just the
 * returned flag.
 */
package com.teltebex.otpauth.util;

import android.content.Context;
import android.util.Pair;

import com.teltebex.otpauth.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkCheckUtil {
    public final static String FILE_NAME = "ping.log";
    private static String[] aimPingCheck = {"baidu.com", "8.8.8.8", "114.114.114.114"};
    /**
     * tcpCheck takes the port from the URL text, so each entry needs an explicit port; URL.getPort
     * returns -1 without one, and the connect attempt then fails.
     */
    private static String[] aimTcpCheck = {"https://www.baidu.com:443", "http://www.taobao.com:80", "https://www.bing.com:443"};

    /**
     * ping some host and tcp connections to test the network. Save the result to log file
     * @return network connection status
     */
    public static boolean checkNetwork(Context ctx) {
        // save ping result
        StringBuilder pingInfo = new StringBuilder();

        boolean isConnected = false;
        for (String s : aimPingCheck) {
            Pair<Boolean, String> currentRes = pingCheck(s);
            if (currentRes.first) {
                isConnected = true;
            }
            pingInfo.append(currentRes.second);
            pingInfo.append("\n");
        }

        for (String s : aimTcpCheck ) {
            boolean currentRes = tcpCheck(s);
            if (currentRes) {
                isConnected = true;
            }
        }
        boolean isCreated = false;


        File networkDiagFile = new File(ctx.getExternalFilesDir(null) + "/diagnosis/" + FILE_NAME);
        if (networkDiagFile.exists()) {
            boolean isDelete = networkDiagFile.delete();
            if (!isDelete) {
                LogUtil.e(ctx.getString(R.string.can_not_delete_network_diag_result));
            }
        }

        // If the old file could not be deleted it still exists, isCreated stays false and the
        // stale results are kept. The diagnosis folder is not created here; when it is missing,
        // createNewFile throws and nothing is written, yet the return value still reflects the
        // probes.
        if (!networkDiagFile.exists()) {
            try {
                isCreated = networkDiagFile.createNewFile();
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
        }

        if (isCreated) {
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(networkDiagFile), StandardCharsets.UTF_8))) {
                writer.write(pingInfo.toString());
                writer.flush();
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
        }

        return isConnected;
    }


    /**
     * get ping result
     */
    private static Pair<Boolean, String> pingCheck(String url) {
        StringBuilder pingInfo = new StringBuilder();
        // Three echo requests per host; Runtime.exec splits this string on spaces into the command
        // and its arguments.
        String pingCmd = "/system/bin/ping -c 3 " + url ;

        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runtime.exec(pingCmd);
            InputStream errs = process.getErrorStream();
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            InputStreamReader errReader = new InputStreamReader(errs);
            BufferedReader br = new BufferedReader(reader);
            BufferedReader ebr = new BufferedReader(errReader);

            String line;
            while((line = br.readLine()) != null) {
                pingInfo.append(line);
                pingInfo.append("\n");
            }

            while((line = ebr.readLine()) != null) {
                pingInfo.append(line);
                pingInfo.append("\n");
            }

            // Both streams are read to the end before waiting, and an exit status of 0 is taken as
            // reachable.
            int exitValue = process.waitFor();
            boolean isConnected = (exitValue == 0);

            return new Pair<>(isConnected, pingInfo.toString());
        } catch (InterruptedException | IOException e) {
            LogUtil.e(e.getMessage());
        } finally {
            // Destroying the process also closes its streams.
            if (process != null) {
                process.destroy();
            }
        }
        // Reached only after an exception, so that host adds just an empty line to the saved ping
        // log.
        return new Pair<>(false, "");
    }


    /**
     * check tcp connection
     */

    private static boolean tcpCheck(String address) {
        // The host is resolved by DNS first, so a lookup failure counts as unreachable, and the
        // 2000 ms timeout bounds only the connect. Any exception, from a bad URL to a missing
        // port, gives false.
        try {
            URL url = new URL(address);
            String host = InetAddress.getByName(url.getHost()).getHostAddress() ;
            int port = url.getPort();
            // tcp inspection timeout: 2000MS
            int timeout = 2000;
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            socket.connect(socketAddress, timeout);
            socket.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
