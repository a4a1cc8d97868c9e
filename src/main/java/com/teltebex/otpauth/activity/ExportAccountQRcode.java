/*
 * Displays the string from the "account" extra as a QR code and offers a next step to
 * RemoveAccountExportActivity, passing the same string. The QR bitmap is sized from the screen
 * width. If QRCodeUtil cannot produce a bitmap, an error is shown and the next button is disabled.
 */
package com.teltebex.otpauth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.QRCodeUtil;
import com.teltebex.otpauth.util.TopPromptUtil;

public class ExportAccountQRcode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_account_qrcode);

        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        String url = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            url = intent.getStringExtra("account");

            if (url.isEmpty()) {
                LogUtil.e(getString(R.string.not_select_account));
            }
        }

        ImageView imgViewQR = findViewById(R.id.qrCode);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The QR image is square at 75% of the screen width; a 1080 px wide screen gives 810 x
        // 810.
        int width = (int)(dm.widthPixels*0.75);

        // Only the label is logged; the account string itself is not written to the log.
        LogUtil.d("Export account url:");
        final String key = url;
        Button next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), RemoveAccountExportActivity.class);
                intent.putExtra("account", key);
                startActivity(intent);
            }
        });

        // A null bitmap is reported with the qr_too_long message. The next button is disabled and
        // greyed, so the flow cannot continue without a displayed code.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(url, width, width);
        if (bitmap == null) {
            TopPromptUtil.showError(this, R.string.qr_too_long);
            next.setEnabled(false);
            next.setTextColor(getResources().getColor(R.color.text));
        } else {
            imgViewQR.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
