/*
 * Lets the user turn the app password lock on or off and change the password. The switch reflects
 * PreferenceUtil.IsPasswordEnable(), and onResume reads it again so the switch is correct after
 * returning from SetPasswordActivity. Turning the lock on opens SetPasswordActivity directly.
 * Turning it off, or changing the password, first asks for the current password in an
 * InputPasswordDialog. The dialog's dismiss listener then uses isPasswordRight() to decide whether
 * to clear the stored password, open the change-password page, or put the switch back.
 */
package com.teltebex.otpauth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.dialog.InputPasswordDialog;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;

public class AppLockActivity extends AppCompatActivity {
    private Switch lockSwitch;
    private LinearLayout changePassNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        }

        lockSwitch = findViewById(R.id.lockSwitch);
        lockSwitch.setClickable(false);
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // The switch has already toggled when onClick runs. Unchecked here means the user
                // is switching the lock off, which needs the current password; checked means it is
                // being switched on, so a new password must be set.
                if (!lockSwitch.isChecked()) {
                    createPasswordDlg("CLOSE");
                } else {
                    // create set password page
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SetPasswordActivity.class);
                    intent.putExtra("action", "configPass");
                    startActivity(intent);
                }
            }
        });

        changePassNext = findViewById(R.id.layoutChangePass);
        changePassNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPasswordDlg("CHANGE_PASS");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both views are assigned in onCreate, and the guard only skips the refresh if they are
        // missing. The change-password row is visible only while the lock is enabled.
        if (lockSwitch != null && changePassNext != null) {
            boolean bCheck = PreferenceUtil.IsPasswordEnable();
            lockSwitch.setChecked(bCheck);
            changePassNext.setVisibility(bCheck ? View.VISIBLE: View.INVISIBLE);
        }
    }

    /**
     * Shows the password dialog for the given action, "CLOSE" or "CHANGE_PASS", and acts on the
     * result once the dialog is dismissed.
     */
    private void createPasswordDlg(final String action) {
        InputPasswordDialog dlg = new InputPasswordDialog(this, true);
        Window window = dlg.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lay = window.getAttributes();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The dialog is 85% of the screen width; for example, a 1080 px wide screen gives
            // (int)(1080 * 0.85) = 918 px.
            lay.width = (int) (dm.widthPixels * 0.85);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lay);
        }

        // If the activity window is no longer valid, show() throws BadTokenException, which is
        // logged instead of crashing the activity.
        try {
            dlg.show();
        } catch (WindowManager.BadTokenException e) {
            LogUtil.e("Dialog exception:"+e.getMessage());
        }

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputPasswordDialog d = (InputPasswordDialog)dialog;
                // isPasswordRight() is read only after dismissal, so it reflects what the user
                // entered in the dialog.
                boolean ok = d.isPasswordRight();

                if (ok) {
                    if ("CHANGE_PASS".equals(action)) {
                        // create set change password page
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), SetPasswordActivity.class);
                        intent.putExtra("action", "changePass");
                        startActivity(intent);
                    } else if ("CLOSE".equals(action)) {
                        // Disabling the lock writes the off flag and empties the stored password,
                        // then updates the views directly because no new onResume follows here.
                        PreferenceUtil.setValue(PreferenceUtil.KEY_PASS_SWITCH, PreferenceUtil.KEY_PASS_SWITCH_OFF);
                        PreferenceUtil.setValue(PreferenceUtil.KEY_PASS, "");
                        lockSwitch.setChecked(false);
                        changePassNext.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Any dismissal without the right password while closing must undo the toggle
                    // the click already made, so the switch is checked again and the change row
                    // shown again; a failed CHANGE_PASS needs no view change.
                    if ("CLOSE".equals(action)) {
                        lockSwitch.setChecked(true);
                        changePassNext.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
