/*
 * Shows a delete confirmation with close, cancel and confirm buttons, and records whether the
 * confirm button closed it. Callers show the dialog and read isDelete after it is dismissed; close
 * and cancel both leave the flag false.
 */
package com.teltebex.otpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.teltebex.otpauth.R;

/**
 * 删除提示弹窗
 */
public class DeletePromptDialog extends Dialog {

    // 是否点击“删除”按钮
    private boolean isDelete = false;

    /**
     * 删除提示弹窗
     * @param context 上下文
     */
    public DeletePromptDialog(Context context) {
        super(context, R.style.custom_dialog);

        setContentView(R.layout.dlg_delete_prompt);

        // 关闭按钮
        ImageButton closeButton = findViewById(R.id.image_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 取消按钮
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 确定按钮
        Button sureButton = findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss so that a dismiss listener reading isDelete already sees
                // true.
                isDelete = true;
                dismiss();
            }
        });
    }


    /**
     * Stays false until the confirm button is tapped, and nothing resets it afterwards.
     */
    public boolean isDelete() {
        return isDelete;
    }
}
