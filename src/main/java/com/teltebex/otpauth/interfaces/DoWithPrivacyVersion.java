/*
 * Callback that receives a privacy notice's date and version strings.
 */
package com.teltebex.otpauth.interfaces;

public interface DoWithPrivacyVersion {
    void showPrivacy(String date, String version);
}
