/*
 * Reads the "type" extra once and uses it to choose both the toolbar title and which HTML page
 * from the assets the WebView loads.
 */
package com.teltebex.otpauth.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltebex.otpauth.R;

/**
 * Shows the user agreement ("type" = "agreement") or the privacy policy ("policy") from the
 * pages shipped in the app's assets.
 */
public class PrivacyDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_detail);

        // A missing extra, or any value but "agreement", falls through to the privacy policy.
        boolean agreement = "agreement".equals(getIntent().getStringExtra("type"));

        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
            actionBar.setTitle(agreement ? R.string.user_agreement : R.string.privacy_private);
        }

        WebView webView = findViewById(R.id.webCtl);
        webView.loadUrl("file:///android_asset/" + (agreement ? "agreement" : "policy") + ".html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
