/*
 * Builds the about screen in a single onCreate pass. The toolbar becomes the action bar with only
 * an up arrow. The version row is filled from the package manager. The agreement and privacy rows
 * each start PrivacyDetailActivity with a "type" extra naming the page to show.
 */
package com.teltebex.otpauth.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.util.LogUtil;

/**
 * Shows the app's version, the company and copyright, and links to the user agreement and the
 * privacy policy.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar bar = findViewById(R.id.toolbar);
        // setSupportActionBar must come first, or getSupportActionBar below returns null and the
        // arrow is never set.
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        TextView tvVersion = findViewById(R.id.version);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // For example, a versionName of 2.1 gives the version label, a space, then "2.1".
            tvVersion.setText(getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.getMessage());
        }

        findViewById(R.id.linearLayoutAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PrivacyDetailActivity compares this extra with "agreement"; any other value
                // makes it show the policy.
                openDetail("agreement");
            }
        });
        findViewById(R.id.linearLayoutPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail("policy");
            }
        });
    }

    private void openDetail(String type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setClass(getApplicationContext(), PrivacyDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only the home arrow closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
