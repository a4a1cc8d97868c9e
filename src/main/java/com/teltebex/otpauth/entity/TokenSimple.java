/*
 * Plain holder for a token's username, secret and issuer, plus fixed type, algorithm, digits and
 * period values equal to the only ones Token accepts from a URI. There are no setters, so those
 * four never change after construction.
 */
package com.teltebex.otpauth.entity;

public class TokenSimple {
    private String username;
    private String secret;
    private String issuer;
    private String type = "totp";
    private String algorithm = "SHA1";
    private int digits = 6;
    private int period = 30;

    public TokenSimple(String username, String secret, String issuer) {
        this.username = username;
        this.secret = secret;
        this.issuer = issuer;
    }

    public String getUsername() {
        return username;
    }

    public String getSecret() {
        return secret;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getType() {
        return type;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getDigits() {
        return digits;
    }

    public int getPeriod() {
        return period;
    }
}
