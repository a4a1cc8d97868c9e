/*
 * Shows device information and lets the user send diagnostic logs. The device name, a readable
 * Android version and the serial number come from DeviceUtil, and tapping the serial copies it.
 * Send disables its button and starts DiagnosisUtil.doDiagnosis with this activity as the
 * DoWithDiagnosisResult callback. doWithDiagnosisResult then re-enables the button and shows the
 * outcome. If a diagnosis is already running when the activity is created, this instance is passed
 * to DiagnosisUtil.updateActivity.
 */
package com.teltebex.otpauth.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.interfaces.DoWithDiagnosisResult;
import com.teltebex.otpauth.util.DeviceUtil;
import com.teltebex.otpauth.util.DiagnosisUtil;
import com.teltebex.otpauth.util.TopPromptUtil;

public class LogActivity extends AppCompatActivity implements DoWithDiagnosisResult {
    private Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        TextView tvDeviceName = findViewById(R.id.phoneModelContext);
        tvDeviceName.setText(DeviceUtil.getDeviceName());

        TextView tvVersion = findViewById(R.id.versionContext);
        tvVersion.setText(DeviceUtil.getReadableVersion(Build.VERSION.SDK_INT));

        TextView tvSN = findViewById(R.id.snContext);
        final String snText = DeviceUtil.getSn(this);
        tvSN.setText(snText);
        tvSN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    // The success prompt appears only when the clipboard service is available and
                    // the copy has been made.
                    clip.setPrimaryClip(ClipData.newPlainText("", snText));
                    TopPromptUtil.showSuccess(LogActivity.this, R.string.sn_copied);
                }
            }
        });

        send = findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and greyed so it cannot be pressed again until
                // doWithDiagnosisResult runs.
                send.setEnabled(false);
                send.setTextColor(getResources().getColor(R.color.text));
                DiagnosisUtil.doDiagnosis(getApplicationContext(), true, LogActivity.this);
            }
        });

        LinearLayout layoutDetail = findViewById(R.id.viewDetailLog);
        layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LogDetailActivity.class);
                startActivity(intent);
            }
        });

        // A diagnosis started earlier is still running, so the button is shown as busy and this
        // instance is handed to DiagnosisUtil.updateActivity.
        if (DiagnosisUtil.IsUIDiagnosisRunning()) {
            send.setEnabled(false);
            send.setTextColor(getResources().getColor(R.color.text));
            DiagnosisUtil.updateActivity(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    @Override
    public void doWithDiagnosisResult(final boolean isOk) {
        // runOnUiThread lets the button and prompt be updated from whatever thread delivers the
        // result, since views must be changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the colour and enabled state that were set aside when sending began.
                send.setTextColor(getResources().getColor(R.color.diagKey));
                send.setEnabled(true);
                if (isOk)
                    TopPromptUtil.showSuccess(LogActivity.this, R.string.send_ok);
                else
                    TopPromptUtil.showError(LogActivity.this, R.string.send_failure);
            }
        });
    }
}
