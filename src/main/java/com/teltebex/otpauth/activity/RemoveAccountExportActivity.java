/*
 * Final step after exporting accounts: lets the user either remove the exported accounts from the
 * device or keep them, then returns to MainActivity. The accounts arrive in the "account" intent
 * extra as a JSON list of TokenSimple and are parsed with Gson. Two row layouts act as a pair of
 * radio options over removeAccount and saveAccount, and updateCtls repaints both after every
 * change. The finish button deletes each parsed account through PreferenceUtil.deleteToken, keyed
 * by its secret, only when removal is chosen.
 */
package com.teltebex.otpauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltebex.otpauth.R;
import com.teltebex.otpauth.entity.TokenSimple;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;

import java.util.List;

public class RemoveAccountExportActivity extends AppCompatActivity {

    /**
     * Exactly one of removeAccount and saveAccount is true at any time, and removal is the default
     * choice.
     */
    private boolean removeAccount = true;
    private boolean saveAccount = false;
    private ImageView removeCheck;
    private ImageView saveCheck;
    private LinearLayout removeLayout;
    private LinearLayout saveLayout;
    /**
     * Stays null when the extra is empty; in that case the finish button deletes nothing.
     */
    private List<TokenSimple> tokenExport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_account_export);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab!=null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        removeCheck = findViewById(R.id.checkRemove);
        saveCheck = findViewById(R.id.checkSave);

        String tokenFromJson = "";
        /* receive simple token list */
        Intent in = getIntent();
        if(in!=null){
            tokenFromJson = in.getStringExtra("account");
            if(tokenFromJson.isEmpty()){
                LogUtil.e(getString(R.string.not_select_account));
            }
        }
        // An empty string skips parsing, so tokenExport stays null.
        if(!tokenFromJson.isEmpty()) {
            Gson gson = new Gson();
            tokenExport = gson.fromJson(tokenFromJson.trim(),new TypeToken<List<TokenSimple>>(){}.getType());
        }

        removeLayout = findViewById(R.id.lineLayout1);
        saveLayout = findViewById(R.id.lineLayout2);

        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected changes no flag but still repaints.
                if(!removeAccount){
                    removeAccount = true;
                    saveAccount = false;
                }
                updateCtls();
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!saveAccount){
                    saveAccount = true;
                    removeAccount = false;
                }
                updateCtls();
            }
        });

        Button btnFinish = findViewById(R.id.finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only here. Leaving through the toolbar Up arrow or Back keeps
                // every account.
                if(removeAccount){
                    if(tokenExport!=null) {
                        // delete exported tokens
                        for (TokenSimple token : tokenExport) {
                            PreferenceUtil.deleteToken(token.getSecret());
                        }
                    }
                }
                // finish() drops this screen, so Back from MainActivity does not return here.
                finish();
                Intent i = new Intent();
                i.setClass(getApplicationContext(), MainActivity.class);
                RemoveAccountExportActivity.this.startActivity(i);
            }
        });

        updateCtls();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if ( item.getItemId()== android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, so none is passed on to default handling.
        return true;
    }

    /**
     * Maps both flags to row borders and check icons. onCreate calls it once so the default
     * removal choice shows before any tap.
     */
    private void updateCtls(){
        removeLayout.setBackground(removeAccount?getResources().getDrawable(R.drawable.export_round_border_active):getResources().getDrawable(R.drawable.export_round_border));
        saveLayout.setBackground(saveAccount?getResources().getDrawable(R.drawable.export_round_border_active):getResources().getDrawable(R.drawable.export_round_border));
        removeCheck.setBackground(removeAccount?getResources().getDrawable(R.drawable.ic_success_fill):getResources().getDrawable(R.drawable.checkbox_uncheck));
        saveCheck.setBackground(saveAccount?getResources().getDrawable(R.drawable.ic_success_fill):getResources().getDrawable(R.drawable.checkbox_uncheck));

    }
}
