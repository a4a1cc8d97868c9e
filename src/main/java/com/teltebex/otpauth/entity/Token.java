/*
 * Turns an otpauth URI, or a username, secret and issuer passed in directly, into a token that
 * holds decoded secret bytes, and derives six-digit time-based codes from them. The URI route
 * first checks the scheme, authority and path. It takes the account name from the path and the
 * issuer and secret from the query, and it refuses algorithm, digits or period values other than
 * SHA1, 6 and 30. generateCodes maps the clock to 30-second steps and passes each step number to
 * getHOTP.
 */
package com.teltebex.otpauth.entity;

import android.content.Context;
import android.net.Uri;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.util.Base32String;
import com.teltebex.otpauth.util.LogUtil;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Token {

    private String mUsername;
    private String mBase64Secret;
    /**
     * Key bytes for HmacSHA1 in getHOTP; getmSecret hands out this same array, so a caller who
     * changes it changes the codes.
     */
    private byte[] mSecret;
    private String mIssuer;
    private final int Period = 30;

    private boolean mSelect = false;

    /**
     * The checks run in this order: validateTokenURI first, so getPath below is non-null, then the
     * parameter checks, the HmacSHA1 probe and the secret decoding. Any failure throws
     * TokenUriInvalidException.
     */
    public Token(final Uri uri, final Context context) throws TokenUriInvalidException {
        validateTokenURI(uri, context);

        String invalidUrl = context.getString(R.string.invalid_url_con);

        // Strips the leading slash and keeps only what follows the first colon, so "/Site:alice"
        // gives "alice", while "/alice" has no colon and is kept whole.
        String path = uri.getPath().replaceFirst("/", "");
        LogUtil.d(path);
        final int pos = path.indexOf(':');
        mUsername = path.substring(pos >= 0 ? pos + 1 : 0);

        // An empty path, or one ending in the colon such as "/Site:", leaves an empty name, which
        // the no_name string replaces.
        if (mUsername == null || mUsername.isEmpty()) {
            mUsername = context.getString(R.string.no_name);
        }

        mIssuer = uri.getQueryParameter("issuer");
        if (mIssuer == null) {
            mIssuer = "";
        }

        final String algorithm = uri.getQueryParameter("algorithm");
        // An absent parameter means the default. The algorithm is compared case-insensitively, so
        // "sha1" passes, but digits and period must match the exact text, so "06" or "030" is
        // rejected.
        if (algorithm != null && !"SHA1".equals(algorithm.toUpperCase(Locale.US))) {
            LogUtil.e(context.getString(R.string.unsupport_algo, algorithm));
            throw new TokenUriInvalidException(invalidUrl);
        }
        final String digits = uri.getQueryParameter("digits");
        if (digits != null && !"6".equals(digits)) {
            LogUtil.e(context.getString(R.string.unsupport_digits, digits));
            throw new TokenUriInvalidException(invalidUrl);
        }
        final String period = uri.getQueryParameter("period");
        if (period != null && !"30".equals(period)) {
            LogUtil.e(context.getString(R.string.unsupport_period, period));
            throw new TokenUriInvalidException(invalidUrl);
        }
        final String authority = uri.getAuthority();
        if (authority != null && !authority.toLowerCase(Locale.US).equals("totp")) {
            LogUtil.e(context.getString(R.string.unsupport_type, authority));
            throw new TokenUriInvalidException(invalidUrl);
        }

        // Probes for HmacSHA1 now, so a platform without it fails here rather than inside getHOTP.
        try {
            Mac.getInstance("HmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new TokenUriInvalidException("Not support HmacSHA1");
        }

        mBase64Secret = uri.getQueryParameter("secret");
        if (mBase64Secret == null || mBase64Secret.isEmpty()) {
            LogUtil.e(context.getString(R.string.invalid_url, uri.toString()));
            final String message = context.getString(R.string.secret_null);
            throw new TokenUriInvalidException(message);
        }

        try {
            mSecret = Base32String.decode(mBase64Secret);
        } catch (Base32String.DecodingException e) {
            LogUtil.e(e.getMessage());
            throw new TokenUriInvalidException(invalidUrl);
        }
    }

    /**
     * Username and issuer are stored as given, null included; only the secret is checked.
     */
    public Token(final String username, final String base64Secret, final String issuer) throws TokenUriInvalidException {
        this.mUsername = username;
        this.mBase64Secret = base64Secret;
        this.mIssuer = issuer;

        try {
            if (this.mBase64Secret == null) {
                throw new TokenUriInvalidException("Secret is NULL");
            }

            this.mSecret = Base32String.decode(base64Secret);
            // A non-null secret may still decode to zero bytes, and SecretKeySpec in getHOTP does
            // not accept an empty key, so such a secret is refused here.
            if (this.mSecret.length == 0) {
                throw new TokenUriInvalidException("Empty secret");
            }
        } catch (Base32String.DecodingException e) {
            throw new TokenUriInvalidException(e.getMessage());
        }
    }

    public Token(final String uri, final Context context) throws TokenUriInvalidException {
        this(Uri.parse(uri), context);
    }

    public static class TokenUriInvalidException extends Exception {

        private static final long serialVersionUID = -1108624734612362345L;

        TokenUriInvalidException(final String message) {
            super(message);
        }
    }

    private void validateTokenURI(final Uri uri, final Context context) throws TokenUriInvalidException {
        if (uri == null) {
            throw new TokenUriInvalidException(context.getString(R.string.invalid_url, ""));
        }

        // The query holds the secret, so the link is shown and logged without it.
        final String message = context.getString(R.string.invalid_url, uri.toString().split("\\?")[0]);
        if (uri.getScheme() == null || !uri.getScheme().equals("otpauth")) {
            throw new TokenUriInvalidException(message);
        }
        if (uri.getAuthority() == null || !uri.getAuthority().equals("totp")) {
            throw new TokenUriInvalidException(message);
        }
        if (uri.getPath() == null) {
            throw new TokenUriInvalidException(message);
        }
    }

    /**
     * The counter is written as 8 big-endian bytes, ByteBuffer's default order, and HMAC-SHA1 is
     * computed over them with mSecret as the key. Four bytes of the 20-byte digest become the
     * number, and trunc ends as 1,000,000, which keeps six digits.
     */
    private String getHOTP(final long counter) {
        final ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.putLong(counter);
        final int codeDigits = 6;
        int trunc = 1;
        for (int i = codeDigits; i > 0; i--) {
            trunc *= 10;
        }
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(this.mSecret, "HmacSHA1"));
            byte[] hash = mac.doFinal(byteBuffer.array());
            // Dynamic truncation: the low nibble of the last byte selects a 4-byte window
            int offset = hash[hash.length - 1] & 0xf;
            // The 0x7f mask clears the sign bit, so binary is a non-negative 31-bit value. offset
            // is at most 15, so offset+3 stays inside the digest.
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) |
                    ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // For example, binary 2000012345 gives otp 12345, which the loop pads to "012345".
            int otp = binary % trunc;
            String result = Integer.toString(otp);
            while (result.length() != codeDigits) {
                result = "0" + result;
            }
            return result;
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            LogUtil.e(e.getMessage());
            return "";
        }
    }

    /**
     * For example, at 95,000 ms the time is 95 s, which is step 3. The current code is then valid
     * from 90,000 to 120,000 ms, and the next code, for step 4, from 120,000 to 150,000 ms. Both
     * products stay in long arithmetic because the step is a long.
     */
    public TokenCode generateCodes() {
        final long timeSinceEpoc = System.currentTimeMillis() / 1000;
        final long curInterval = timeSinceEpoc / Period;
        final long nextInterval = curInterval + 1;
        final long curStartTime = curInterval * Period * 1000;
        final long nextStartTime = nextInterval * Period * 1000;

        final TokenCode nextCodeObj = new TokenCode(getHOTP(nextInterval),
                nextStartTime, nextStartTime + (Period * 1000));

        return new TokenCode(getHOTP(curInterval), curStartTime,
                curStartTime + (Period * 1000), nextCodeObj);
    }

    public String getmIssuer() {
        return mIssuer;
    }

    public String getmUsername() {
        return mUsername;
    }

    public byte[] getmSecret() {
        return mSecret;
    }

    public String getmBase64Secret() {
        return mBase64Secret;
    }

    public boolean ismSelect() {
        return mSelect;
    }

    public void setmSelect(boolean mSelect) {
        this.mSelect = mSelect;
    }
}
