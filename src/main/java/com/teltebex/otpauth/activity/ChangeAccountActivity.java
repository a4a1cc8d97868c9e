/*
 * Renames the account of an existing token. The account, key and issuer arrive as intent extras,
 * and only the account is editable. On save, a new Token is built from the edited name plus the
 * original key and issuer and passed to PreferenceUtil.updateToken, then the app returns to
 * MainActivity. The save button is enabled only while the field holds text.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;
import com.teltebex.otpauth.util.TopPromptUtil;

public class ChangeAccountActivity extends AppCompatActivity {
    private EditText editTextAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_account);

        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        editTextAccount = findViewById(R.id.editName);

        String oriAccount = "";
        String oriKey = "";
        String oriIssue = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            oriAccount = intent.getStringExtra("account");
            oriKey = intent.getStringExtra("key");
            oriIssue = intent.getStringExtra("issue");
            editTextAccount.setText(oriAccount);
        }

        // Copied into final locals so the click listener can capture them; this screen never edits
        // them.
        final String key = oriKey;
        final String issur = oriIssue;

        final Button btnSave = findViewById(R.id.finish);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before validation, so it must be 1 to 256 characters once
                // leading and trailing spaces are removed.
                String accountName = editTextAccount.getText().toString().trim();
                int lenName = accountName.length();
                if (lenName > 256) {
                    String str = getApplicationContext().getString(R.string.invalid_name);
                    TopPromptUtil.showError(ChangeAccountActivity.this, str);
                    return;
                }

                if (lenName == 0) {
                    String str = getApplicationContext().getString(R.string.invalid_account);
                    TopPromptUtil.showError(ChangeAccountActivity.this, str);
                    return;
                }

                try {
                    // The Token constructor can reject the values with TokenUriInvalidException.
                    // In that case the error is only logged, nothing is saved and the screen stays
                    // open.
                    Token newToken = new Token(accountName, key, issur);
                    PreferenceUtil.updateToken(newToken);

                    Intent intent = new Intent();
                    // MainActivity is started and this screen is then finished, so back navigation
                    // does not return to the edit form.
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    LogUtil.i(getString(R.string.change_account_success));
                    finish();

                } catch (Token.TokenUriInvalidException e) {
                    LogUtil.e("Update token: " + e.getMessage());
                }
            }
        });
        editTextAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This checks the untrimmed length, so text made only of spaces, such as "   "
                // (length 3), enables the button. The click handler then trims it to length 0 and
                // shows invalid_account.
                btnSave.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
