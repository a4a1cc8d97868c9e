/*
 * Callback that receives whether a diagnosis succeeded, as one boolean.
 */
package com.teltebex.otpauth.interfaces;

public interface DoWithDiagnosisResult {
    void doWithDiagnosisResult(boolean isOk);
}
