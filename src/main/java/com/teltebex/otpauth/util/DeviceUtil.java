/*
 * Gathers device properties such as the Android ID, hardware name, locale, memory, network
 * addresses, screen class and OS version as strings. saveDeviceInfoToFiles walks the EnumDevice
 * constants in declaration order, asks getDeviceInfo for each, and writes one "NAME:value" line
 * per constant into device.log under the app's external "diagnosis" directory, replacing any
 * earlier file. getDeviceInfo dispatches to the private helpers and catches their exceptions, so a
 * failing property becomes an empty value instead of aborting the file. The other public methods
 * (getSn, getWifiIp, getMobileIp, isTablet and the rest) are standalone queries with no shared
 * state.
 */
package com.teltebex.otpauth.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 该类主要是获取设备的属性或状态
 */
public class DeviceUtil {
    public static final String FILE_NAME = "device.log";
    /**
     * Declaration order sets the line order in device.log; DEVICE_NETWORK_TYPE has no branch that
     * fills it, so its line always ends with an empty value.
     */
    private enum EnumDevice{
        DEVICE_TYPE,
        DEVICE_SYSTEM_NAME,
        DEVICE_VERSION,
        DEVICE_MANUFACTURE,
        DEVICE_LANGUAGE,
        DEVICE_TIME_ZONE,
        DEVICE_LOCAL_COUNTRY_CODE,
        DEVICE_CURRENT_DATE_TIME,
        DEVICE_HARDWARE_MODEL,
        DEVICE_NUMBER_OF_PROCESSORS,
        DEVICE_LOCALE,
        DEVICE_NETWORK_TYPE,
        DEVICE_IP_ADDRESS_IPV4,
        DEVICE_MAC_ADDRESS,
        DEVICE_TOTAL_MEMORY,
        DEVICE_FREE_MEMORY
    }

    /**
     * Returns the Android ID, or the fixed text "NoSerial" when the system gives null or an empty
     * string.
     */
    public static String getSn(Context c){
        String result = getAndroidID(c);
        if(result== null || result.isEmpty()) {
            result = "NoSerial";
        }
        return result;
    }

