/*
 * Collects the password from a ten-key pad into passwordInput; the six dots show how many digits
 * are typed so far. Every sixth digit hands the entry to onPasswordEntered, which empties the
 * buffer. It then either remembers the entry in passwordFirst or compares it with the first one.
 * Both fields are shared by the button listeners and persist between the two entries.
 */
package com.teltebex.otpauth.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;
import com.teltebex.otpauth.util.TopPromptUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Sets ("action" = "configPass") or changes ("changePass") the 6-digit app lock password: it is
 * typed twice, and stored with the lock switched on only when both entries match.
 */
public class SetPasswordActivity extends AppCompatActivity {
    // 正在输入的密码
    private StringBuffer passwordInput = new StringBuffer();
    // 第一次输入的密码，尚未输入时为null
    private String passwordFirst = null;
    /**
     * Switches between the first and the repeat prompt as entries are taken or rejected.
     */
    private TextView promptTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        TextView title = findViewById(R.id.textTitle);
        // The "action" extra only chooses this title; both actions store the password the same
        // way.
        title.setText("changePass".equals(getIntent().getStringExtra("action")) ? R.string.change_pass : R.string.set_safe_pass);
        promptTitle = findViewById(R.id.prompt_title);
        promptTitle.setText(R.string.input_new_pass);

        // The list index equals the digit: button0 is at index 0, so position i types digit i.
        List<Button> buttonList = Arrays.asList((Button) findViewById(R.id.button0), findViewById(R.id.button1),
                findViewById(R.id.button2), findViewById(R.id.button3), findViewById(R.id.button4),
                findViewById(R.id.button5), findViewById(R.id.button6), findViewById(R.id.button7),
                findViewById(R.id.button8), findViewById(R.id.button9));
        for (int i = 0; i < buttonList.size(); i++) {
            // A final copy of i is needed because the anonymous listener captures it.
            final int digit = i;
            buttonList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps after the sixth digit are ignored, although the buffer is emptied as
                    // soon as it reaches six.
                    if (passwordInput.length() < 6) {
                        passwordInput.append(digit);
                        changePassCircleColor(passwordInput.length());
                        // For example, a sixth tap brings the length from 5 to 6 and submits the
                        // entry.
                        if (passwordInput.length() == 6) {
                            onPasswordEntered();
                        }
                    }
                }
            });
        }

        Button buttonClear = findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear on an empty entry does nothing, so deleteCharAt never gets index -1.
                if (passwordInput.length() >= 1) {
                    passwordInput.deleteCharAt(passwordInput.length() - 1);
                    changePassCircleColor(passwordInput.length());
                }
            }
        });
    }

    /**
     * The first entry is kept and asked again; the second one either stores the password or, on a
     * mismatch, starts over from the first entry.
     */
    private void onPasswordEntered() {
        String password = passwordInput.toString();
        // The buffer and the dots are reset before comparing, so each later entry starts from
        // nothing whatever the outcome.
        passwordInput.delete(0, passwordInput.length());
        changePassCircleColor(0);
        if (passwordFirst == null) {
            passwordFirst = password;
            promptTitle.setText(R.string.input_new_pass_again);
        } else if (passwordFirst.equals(password)) {
            // The password is stored as the six-digit string typed, and the lock switch is stored
            // as on at the same time.
            PreferenceUtil.setValue(PreferenceUtil.KEY_PASS, password);
            PreferenceUtil.setValue(PreferenceUtil.KEY_PASS_SWITCH, PreferenceUtil.KEY_PASS_SWITCH_ON);
            LogUtil.i(getString(R.string.password_save));
            TopPromptUtil.showSuccess(this, R.string.password_save);
            // Finishing returns to the screen that opened this one.
            finish();
        } else {
            // On a mismatch both entries are discarded, so the user must type the new password
            // twice again.
            passwordFirst = null;
            promptTitle.setText(R.string.input_new_pass);
            TopPromptUtil.showError(this, R.string.password_not_same);
        }
    }

    private void changePassCircleColor(int length) {
        List<ImageView> passCircleList = Arrays.asList((ImageView) findViewById(R.id.passdot1),
                findViewById(R.id.passdot2), findViewById(R.id.passdot3), findViewById(R.id.passdot4),
                findViewById(R.id.passdot5), findViewById(R.id.passdot6));
        for (int i = 0; i < passCircleList.size(); i++) {
            // Dots with an index below length are filled: length 4 fills dots 1 to 4 and empties 5
            // and 6.
            passCircleList.get(i).setImageResource(i < length ? R.drawable.circle_password : R.drawable.circle_password_null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
