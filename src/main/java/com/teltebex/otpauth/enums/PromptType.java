/*
 * Three prompt kinds, each tied to a lowercase text label.
 */
package com.teltebex.otpauth.enums;

public enum PromptType {
    SUCCESS("success"),
    ERROR("error"),
    WARNING("warning");

    private String value;

    PromptType(String value){
        this.value = value;
    }
}
