/*
 * Offers two ways to add a token. The scan option only records the choice and closes, leaving the
 * caller to act on isScanFlag after dismissal. The manual option closes the dialog, logs the
 * option's label and starts InputKeyActivity itself.
 */
package com.teltebex.otpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.activity.InputKeyActivity;
import com.teltebex.otpauth.util.LogUtil;

/**
 * 类似PopupMenu的弹窗
 */
public class PopMenuDialog extends Dialog {

    // 是否点击“扫描二维码”
    private boolean scanFlag = false;

    /**
     * 类似PopupMenu的弹窗
     * @param context 上下文
     */
    public PopMenuDialog(Context context) {
        super(context, R.style.custom_dialog);

        setContentView(R.layout.dlg_pop_menu);

        // 扫描二维码选项
        LinearLayout scanButton = findViewById(R.id.linearScan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanFlag = true;
                dismiss();
            }
        });

        // 手动输入选项
        LinearLayout manualButton = findViewById(R.id.linearManual);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual path never sets scanFlag, so a caller that checks the flag after
                // dismissal does not also start scanning.
                dismiss();
                String inputManual = context.getResources().getString(R.string.input_manual);
                LogUtil.i(inputManual);
                Intent intent = new Intent();
                intent.setClass(context, InputKeyActivity.class);
                context.startActivity(intent);
            }
        });
    }


    /**
     * False after a manual choice or any other dismissal.
     */
    public boolean isScanFlag() {
        return scanFlag;
    }
}
