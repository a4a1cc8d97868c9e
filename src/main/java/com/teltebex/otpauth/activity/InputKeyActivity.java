/*
 * Adds a TOTP token from an account name and secret key typed by hand. Two text watchers keep the
 * finish button enabled only while both fields hold text. On click, the input is checked for
 * length and wrapped in a Token with an empty issuer. It is then checked against stored tokens
 * with PreferenceUtil.HasSameToken and saved with PreferenceUtil.saveToken before the app returns
 * to MainActivity. Each failure shows an error prompt and leaves the user on the form.
 */
package com.teltebex.otpauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;
import com.teltebex.otpauth.util.TopPromptUtil;

public class InputKeyActivity extends AppCompatActivity {
    /**
     * Kept as a field because ChangeBtnStatus needs it; that method is called from both watchers
     * and at the end of onCreate.
     */
    private Button btnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_key);

        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        TextView tvKey = findViewById(R.id.key);
        // Appends the TOTP marker to whatever label text the layout provides.
        tvKey.setText(tvKey.getText() + "(TOTP)");
        final EditText accoutEdit = findViewById(R.id.editName);
        final EditText keyEdit = findViewById(R.id.editKey);

        btnFinish = findViewById(R.id.finish);
        accoutEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher reads its own field from the Editable and the other field directly,
                // so the button state depends on both. For example, account "bob" with an empty
                // key keeps the button disabled.
                boolean bAccount = s.length() > 0;
                boolean bKey = keyEdit.getText().length() > 0;
                ChangeBtnStatus(bAccount && bKey);
            }
        });

        keyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean bKey = s.length() > 0;
                boolean bAccount  = accoutEdit.getText().length() > 0;
                ChangeBtnStatus(bKey && bAccount);
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountName = accoutEdit.getText().toString();
                String key = keyEdit.getText().toString();
                // Only the account name is trimmed; the key is checked and saved exactly as typed.
                String strName = accountName.trim();
                int lenName = strName.length();

                // Names longer than 256 characters after trimming are rejected first, then empty
                // names, then keys that are empty or longer than 256.
                if (lenName > 256) {
                    String str = getApplicationContext().getString(R.string.invalid_name);
                    TopPromptUtil.showError(InputKeyActivity.this, str);
                    return;
                }

                if (lenName == 0) {
                    String str = getApplicationContext().getString(R.string.invalid_account);
                    TopPromptUtil.showError(InputKeyActivity.this, str);
                    return;
                }

                int lenKey = key.length();
                if (lenKey == 0 || lenKey > 256) {
                    String str = getApplicationContext().getString(R.string.invalid_input_key);
                    TopPromptUtil.showError(InputKeyActivity.this, str);
                    return;
                }

                try {
                    // The Token constructor throws TokenUriInvalidException for a key it cannot
                    // accept, which is handled in the catch below.
                    Token newToken = new Token(strName, key, "");
                    String sameName = PreferenceUtil.HasSameToken(newToken);

                    // HasSameToken returns an empty string when there is no duplicate. Otherwise
                    // it returns a name, which goes into the same_key message, and nothing is
                    // saved.
                    if (!sameName.isEmpty()) {
                        String str = getApplicationContext().getString(R.string.same_key, sameName);
                        TopPromptUtil.showError(InputKeyActivity.this, str);
                        return;
                    }

                    PreferenceUtil.saveToken(newToken);
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                    LogUtil.i(getString(R.string.add_token_success));
                } catch (Token.TokenUriInvalidException e) {
                    // the entered key is secret, so it is masked in the log
                    String str = getApplicationContext().getString(R.string.invalid_key_log, "***");
                    LogUtil.e(str);
                    str = getApplicationContext().getString(R.string.invalid_key);
                    TopPromptUtil.showError(InputKeyActivity.this, str);
                }
            }
        });

        // Watchers fire only on text changes, so the button is disabled explicitly for the initial
        // empty form.
        ChangeBtnStatus(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    private void ChangeBtnStatus(boolean enabled) {
        btnFinish.setEnabled(enabled);
    }
}
