/*
 * Lets the user pick which stored accounts to export. All accounts are loaded through
 * PreferenceUtil and start out selected. The ExportList adapter draws one checkbox row per account
 * and writes each toggle back into that Token's select flag, while changeExportBtnStatus enables
 * the export button only while at least one account is selected. Export turns the selected
 * accounts into TokenSimple entries, serialises them to JSON with Gson, and passes the string as
 * the "account" extra to ExportAccountQRcode. When a password is enabled, the list stays hidden
 * until the password dialog reports a correct entry, and any other dismissal closes the screen.
 */
package com.teltebex.otpauth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.teltebex.otpauth.R;
import com.teltebex.otpauth.dialog.InputPasswordDialog;
import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.entity.TokenSimple;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountActivity extends AppCompatActivity {

    private Button btnExport;
    private final ExportList adapter = new ExportList();
    private ListView tokenView;
    /**
     * Shared by the adapter and the export button; each Token's select flag holds its row's
     * checked state.
     */
    private final List<Token> tokenList = new ArrayList<>();
    /**
     * Rebuilt from scratch on each export tap, so repeated taps do not add duplicate entries.
     */
    private final List<TokenSimple> tokenExport = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if(ab!=null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        tokenView = findViewById(R.id.listViewToken);
        // Every account starts selected, so the export button is enabled on open whenever at least
        // one account exists.
        PreferenceUtil.loadAllToken(tokenList);
        for(Token token:tokenList) {
            token.setmSelect(true);
        }
        tokenView.setAdapter(adapter);

        btnExport = findViewById(R.id.exportBtn);
        btnExport.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                tokenExport.clear();
                for(Token token:tokenList){
                    if(token.ismSelect()){
                        // Only the username, secret and issuer are carried into the export entry.
                        TokenSimple tokenSimple = new TokenSimple(token.getmUsername(),token.getmBase64Secret(),token.getmIssuer());
                        tokenExport.add(tokenSimple);
                    }
                }
                Gson gson = new Gson();
                String tokenJson = gson.toJson(tokenExport);
                Intent i = new Intent();
                i.setClass(getApplicationContext(), ExportAccountQRcode.class);
                i.putExtra("account",tokenJson);
                SelectAccountActivity.this.startActivity(i);
            }
        });

        // The list is made INVISIBLE rather than GONE, so it keeps its place and reappears once
        // the password is accepted.
        if(PreferenceUtil.IsPasswordEnable()) {
            if (tokenView!=null) {
                tokenView.setVisibility(View.INVISIBLE);
                createPasswordDlg();
            }
        }

        changeExportBtnStatus();
    }

    /**
     * Stops at the first selected token. Both the enabled state and the text colour follow that
     * result, so an empty account list leaves the button disabled.
     */
    private void changeExportBtnStatus(){
        boolean isSelect = false;
        for(Token token:tokenList){
            if(token.ismSelect()){
                isSelect = true;
                break;
            }
        }
        if(isSelect){
            btnExport.setEnabled(true);
            btnExport.setTextColor(getResources().getColor(R.color.diagKey));
        }
        else {
            btnExport.setEnabled(false);
            btnExport.setTextColor(getResources().getColor(R.color.text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if ( item.getItemId()== android.R.id.home) {
            finish();
        }
        return true;
    }

    private class ExportList extends BaseAdapter {

        @Override
        public int getCount() {
            return tokenList.size();
        }

        @Override
        public Token getItem(int i) {
            return tokenList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The list position doubles as the item id.
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder vh;
            final Token token = tokenList.get(i);

            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // hands back the holder it already has.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.export_account_item, null);
                vh = new ViewHolder();

                vh.accountName = convertView.findViewById(R.id.accountName);
                vh.checkBox = convertView.findViewById(R.id.checkBox);
                vh.layout = convertView.findViewById(R.id.linearLayout);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            String displayIssuer = "";
            // The issuer is appended in brackets with no space, so user "alice" with issuer "Mail"
            // shows as "alice(Mail)"; an empty issuer shows the name alone.
            if(!token.getmIssuer().equals("")){
                displayIssuer = "(" + token.getmIssuer() + ")";
            }
            vh.accountName.setText(token.getmUsername() + displayIssuer);

            // The old listener is removed before setChecked. Otherwise a recycled row would write
            // this token's state into the token it showed before.
            vh.checkBox.setOnCheckedChangeListener(null);
            vh.checkBox.setChecked(token.ismSelect());

            vh.layout.setBackground(token.ismSelect()?getResources().getDrawable(R.drawable.export_round_border_active):getResources().getDrawable(R.drawable.export_round_border));

            // Each toggle updates the token, the row border and the export button together.
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    token.setmSelect(b);
                    vh.layout.setBackground(token.ismSelect()?getResources().getDrawable(R.drawable.export_round_border_active):getResources().getDrawable(R.drawable.export_round_border));
                    changeExportBtnStatus();
                }
            });

            vh.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere in the row flips the checkbox, which then runs the listener
                    // above.
                    vh.checkBox.setChecked(!vh.checkBox.isChecked());
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder{
        TextView accountName;
        LinearLayout layout;
        CheckBox checkBox;
    }

    /**
     * Shows the password dialog centred at 85% of screen width. Its dismiss listener decides
     * whether the list is revealed or the screen closes.
     */
    private void createPasswordDlg(){

        final InputPasswordDialog passwordDialog = new InputPasswordDialog(this, true);
        Window dialogWindow = passwordDialog.getWindow();

        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = this.getResources().getDisplayMetrics();
            lp.width = (int) (d.widthPixels * 0.85);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
        }

        try{
            // A BadTokenException from show() is only logged; the list then stays hidden.
            passwordDialog.show();
        } catch(WindowManager.BadTokenException ex){
            LogUtil.e("Dialog exception:" + ex.getMessage());
        }

        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputPasswordDialog pwdDialog = (InputPasswordDialog) dialog;
                if(pwdDialog.isPasswordRight()) {
                    tokenView.setVisibility(View.VISIBLE);
                }
                else{
                    finish();
                }

            }
        });
    }

}
