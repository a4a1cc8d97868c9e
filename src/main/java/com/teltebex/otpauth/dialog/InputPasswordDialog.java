/*
 * Shows a six-digit keypad and checks the entered PIN against the value stored under
 * PreferenceUtil.KEY_PASS. Each digit tap appends to a buffer and relights the progress dots, and
 * the sixth digit triggers the check. A correct PIN marks the dialog as passed and dismisses it; a
 * wrong one clears the buffer and the dots and shows an error prompt. Because the dialog cannot be
 * cancelled, it closes only on a correct PIN or through the close button when that is shown.
 * Callers read isPasswordRight after dismissal.
 */
package com.teltebex.otpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.util.PreferenceUtil;
import com.teltebex.otpauth.util.TopPromptUtil;

import java.util.Arrays;
import java.util.List;

public class InputPasswordDialog extends Dialog {

    // 已输入的密码
    private StringBuffer passwordFirst = new StringBuffer();
    // 上下文
    private Context context;
    // 密码是否正确
    private boolean passwordRight = false;

    /**
     * 主密码弹窗
     * @param context 上下文
     * @param showClose 是否显示关闭按钮
     */
    public InputPasswordDialog(Context context, boolean showClose) {
        super(context, R.style.custom_dialog);
        this.setContentView(R.layout.dlg_input_pass);
        this.context = context;
        // Without this, the back key or a tap outside would dismiss the dialog with passwordRight
        // still false.
        this.setCancelable(false);

        // 关闭按钮
        ImageButton closeButton = this.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button button1 = this.findViewById(R.id.button1);
        Button button2 = this.findViewById(R.id.button2);
        Button button3 = this.findViewById(R.id.button3);
        Button button4 = this.findViewById(R.id.button4);
        Button button5 = this.findViewById(R.id.button5);
        Button button6 = this.findViewById(R.id.button6);
        Button button7 = this.findViewById(R.id.button7);
        Button button8 = this.findViewById(R.id.button8);
        Button button9 = this.findViewById(R.id.button9);
        Button button0 = this.findViewById(R.id.button0);
        // Listed in digit order rather than screen order, so a button's index in the list is the
        // digit it enters.
        List<Button> buttonList = Arrays.asList(button0, button1, button2, button3, button4, button5, button6, button7, button8, button9);

        for (int i = 0; i < buttonList.size(); i++) {
            // Copies the loop counter, because the listener can only capture an effectively final
            // local.
            int digit = i;
            buttonList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored once six digits are held; a tap at length 5 appends the
                    // sixth digit and runs the check at once.
                    if (passwordFirst.length() < 6) {
                        passwordFirst.append(digit);
                        changePassCircleColor(passwordFirst.length());// 输入密码小圆点变化
                        if (passwordFirst.length() == 6) {
                            // 密码长度满6位，校验主密码输入正确性
                            CheckPassAndCommit();
                        }
                    }
                }
            });
        }

        Button buttonClear = this.findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on an empty buffer; otherwise it drops the last digit, e.g. 1234
                // becomes 123 and three dots stay lit.
                if (passwordFirst.length() >= 1) {
                    passwordFirst = passwordFirst.deleteCharAt(passwordFirst.length() - 1);
                    changePassCircleColor(passwordFirst.length());// 输入密码小圆点变化
                }
            }
        });

        if (!showClose) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 修改密码圆点颜色
     * @param length 点亮密码圆点数量
     */
    private void changePassCircleColor(int length) {
        ImageView passCircle1 = this.findViewById(R.id.passdot1);
        ImageView passCircle2 = this.findViewById(R.id.passdot2);
        ImageView passCircle3 = this.findViewById(R.id.passdot3);
        ImageView passCircle4 = this.findViewById(R.id.passdot4);
        ImageView passCircle5 = this.findViewById(R.id.passdot5);
        ImageView passCircle6 = this.findViewById(R.id.passdot6);
        List<ImageView> passCircleList = Arrays.asList(passCircle1, passCircle2, 
                passCircle3, passCircle4, passCircle5, passCircle6);

        // All dots are reset to empty first so that a shorter length, after clear or a failed
        // check, turns dots off; then the first length dots are filled, e.g. length 3 fills dots 1
        // to 3 and leaves 4 to 6 empty.
        for (ImageView circle : passCircleList) {
            circle.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_password_null));
        }
        if (length >= 1) {
            passCircle1.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_password));
        }
        if (length >= 2) {
            passCircle2.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_password));
        }
        if (length >= 3) {
            passCircle3.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_password));
        }
        if (length >= 4) {
            passCircle4.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_password));
        }
        if (length >= 5) {
            passCircle5.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_password));
        }
        if (length >= 6) {
            passCircle6.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_password));
        }
    }

    /**
     * 校验主密码输入正确性
     */
    private void CheckPassAndCommit() {
        // 密码校验
        String password = PreferenceUtil.getValue(PreferenceUtil.KEY_PASS, "");
        // Compares the whole six-character buffer with the stored string, so a stored value of any
        // other length can never match.
        if (passwordFirst.toString().equals(password)) {
            passwordRight = true;
            this.dismiss();
        } else {
            // Clearing lets the user retry from the first digit without pressing clear six times.
            passwordFirst.delete(0, passwordFirst.length());// 清除输入的密码
            changePassCircleColor(0);// 清除点亮的小圆点
            // 提示密码错误
            TopPromptUtil.showError(this, R.string.password_not_right);
        }
    }

    public boolean isPasswordRight() {
        return passwordRight;
    }
}
