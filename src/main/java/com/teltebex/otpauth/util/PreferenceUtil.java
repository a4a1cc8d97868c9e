/*
 * Stores settings and the token list in the private SharedPreferences file APXRTT, passing each
 * key and value through AesUtil.encrypt on write and each stored value through AesUtil.decrypt on
 * read. init must run first; before it, getValue returns the default and writes and removals do
 * nothing. Tokens are indexed by their Base64 secret: the KEYSEQ entry joins all secrets with
 * SEPARATOR, newest first, and the entries secret+"name" and secret+"issue" hold the username and
 * issuer.
 */
package com.teltebex.otpauth.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltebex.otpauth.entity.Token;

import java.util.List;

public class PreferenceUtil {

    // First time runnig
    private static final String KEY_FIRSTRUNNING = "FIRSTRUNNING";

    // Accept policy
    private static final String KEY_ACCEPTPOLICY = "ACCEPTPOLICY";

    // Password enable switch
    public static final String KEY_PASS_SWITCH    = "PASSWORDSWITCH";
    public static final String KEY_PASS_SWITCH_ON    = "PASSWORDSWITCH_ON";
    public static final String KEY_PASS_SWITCH_OFF   = "PASSWORDSWITCH_OFF";

    // Password
    public static final String KEY_PASS    = "PASSWORD";

    // Key list
    public static final String KEY_KEYLIST    = "KEYSEQ";
    public static final String KEY_NAME      = "name";
    public static final String KEY_ISSUER    = "issue" ;

    private static final String SEPARATOR = "X#uVu#X";

    private static SharedPreferences preferences;

    public static void init(Context activity) {
        preferences = activity.getSharedPreferences("APXRTT", Context.MODE_PRIVATE);
    }

    // get first running state
    public static boolean IsFirstRunning() {
        // An absent entry counts as a first run; clearFirstRunning stores "0" to end it.
        return "1".equals(getValue(KEY_FIRSTRUNNING, "1"));
    }

    // get policy accept state
    public static boolean IsAcceptPolicy() {
        return "1".equals(getValue(KEY_ACCEPTPOLICY, "0"));
    }

    // get password requirement state
    public static boolean IsPasswordEnable() {
        // Any stored value other than the ON constant, or no value at all, means the password is
        // off.
        return getValue(KEY_PASS_SWITCH, KEY_PASS_SWITCH_OFF).equals(KEY_PASS_SWITCH_ON);
    }

    public static void clearFirstRunning() {
        setValue(KEY_FIRSTRUNNING, "0");
    }
    public static String getValue(String key, String defvalue) {
        // Lookup works only if AesUtil.encrypt returns the same text each time it is given the
        // same key, since the encrypted key is the stored entry name.
        if (preferences != null && preferences.contains(AesUtil.encrypt(key))) {
            return AesUtil.decrypt(preferences.getString(AesUtil.encrypt(key), defvalue));
        } else {
            return defvalue;
        }
    }

    public static void setValue(String key, String value) {
        if (preferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
            sharedPreferencesEditor.putString(AesUtil.encrypt(key), AesUtil.encrypt(value));
            // commit writes synchronously on the calling thread.
            sharedPreferencesEditor.commit();
        }
    }

    public static void removeValue(String key) {
        if (preferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
            sharedPreferencesEditor.remove(AesUtil.encrypt(key));
            sharedPreferencesEditor.commit();
        }
    }

