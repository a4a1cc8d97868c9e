/*
 * Checks the rules below the screens without any activity: Base32String decoding, reading otpauth
 * URIs into Token along with their refusals, and PreferenceUtil's token storage. Each test builds
 * its inputs directly and compares results or exception messages with the app's string resources.
 */
package com.teltebex.otpauth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.util.Base32String;
import com.teltebex.otpauth.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenRulesTest {
    /**
     * The Robolectric application supplies the string resources and the context that Token needs
     * to parse URIs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void base32DecodesTypedKeys() throws Exception {
        assertArrayEquals("foobar".getBytes(StandardCharsets.US_ASCII), Base32String.decode("MZXW6YTBOI======"));
        // Lowercase letters, spaces and hyphens are accepted and give the same bytes as the padded
        // form.
        assertArrayEquals("foobar".getBytes(StandardCharsets.US_ASCII), Base32String.decode("mzxw 6ytb-oi"));
        // Padding is optional. M is 01100 and Y is 11000; their first eight bits, 01100110, are
        // 'f', and the two leftover bits are zero.
        assertArrayEquals("f".getBytes(StandardCharsets.US_ASCII), Base32String.decode("MY"));
        assertArrayEquals(new byte[0], Base32String.decode(""));
    }

    @Test
    public void base32RefusesBadKeys() {
        // A letter outside the alphabet, a lone character, and leftover bits that are not zero.
        for (String bad : new String[]{"MZXW1YTB", "MZXW!", "M", "MZ"}) {
            // For MZ the bits are 01100 11001, so after the byte 01100110 the leftover bits 01 are
            // not zero. M alone gives five bits, less than a byte.
            try {
                Base32String.decode(bad);
                fail(bad);
            } catch (Base32String.DecodingException e) {
                assertEquals(true, e.getMessage() != null);
            }
        }
    }

    @Test
    public void tokenUriIsReadAndCheckedByTheRules() throws Exception {
        // The account name is the part of the label after the colon, and the issuer comes out as
        // Example.
        Token token = new Token("otpauth://totp/Example:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Example", context);
        assertEquals("alice@example.com", token.getmUsername());
        assertEquals("Example", token.getmIssuer());
        assertEquals("JBFHX9CSUMMI2IFV", token.getmBase64Secret());
        // An empty label gives the no_name string as the account name.
        assertEquals(context.getString(R.string.no_name), new Token("otpauth://totp/?secret=JBFHX9CSUMMI2IFV", context).getmUsername());

        String invalid = context.getString(R.string.invalid_url_con);
        // Each case holds a URI and its expected message. Null stands for invalid_url filled with
        // the URI up to the question mark, which is the case for a wrong scheme and for hotp.
        String[][] refused = {
                {"http://totp/a?secret=JBFHX9CSUMMI2IFV", null},
                {"otpauth://hotp/a?secret=JBFHX9CSUMMI2IFV", null},
                {"otpauth://totp/a?secret=JBFHX9CSUMMI2IFV&algorithm=SHA256", invalid},
                {"otpauth://totp/a?secret=JBFHX9CSUMMI2IFV&digits=8", invalid},
                {"otpauth://totp/a?secret=JBFHX9CSUMMI2IFV&period=60", invalid},
                {"otpauth://totp/a", context.getString(R.string.secret_null)},
                {"otpauth://totp/a?secret=JBSW1", invalid},
        };
        for (String[] c : refused) {
            try {
                new Token(c[0], context);
                fail(c[0]);
            } catch (Token.TokenUriInvalidException e) {
                assertEquals(c[1] == null ? context.getString(R.string.invalid_url, c[0].split("\\?")[0]) : c[1], e.getMessage());
            }
        }
    }

    @Test
    public void storedTokensKeepTheirOrderAndOnlyTheDeletedOneGoes() throws Exception {
        PreferenceUtil.saveToken(new Token("a", "AAAAAAAA", ""));
        PreferenceUtil.saveToken(new Token("b", "BBBBBBBB", "B Inc"));
        PreferenceUtil.saveToken(new Token("c", "CCCCCCCC", ""));
        List<Token> tokens = new ArrayList<>();
        PreferenceUtil.loadAllToken(tokens);
        // Tokens come back in the order they were saved.
        assertEquals("[a, b, c]", names(tokens));
        assertEquals("B Inc", tokens.get(1).getmIssuer());

        // HasSameToken compares tokens by secret and gives the holder's name, or an empty string
        // when no stored token shares the secret.
        assertEquals("b", PreferenceUtil.HasSameToken(new Token("x", "BBBBBBBB", "")));
        assertEquals("", PreferenceUtil.HasSameToken(new Token("x", "DDDDDDDD", "")));

        PreferenceUtil.deleteToken("BBBBBBBB");
        // The same list is loaded again and holds only a and c, so loadAllToken must replace the
        // list's contents rather than add to them.
        PreferenceUtil.loadAllToken(tokens);
        assertEquals("[a, c]", names(tokens));
        assertEquals("", PreferenceUtil.HasSameToken(new Token("x", "BBBBBBBB", "")));
        PreferenceUtil.deleteToken("CCCCCCCC");
        PreferenceUtil.deleteToken("AAAAAAAA");
        PreferenceUtil.loadAllToken(tokens);
        assertEquals("[]", names(tokens));
    }

    private static String names(List<Token> tokens) {
        List<String> names = new ArrayList<>();
        for (Token token : tokens) {
            names.add(token.getmUsername());
        }
        // List.toString joins the names as, for example, [a, b, c].
        return names.toString();
    }
}
