package com.teltebex.otpauth.interfaces;

public interface DoWithPrivacyVersion {
    void showPrivacy(String headline, String contents);
}
