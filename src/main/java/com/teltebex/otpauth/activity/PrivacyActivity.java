/*
 * Shows the privacy terms screen and records the user's decision. onCreate reads an optional
 * update date and policy version from the launching intent and wires the accept and refuse
 * buttons. It then turns two marked parts of the privacy_con string into links that open
 * PrivacyDetailActivity with type "agreement" or "policy". Accepting stores the acceptance flag
 * and the policy version through PreferenceUtil and moves on to MainActivity. Refusing opens a
 * confirmation dialog, and confirming it ends the process.
 */
package com.teltebex.otpauth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.dialog.RefusePrivacyDialog;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * Policy version saved under PRIVACY_VER on accept. It comes from the originalVersion extra,
     * or is "newest" when the intent lacks either extra.
     */
    private String privacyVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        final TextView textDate = findViewById(R.id.updateDate);

        // Both extras must be present; with only one of them the date row is hidden and the
        // version falls back to "newest".
        if( getIntent().hasExtra("updateDate") &&
            getIntent().hasExtra("originalVersion")){
            String updateDate = getIntent().getStringExtra("updateDate");
            privacyVersion = getIntent().getStringExtra("originalVersion");
            textDate.setText(updateDate);
            textDate.setVisibility(View.VISIBLE);
        }
        else{
            textDate.setVisibility(View.GONE);
            privacyVersion = "newest";
        }

        Button buttonRefuse = findViewById(R.id.buttonRefuse);
        buttonRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(getResources().getString(R.string.refuse_privacy));
                createRefuseDlg();
            }
        });

        Button buttonAccept = findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(getResources().getString(R.string.agree_privacy));
                // The acceptance flag and version are written before MainActivity starts, and
                // finish() drops this screen so Back from MainActivity does not return to it.
                PreferenceUtil.setValue("ACCEPTPOLICY", "1");
                PreferenceUtil.clearFirstRunning();

                // Record the accepted privacy policy version
                PreferenceUtil.setValue("PRIVACY_VER", privacyVersion);
                final Intent i = new Intent();
                i.setClass(getApplicationContext(), MainActivity.class);
                PrivacyActivity.this.startActivity(i);
                PrivacyActivity.this.finish();
            }
        });

        SetClickableSpan();

    }

    /**
     * Builds the clickable text from privacy_con, which must hold the markers nbsps; nbspe; sbsps;
     * sbspe; once each and in that order around the two link texts. The markers are stripped
     * first, so each span offset is the marker index found in the unstripped text minus the 6
     * characters of every marker removed before it.
     */
    private void SetClickableSpan(){
        TextView textContent;
        String pattern;
        CharSequence text = getText(R.string.privacy_con);
        if(text!=null) {
            pattern = text.toString();
            int nbsps = pattern.indexOf("nbsps;");
            int nbspe = pattern.indexOf("nbspe;");
            int sbsps = pattern.indexOf("sbsps;");
            int sbspe = pattern.indexOf("sbspe;");
            // If any marker is missing, no spans are built and textContent keeps its layout text.
            if(nbsps!=-1 && nbspe!=-1 && sbsps!=-1 && sbspe!=-1){
                pattern = pattern.replace("nbsps;","")
                        .replace("nbspe;","")
                        .replace("sbsps;","")
                        .replace("sbspe;","");
                SpannableString ss = new SpannableString(pattern);
                ClickableSpan clickableSpan1 = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent i = new Intent();
                        i.putExtra("type","agreement");
                        i.setClass(getApplicationContext(), PrivacyDetailActivity.class);
                        PrivacyActivity.this.startActivity(i);
                    }
                };
                // Worked example: in "Read nbsps;Termsnbspe; and sbsps;Policysbspe;" nbsps is 5
                // and nbspe is 16. The stripped text is "Read Terms and Policy", and the span from
                // 5 to 10 covers "Terms".
                ss.setSpan(clickableSpan1, nbsps, nbspe - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mainColor)), nbsps, nbspe - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan clickableSpan2 = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent i = new Intent();
                        i.putExtra("type","policy");
                        i.setClass(getApplicationContext(), PrivacyDetailActivity.class);
                        PrivacyActivity.this.startActivity(i);
                    }
                };
                // Two markers (12 characters) come before sbsps and three (18 characters) before
                // sbspe. In the example above, sbsps 27 and sbspe 39 map to 15 and 21, which
                // covers "Policy".
                ss.setSpan(clickableSpan2, sbsps - 12, sbspe - 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mainColor)), sbsps - 12, sbspe - 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textContent = findViewById(R.id.textContent);
                textContent.setText(ss);
                // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the
                // text only shows the colour.
                textContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Shows the refuse confirmation dialog centred at 83% of screen width, so a 1080 px wide
     * screen gives 896 px.
     */
    private void createRefuseDlg() {

        final RefusePrivacyDialog refuseDialog = new RefusePrivacyDialog(this);

        Window dialogWindow = refuseDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = this.getResources().getDisplayMetrics();
            lp.width = (int) (d.widthPixels * 0.83);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
        }
        // show() can throw BadTokenException when the activity's window is no longer valid; the
        // exception is logged and the privacy screen stays open.
        try{
            refuseDialog.show();
        } catch(WindowManager.BadTokenException ex){
            LogUtil.e("Dialog exception:" + ex.getMessage());
        }

        refuseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RefusePrivacyDialog refDialog = (RefusePrivacyDialog)dialog;
                // Only a confirmed refusal ends the process. Dismissing the dialog any other way
                // leaves the privacy screen open so the user can choose again.
                if(refDialog.isClickSure()) {
                    System.exit(0);
                }
            }
        });
    }

}
