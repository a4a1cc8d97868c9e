/*
 * Shows a brief prompt styled by PromptType, with its text given either as a string resource or as
 * a string. Both constructors first call initDialog, which sets the layout and picks the icon and
 * text color. They then set the text and log ERROR and WARNING prompts through LogUtil; SUCCESS
 * prompts are not logged.
 */
package com.teltebex.otpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.enums.PromptType;
import com.teltebex.otpauth.util.LogUtil;

/**
 * 顶部提示弹窗
 */
public class TopPromptDialog extends Dialog {
    /**
     * 顶部提示弹窗
     * @param context 上下文
     * @param res 提示文本的资源id
     * @param type 提示类型
     */
    public TopPromptDialog(@NonNull Context context, int res, PromptType type) {
        super(context, R.style.prompt_dialog);

        // Must run before the text is set, since it installs the layout that holds R.id.textView.
        initDialog(context, type);

        ((TextView) findViewById(R.id.textView)).setText(res);

        // 打印log
        if (type == PromptType.ERROR) {
            // The resource id is resolved to its text so the log carries the message rather than
            // the number.
            LogUtil.e(context.getString(res));
        } else if (type == PromptType.WARNING) {
            LogUtil.w(context.getString(res));
        }
    }

    /**
     * 顶部提示弹窗
     * @param context 上下文
     * @param text 提示文本
     * @param type 提示类型
     */
    public TopPromptDialog(@NonNull Context context, String text, PromptType type) {
        super(context, R.style.prompt_dialog);

        initDialog(context, type);

        ((TextView) findViewById(R.id.textView)).setText(text);

        // 打印log
        if (type == PromptType.ERROR) {
            LogUtil.e(text);
        } else if (type == PromptType.WARNING) {
            LogUtil.w(text);
        }
    }

    /**
     * 初始化弹窗
     * @param context 上下文
     * @param type 提示类型
     */
    private void initDialog(Context context, PromptType type) {
        setContentView(R.layout.dlg_prompt);

        TextView textView = findViewById(R.id.textView);
        ImageView image = findViewById(R.id.pic_type);
        // A type that matches none of the three branches, including null, keeps the layout's
        // default icon and text color.
        if (type == PromptType.ERROR) {
            image.setImageResource(R.drawable.ic_wrong);
            textView.setTextColor(context.getResources().getColor(R.color.redText));
        } else if (type == PromptType.WARNING) {
            image.setImageResource(R.drawable.warning);
            textView.setTextColor(context.getResources().getColor(R.color.toastWarn));
        } else if (type == PromptType.SUCCESS) {
            image.setImageResource(R.drawable.right);
            textView.setTextColor(context.getResources().getColor(R.color.toastOk));
        }
    }
}