    private static String getAndroidID(Context c) {
        return Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    public static void saveDeviceInfoToFiles(Context c){
        String logPath = c.getExternalFilesDir(null) + "/diagnosis/" + FILE_NAME;
        File f = new File(logPath);
        // The old file is removed so the log holds only this run; if the delete fails the file
        // still exists, the create step below is skipped, ret stays false and the old content is
        // left untouched.
        if(f.exists()){
            boolean delete = f.delete();
            if(!delete){
                LogUtil.e("Failed to delete system diagnosis log");
            }
        }
        boolean ret = false;
        // createNewFile throws when the diagnosis directory is missing, so callers create it first
        // (DiagnosisUtil.produceLog does); in that case the exception is logged, ret stays false
        // and nothing is written.
        if(!f.exists()) {
            try {
                ret = f.createNewFile();
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
        }

        if(ret) {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8))) {
                for (EnumDevice ed : EnumDevice.values()) {
                    writer.write(ed.toString() + ":" + getDeviceInfo(c, ed) + "\n");
                }
                writer.flush();
            }catch(IOException e){
                LogUtil.e(e.getMessage());
            }
        }
    }

    /**
     * Returns "" for any constant without a branch and for any property whose lookup throws, e.g.
     * getISO3Country throws when no three-letter code exists for the locale; memory values get a "
     * MB" suffix, such as "3712 MB".
     */
    private static String getDeviceInfo(Context c, EnumDevice ed){
        String result = "";
        try {
            switch (ed) {
                case DEVICE_LANGUAGE:
                    result = Locale.getDefault().getLanguage();
                    break;
                case DEVICE_TIME_ZONE:
                    result = TimeZone.getDefault().getID();
                    break;
                case DEVICE_LOCAL_COUNTRY_CODE:
                    Configuration config = c.getResources().getConfiguration();
                    result = config.locale.getCountry();
                    break;
                case DEVICE_CURRENT_DATE_TIME:
                    // Uses a fixed numeric pattern in the default time zone, so the locale
                    // argument does not change the digits.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    result = sdf.format(new Date());
                    break;
                case DEVICE_HARDWARE_MODEL:
                    result = getDeviceName();
                    break;
                case DEVICE_NUMBER_OF_PROCESSORS:
                    result = Runtime.getRuntime().availableProcessors() + "";
                    break;
                case DEVICE_LOCALE:
                    result = Locale.getDefault().getISO3Country();
                    break;
                case DEVICE_NETWORK_TYPE:
                    break;
                case DEVICE_IP_ADDRESS_IPV4:
                    result = getIPAddressAndMask();
                    break;
                case DEVICE_MAC_ADDRESS:
                    result = getMACAddress("wlan0");
                    break;
                case DEVICE_TOTAL_MEMORY:
                    result = getTotalMemory(c) + " MB";
                    break;
                case DEVICE_FREE_MEMORY:
                    result = getFreeMemory(c) + " MB";
                    break;
                case DEVICE_MANUFACTURE:
                    result = android.os.Build.MANUFACTURER;
                    break;
                case DEVICE_VERSION:
                    result = getReadableVersion(Build.VERSION.SDK_INT);
                    break;
                // "Tablet" needs both a large-or-bigger screen layout and a diagonal of at least 7
                // inches; every other combination, including a failed size calculation, gives
                // "Mobile".
                case DEVICE_TYPE:
                    if (isTablet(c)) {
                        if (getDeviceMoreThan7Inch(c)) {
                            result = "Tablet";
                        } else {
                            result = "Mobile";
                        }
                    } else {
                        result = "Mobile";
                    }
                    break;
                case DEVICE_SYSTEM_NAME:
                    result = "Android OS";
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            LogUtil.e(e.getMessage());
        }
        return result;
    }

    private static long getTotalMemory(Context c){
        try{
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null){
                am.getMemoryInfo(memoryInfo);
                // Divides bytes by 1048576 (2^20), truncating, so 4294967296 bytes becomes 4096; a
                // missing ActivityManager or any exception yields 0.
                return memoryInfo.totalMem / 1048576L;
            }
        }catch(Exception e){
            LogUtil.e(e.getMessage());
        }
        return 0L;
    }
    private static long getFreeMemory(Context c){
        try{
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null){
                am.getMemoryInfo(memoryInfo);
                // Same conversion as getTotalMemory but from availMem, the memory the system
                // reports as currently available.
                return memoryInfo.availMem / 1048576L;
            }
        }catch(Exception e){
            LogUtil.e(e.getMessage());
        }
        return 0L;
    }

    /**
     * Avoids repeating the maker when the model already begins with it; the check is
     * case-sensitive, so MANUFACTURER "maker" with MODEL "maker X1" gives "Maker X1", while MODEL
     * "X1" gives "Maker X1" by joining the two.
     */
    public static String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Only the first character is uppercased and the rest is left as is; null or empty input gives
     * "".
     */
    private static String capitalize(String s) {
        if ((s == null) || (s.length() == 0)) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @SuppressLint("DefaultLocale")
    private static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                // %02X on a byte prints two uppercase hex digits, treating negative bytes as
                // unsigned, so bytes 0x02 and 0xAB become "02:AB:" before the trailing colon is
                // removed.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ignored) { }
        return "";
    }

    /**
     * Returns "" when Wi-Fi is off or unavailable, when no connection info exists, or when the
     * address cannot be turned into an IPv4 string.
     */
    public static String getWifiIp(Context c){
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        if(wm == null || !wm.isWifiEnabled())
            return "";
        WifiInfo wi = wm.getConnectionInfo();
        if(wi != null){
            int ip = wi.getIpAddress();
            if(java.nio.ByteOrder.nativeOrder().equals(java.nio.ByteOrder.LITTLE_ENDIAN)){
                ip = Integer.reverseBytes(ip);
            }
            // toByteArray gives the shortest two's-complement form, so a zero address becomes a
            // single byte, getByAddress rejects it with UnknownHostException, and the method
            // returns "".
            byte[] ipByte = BigInteger.valueOf(ip).toByteArray();
            try {
                String ipStr = InetAddress.getByAddress(ipByte).getHostAddress();
                if (InetAddressUtils.isIPv4Address(ipStr)) {
                    return ipStr;
                }
            } catch (UnknownHostException e) {
                LogUtil.e("getWifiIp:"+e.getMessage());
            }
        }
        return "";
    }

    /**
     * Skips loopback and link-local addresses and, through the IPv4 check, every IPv6 address;
     * returns "" when none qualifies, and keeps any value found before an exception.
     */
    public static String getMobileIp() {
        String result = "";
        try {
            List<NetworkInterface> intfs = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : intfs) {
                List<InterfaceAddress> addrs = intf.getInterfaceAddresses();
                for (InterfaceAddress addr : addrs) {
                    InetAddress inetAddr = addr.getAddress();
                    if (!inetAddr.isLoopbackAddress() && !inetAddr.isLinkLocalAddress()) {
                        String sAddr = inetAddr.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(sAddr)) {
                            // first IPv4 of this interface; later interfaces override it
                            result = sAddr;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage());
        }
        return result;
    }

    public static String getIPAddressAndMask() {
        StringBuilder ret = new StringBuilder();
        try {
            List<NetworkInterface> intfs = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : intfs) {
                List<InterfaceAddress> addrs = intf.getInterfaceAddresses();
                for (InterfaceAddress addr : addrs) {
                    InetAddress inetAddr = addr.getAddress();
                    if (!inetAddr.isLoopbackAddress()) {
                        String sAddr = inetAddr.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(sAddr)) {
                            short netMask = addr.getNetworkPrefixLength();
                            ret.append(sAddr).append("/").append(netMask).append(",");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage());
        }
        String str = ret.toString();
        // Each entry is appended with a trailing comma, so the last one is trimmed here; an empty
        // result stays "".
        if(str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout, so large and xlarge layouts pass
        // while small, normal and undefined do not.
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean getDeviceMoreThan7Inch(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixels divided by dots per inch give the physical size of each side, and the
            // diagonal follows from Pythagoras; 1200x1920 pixels at 240 dpi gives 5 and 8 inches,
            // about 9.43 diagonal, so the result is true.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            if (screenInches >= 7.0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Maps API levels 17 to 33 to their release names; any other level, older or newer, gives
     * "Unknown version".
     */
    public static String getReadableVersion(int sdkInt) {
        String version = "";
        switch (sdkInt)  {
            case 17:
                version = "Android 4.2";
                break;
            case 18:
                version = "Android 4.3";
                break;
            case 19:
                version = "Android 4.4";
                break;
            case 20:
                version = "Android 4.4W";
                break;
            case 21:
                version = "Android 5.0";
                break;
            case 22:
                version = "Android 5.1";
                break;
            case 23:
                version = "Android 6.0";
                break;
            case 24:
                version = "Android 7.0";
                break;
            case 25:
                version = "Android 7.1";
                break;
            case 26:
                version = "Android 8.0";
                break;
            case 27:
                version = "Android 8.1";
                break;
            case 28:
                version = "Android 9";
                break;
            case 29:
                version = "Android 10.0";
                break;
            case 30:
                version = "Android 11";
                break;
            case 31:
                version = "Android 12";
                break;
            case 32:
                version = "Android 12L";
                break;
            case 33:
                version = "Android 13";
                break;
            default:
                version = "Unknown version";
                break;
        }
        return version;
    }
}
