package com.teltebex.otpauth.entity;

/**
 * A code valid from start until until (both in ms), optionally followed by the code of the next
 * period, which takes over once this one has expired.
 */
public class TokenCode {
    private final String mCode;
    private final long mUntil;
    private final TokenCode mNext;

    public TokenCode(String code, long start, long until) {
        this(code, start, until, null);
    }

    // A code is only asked for once its period has begun, so start decides nothing here.
    public TokenCode(String code, long start, long until, TokenCode next) {
        mCode = code;
        mUntil = until;
        mNext = next;
    }

    private TokenCode getActive() {
        long now = System.currentTimeMillis();
        // Past until, the next code takes over, and the chain is followed to its end. The last
        // code stays even after it expires.
        if (now >= mUntil && mNext != null) {
            return mNext.getActive();
        }
        return this;
    }

    public String getCurrentCode() {
        return getActive().mCode;
    }

    // "123456" is shown as "123 456".
    public String getCurrentCodeWithSpace() {
        String code = getCurrentCode();
        // Codes of three characters or fewer are returned as they are; longer ones are split after
        // the third, e.g. "12345678" becomes "123 45678".
        if (code.length() <= 3) {
            return code;
        }
        return code.substring(0, 3) + " " + code.substring(3);
    }

    /**
     * Whole seconds left before the code now shown expires.
     */
    public int getCurrentProgress() {
        long left = getActive().mUntil - System.currentTimeMillis();
        // Integer division rounds down: 29,999 ms left gives 29. An expired code with no successor
        // gives 0, never a negative number.
        return (int) Math.max(0, left / 1000);
    }
}