    /**
     * Rebuilds keyNames from scratch. Entries with an empty username, and secrets the Token
     * constructor rejects, are skipped. Inserting at index 0 reverses the stored newest-first
     * order: saving A then B stores B, A and loads as A, B.
     */
    public static void loadAllToken(List<Token> keyNames) {
        keyNames.clear();
        String keyseq = getValue(KEY_KEYLIST, "");
        if( !keyseq.isEmpty()) {
            String[] keyArray = keyseq.split(SEPARATOR);
            LogUtil.d("Load token:");
            for (String s : keyArray) {
                String username = PreferenceUtil.getValue(s + KEY_NAME, "");
                String issue = PreferenceUtil.getValue(s + KEY_ISSUER, "");
                LogUtil.d("username:" + username + ",issue:" + issue);
                if (!username.isEmpty()) {
                    try {
                        Token mToken = new Token( username, s, issue);
                        keyNames.add(0, mToken);
                    } catch (Token.TokenUriInvalidException e) {
                        LogUtil.e("LoadAllToken "+e.getMessage());
                    }

                }
            }
        }
    }

    public static void saveToken(Token mToken) {
        if (mToken == null) {
            return;
        }

        String username = mToken.getmUsername();
        String issuer = mToken.getmIssuer();
        if ( issuer == null) {
            issuer = "";
        }

        if ( username == null) {
            username = "";
        }

        // The secret doubles as the entry prefix, and a secret already listed is prepended again;
        // HasSameToken can detect that beforehand.
        String tokenKey = mToken.getmBase64Secret();

        PreferenceUtil.setValue(tokenKey + KEY_NAME, username);
        PreferenceUtil.setValue(tokenKey + KEY_ISSUER, issuer);
        LogUtil.d("Save token");
        LogUtil.d("username:" + username + ",issue:" + issuer);
        String keyseq = PreferenceUtil.getValue(KEY_KEYLIST, "");

        if( !keyseq.isEmpty()) {
            tokenKey += SEPARATOR+keyseq;
        }
        PreferenceUtil.setValue(KEY_KEYLIST,tokenKey);
    }

    /**
     * Rewrites only name and issuer; KEYSEQ is untouched, so the secret must already be listed for
     * loadAllToken to see it.
     */
    public static void updateToken(Token mToken) {
        if (mToken == null) {
            return;
        }
        String username = mToken.getmUsername();
        if ( username == null) {
            username = "";
        }
        String tokenKey = mToken.getmBase64Secret();
        LogUtil.d("Update token");
        LogUtil.d("username:" + username);
        PreferenceUtil.setValue(tokenKey + KEY_NAME, username);
        PreferenceUtil.setValue(tokenKey + KEY_ISSUER, mToken.getmIssuer());
    }

    /**
     * Returns the stored username of the first listed secret equal to the token's, or "" when none
     * matches, so a match whose username is empty looks the same as no match.
     */
    public static String HasSameToken(Token mtoken) {
        String keyseq = PreferenceUtil.getValue(KEY_KEYLIST, "");
        String token = mtoken.getmBase64Secret();
        String[] keyArray = keyseq.split(SEPARATOR);
        for (String s : keyArray) {
            if (s.equals(token)) {
                return PreferenceUtil.getValue(s + KEY_NAME, "");
            }
        }
        return "";
    }

    public static void deleteToken(String tokenKey) {
        if (tokenKey == null) {
            return;
        }
        LogUtil.d("Remove token");
        PreferenceUtil.removeValue(tokenKey + KEY_NAME);
        PreferenceUtil.removeValue(tokenKey + KEY_ISSUER);

        String keyseq = PreferenceUtil.getValue(KEY_KEYLIST, "");

        String ordReplace = "";
        String[] keyArray = keyseq.split(SEPARATOR);
        // Walking from the end and prepending keeps the original order and drops every copy of
        // tokenKey. Deleting B from the list A, B, C builds C followed by a separator, then A,
        // separator, C, separator, and the trailing separator is cut. Removing the only key stores
        // an empty string.
        for (int k = keyArray.length - 1; k >= 0; k--) {
            if (!keyArray[k].equals(tokenKey)) {
                ordReplace = keyArray[k] + SEPARATOR + ordReplace;
            }
        }
        if (ordReplace.endsWith(SEPARATOR)) {
            ordReplace = ordReplace.substring(0, ordReplace.length()-SEPARATOR.length());
        }
        PreferenceUtil.setValue(KEY_KEYLIST, ordReplace);
    }

}
