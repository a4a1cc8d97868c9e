/*
 * Informs the user about refusing the privacy policy and records whether the confirm button closed
 * it. Callers read this through isClickSure after dismissal; the close button leaves the flag
 * false.
 */
package com.teltebex.otpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.teltebex.otpauth.R;

/**
 * 拒绝隐私政策弹窗
 */
public class RefusePrivacyDialog extends Dialog {

    // 是否点击过“确定”按钮
    private boolean clickSure = false;

    /**
     * 拒绝隐私政策弹窗
     * @param context 上下文
     */
    public RefusePrivacyDialog(Context context) {
        super(context, R.style.custom_dialog);

        setContentView(R.layout.dlg_refuse);

        // 关闭按钮
        ImageButton close = findViewById(R.id.image_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 确定按钮
        Button button = findViewById(R.id.btn_sure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                clickSure = true;
            }
        });
    }

    /**
     * Only the confirm button sets this and nothing resets it, so a reused dialog keeps reporting
     * true.
     */
    public boolean isClickSure() {
        return clickSure;
    }
}
