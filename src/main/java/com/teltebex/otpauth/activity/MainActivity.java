/*
 * Main screen of an OTP authenticator, which lists stored tokens with their current code and a
 * countdown, copies a code on tap, and offers edit, delete and add (scan or manual entry).
 * onCreate fills tokenList through PreferenceUtil, and TokenAdapter reads that same list; every
 * change to storage is followed by a reload, notifyDataSetChanged and ChangeUISyle. The lock flow
 * shares mLock, timeStampStop and the dialog field across onPause, onResume and createPasswordDlg.
 * If more than five minutes pass between pause and resume while a password is enabled, the list is
 * hidden until the password is entered. On first run, and when the privacy callback fires, the
 * screen hands over to PrivacyActivity and finishes.
 */
package com.teltebex.otpauth.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.teltebex.otpauth.CustomApplication;
import com.teltebex.otpauth.R;
import com.teltebex.otpauth.activity.add.ScanActivity;
import com.teltebex.otpauth.dialog.DeletePromptDialog;
import com.teltebex.otpauth.dialog.InputPasswordDialog;
import com.teltebex.otpauth.dialog.PopMenuDialog;
import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.entity.TokenCode;
import com.teltebex.otpauth.interfaces.DoWithPrivacyVersion;
import com.teltebex.otpauth.util.HttpClient;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;
import com.teltebex.otpauth.util.TopPromptUtil;
import com.teltebex.otpauth.view.CountDownView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DoWithPrivacyVersion {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult opens the camera only
     * when it gets this same value back.
     */
    private final int PERMISSIONS_REQUEST_CAMERA = 1;
    private DrawerLayout drawer;
    private ListView tokenView;
    /**
     * Shared by TokenAdapter and the index-based helpers. It is final, and
     * PreferenceUtil.loadAllToken is always given this same instance, so the adapter keeps its
     * reference across reloads.
     */
    private final List<Token> tokenList = new ArrayList<>();
    private final TokenAdapter adapter = new TokenAdapter();
    private ImageButton mBtnScan;
    private Button btnAdd;
    /**
     * Wall-clock time in milliseconds of the last pause. Zero means no pause yet, so on the first
     * onResume the difference from now is far above the interval, and the password check runs at
     * startup.
     */
    private long timeStampStop = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms. A resume more than this long after the last pause triggers the
     * password prompt.
     */
    private final long showPasswordInterval = 300000;  //5 minutes
    /**
     * True while the token list should stay hidden. The password dialog's result sets and clears
     * it, and onResume sets it when the interval has passed.
     */
    private boolean mLock = false;
    /**
     * The password dialog that is currently showing, or null. Its dismiss listener clears it, and
     * onResume tests it so a second dialog is not stacked on the first.
     */
    private InputPasswordDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_main);
        tokenView = findViewById(R.id.listView_list);

        // The list is filled before the adapter is attached, so the first layout pass already has
        // rows.
        PreferenceUtil.loadAllToken(tokenList);

        tokenView.setAdapter(adapter);
        //为界面的各个组件初始化
        drawer = findViewById(R.id.drawer_layout);
        ImageButton imgBtn = findViewById(R.id.btn_menu);
        NavigationView navigationView = findViewById(R.id.nav_view);
        Button btnUnlock = findViewById(R.id.unlock);

        //为界面设置监听器
        navigationView.setNavigationItemSelectedListener(this);
        // Restores the normal controls first and then asks for the password. The dialog's dismiss
        // listener decides whether the lock screen comes back.
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLockScreen(false);
                createPasswordDlg();
            }
        });
        btnAdd = findViewById(R.id.addAccountBtn);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMenuDlg(v);
            }
        });

        // finish() called from onCreate takes the activity straight to destruction, so onResume is
        // never reached. That matters because mBtnScan, which onResume uses, is only assigned
        // further down.
        if(PreferenceUtil.IsFirstRunning()){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), PrivacyActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        CustomApplication.initBugly(getApplicationContext());
        mBtnScan = findViewById(R.id.btn_scan);
        mBtnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopMenu(v);
            }
        });

        //为抽屉界面设置监听器
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!drawer.isDrawerOpen(GravityCompat.START)){
                    drawer.openDrawer(GravityCompat.START);
                }else {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        // This activity is passed as the DoWithPrivacyVersion callback, so the client may call
        // showPrivacy later and replace this screen.
        HttpClient HC = new HttpClient(this);
        HC.getPrivacy(this);
    }

    private void showPopMenu(View view){
        PopupMenu popMenu = new PopupMenu(getApplicationContext(), view);
        popMenu.getMenuInflater().inflate(R.menu.add_menu, popMenu.getMenu());
        // setForceShowIcon exists only from API 29 (Q), so on older devices the menu shows text
        // only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            popMenu.setForceShowIcon(true);
        }
        popMenu.setGravity(Gravity.CENTER_HORIZONTAL);
        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Scanning goes through the permission check rather than straight to ScanActivity.
                // Manual entry needs no permission and opens InputKeyActivity directly.
                if(item.getItemId() == R.id.scan){
                    LogUtil.i(getResources().getString(R.string.scan_code));
                    tryOpenCamera();
                }else if(item.getItemId() == R.id.input){
                    LogUtil.i(getResources().getString(R.string.input_manual));
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), InputKeyActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });
        popMenu.show();
    }

    private void tryOpenCamera(){
        // If the camera permission is missing, the flow resumes in onRequestPermissionsResult
        // after the user answers. Otherwise scanning starts at once.
        if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }else {
            openCamera();
        }
    }

    private void openCamera(){
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSIONS_REQUEST_CAMERA){
            // An empty result array comes back when the request is interrupted, and it is treated
            // as a denial.
            if(grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCamera();
            }else {
                TopPromptUtil.showError(this, R.string.error_permission_camera_open);
                LogUtil.e(getString(R.string.error_permission_camera_open));
            }
        }
    }

    /**
     * Chooses between the empty state (add button, picture, message, blank tip) and the list
     * state, based only on whether tokenList is empty. It ignores the lock, so callers apply any
     * lock handling after it.
     */
    private void ChangeUISyle(){
        LinearLayout tokenLayout = findViewById(R.id.linearLayoutToken);
        ImageView addAccount = findViewById(R.id.addAccount);
        TextView noAccount = findViewById(R.id.textNoAccount);
        TextView copyTip = findViewById(R.id.copy);

        if(tokenList.isEmpty()){
            tokenLayout.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
            addAccount.setVisibility(View.VISIBLE);
            noAccount.setVisibility(View.VISIBLE);
            copyTip.setText("");
        }else {
            tokenLayout.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            addAccount.setVisibility(View.GONE);
            noAccount.setVisibility(View.GONE);
            copyTip.setText(R.string.click_copy);
        }
    }

    /**
     * Hides the empty-state prompts without touching the list, so they do not show through the
     * locked screen when there are no accounts.
     */
    private void hiddenAddAccount(){
        ImageView addAccount = findViewById(R.id.addAccount);
        TextView noAccount = findViewById(R.id.textNoAccount);
        btnAdd.setVisibility(View.GONE);
        addAccount.setVisibility(View.GONE);
        noAccount.setVisibility(View.GONE);
    }

    /**
     * true hides the menu and scan buttons and the list, and shows the lock title, lock image and
     * unlock button. false restores the buttons, title and tip but never makes the list visible
     * again; ChangeUISyle or the password dialog does that.
     */
    private void ShowLockScreen(boolean bLock){
        ImageButton imgBtn = findViewById(R.id.btn_menu);
        LinearLayout tokenLayout = findViewById(R.id.linearLayoutToken);
        TextView copyTip = findViewById(R.id.copy);
        TextView mainTitle = findViewById(R.id.title);
        Button btnUnlock = findViewById(R.id.unlock);
        ImageView imgLock = findViewById(R.id.imageLock);

        if(bLock){
            imgBtn.setVisibility(View.INVISIBLE);
            mBtnScan.setVisibility(View.INVISIBLE);
            tokenLayout.setVisibility(View.GONE);
            copyTip.setText(R.string.input_pass_subtitle);
            mainTitle.setText(R.string.app_lock);
            btnUnlock.setVisibility(View.VISIBLE);
            imgLock.setVisibility(View.VISIBLE);
        }else {
            imgBtn.setVisibility(View.VISIBLE);
            mBtnScan.setVisibility(View.VISIBLE);
            if(tokenList.isEmpty()){
                copyTip.setText("");
            }else {
                copyTip.setText(R.string.click_copy);
            }
            mainTitle.setText(R.string.main_title);
            btnUnlock.setVisibility(View.GONE);
            imgLock.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes from storage by base64 secret, then reloads the whole list so positions match
     * storage again. The index is the adapter position captured when the row's menu was built.
     */
    private void deleteToken(int index){
        Token token = tokenList.get(index);
        if(token != null){
            PreferenceUtil.deleteToken(token.getmBase64Secret());
            PreferenceUtil.loadAllToken(tokenList);
            adapter.notifyDataSetChanged();
            ChangeUISyle();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            // Other screens return here with extras. "sameToken" means a duplicate key and names
            // the account from "sameName"; "errorInfo" carries a message to show. In every case
            // the list is reloaded, because the caller may have changed storage.
            if(intent.hasExtra("sameToken")){
                String account = intent.getStringExtra("sameName");
                TopPromptUtil.showError(this, getApplicationContext().getString(R.string.same_key, account));
            }else if(intent.hasExtra("errorInfo")){
                String info = intent.getStringExtra("errorInfo");
                TopPromptUtil.showError(this, info);
            }

            PreferenceUtil.loadAllToken(tokenList);
            adapter.notifyDataSetChanged();
            ChangeUISyle();
        }
    }

    /*
    重写父类方法，实现导航栏界面点击功能
    */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each known item opens its screen. The drawer closes for any item, and returning true
        // marks the item as selected.
        int id = item.getItemId();
        if (id == R.id.app_lock) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), AppLockActivity.class);
            startActivity(intent);
        } else if (id == R.id.export_account) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SelectAccountActivity.class);
            startActivity(intent);
        } else if(id == R.id.system_log){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LogActivity.class);
            startActivity(intent);
        } else if(id == R.id.about_us){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), AboutUsActivity.class);
            startActivity(intent);
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void createMenuDlg(final View btn){
        final PopMenuDialog dialog = new PopMenuDialog(this);
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null){
            // 获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The popup is as wide as the add button and sits above it. Example: a button 300 px
            // wide and 100 px high with top 1500 gives height 2*100+40 = 240 and y = 1500-240-20 =
            // 1240, measured from the top because of the TOP gravity. dimAmount 0 leaves the
            // screen behind it undimmed.
            lp.width = btn.getWidth(); // 宽度
            lp.height = 2 * btn.getHeight() + 40; // 高度
            lp.y = btn.getTop() - lp.height - 20;
            lp.dimAmount=0;
            // 将属性设置给窗体
            dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER);
            dialogWindow.setAttributes(lp);
        }
        // show() throws BadTokenException if the activity's window is no longer valid. The failure
        // is only logged.
        try {
            dialog.show();
        }catch (WindowManager.BadTokenException exception){
            LogUtil.e("Dialog exception:" + exception.getMessage());
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PopMenuDialog dig = (PopMenuDialog) dialog;
                // The dialog records the user's choice and closes. Only a scan choice is acted on
                // here, after dismissal.
                if(dig.isScanFlag()){
                    LogUtil.i(getResources().getString(R.string.scan_code));
                    tryOpenCamera();
                }
            }
        });
    }

    private void createDlg(final int token_index){
        final DeletePromptDialog dlg = new DeletePromptDialog(this);
        Window dialogWindow = dlg.getWindow();
        if(dialogWindow != null){
            // 获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 85% of screen width, with height three fifths of that. On a 1080 px screen: width
            // 918, height 918*3/5 = 550 after integer division.
            lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.85); // 宽度
            lp.height = lp.width * 3 / 5; // 高度
            // 将属性设置给窗体
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
        }
        try {
            dlg.show();
        }catch (WindowManager.BadTokenException exception){
            LogUtil.e("Dialog exception:" + exception.getMessage());
        }
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DeletePromptDialog dig = (DeletePromptDialog) dialog;
                // Dismissal for any reason fires this listener, but the token is removed only when
                // the dialog reports a confirmed delete.
                if(dig.isDelete()){
                    LogUtil.i(getString(R.string.delete_token));
                    deleteToken(token_index);
                }
            }
        });
    }

    /**
     * These getters return "" when the slot holds null. An index outside the list throws from
     * List.get.
     */
    private String getAccountName(int index){
        String sName = "";
        Token token = tokenList.get(index);
        if(token != null){
            sName = token.getmUsername();
        }
        return sName;
    }

    private String getAccountKey(int index){
        String sKey = "";
        Token token = tokenList.get(index);
        if(token != null){
            sKey = token.getmBase64Secret();
        }
        return sKey;
    }

    private String getAccountIssue(int index){
        String sIssue = "";
        Token token = tokenList.get(index);
        if(token != null){
            sIssue = token.getmIssuer();
        }
        return sIssue;
    }

    private void createPasswordDlg(){
        // Kept in a field so onResume can tell that a prompt is already open.
        dialog = new InputPasswordDialog(this, true);
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null){
            // 获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.85); // 宽度
            // 将属性设置给窗体
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
        }
        try {
            dialog.show();
        }catch (WindowManager.BadTokenException exception){
            LogUtil.e("Dialog exception:" + exception.getMessage());
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputPasswordDialog dig = (InputPasswordDialog) dialog;
                // A correct password makes the list visible and unlocks. Any other dismissal shows
                // the lock screen and keeps mLock set. The field is cleared in both cases so a
                // later resume or the unlock button can open a new prompt.
                if(dig.isPasswordRight()){
                    LinearLayout linearLayout = findViewById(R.id.linearLayoutToken);
                    linearLayout.setVisibility(View.VISIBLE);
                    ChangeUISyle();
                    mLock = false;
                }else {
                    ShowLockScreen(true);
                    hiddenAddAccount();
                    mLock = true;
                }
                MainActivity.this.dialog = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs first and may make the list visible. The lock branches below hide it again when
        // needed.
        ChangeUISyle();
        if(!mLock){
            ShowLockScreen(false);
        }else {
            hiddenAddAccount();
        }

        // Example: paused at t and resumed at t+360000 gives 360000 > 300000, so if a password is
        // enabled the list is hidden, mLock is set and a prompt opens unless one is already
        // showing. ShowLockScreen(false) keeps the lock view itself away while the prompt is open.
        if((System.currentTimeMillis() - timeStampStop) > showPasswordInterval){
            if(PreferenceUtil.IsPasswordEnable() && tokenView != null){
                LinearLayout linearLayout = findViewById(R.id.linearLayoutToken);
                linearLayout.setVisibility(View.GONE);
                mLock = true;
                ShowLockScreen(false);
                if(dialog == null){
                    createPasswordDlg();
                }
            }
        }else if(mLock){
            if(dialog == null){
                ShowLockScreen(true);
            }else {
                LinearLayout linearLayout = findViewById(R.id.linearLayoutToken);
                linearLayout.setVisibility(View.GONE);
            }
        }

        // Set only on the very first resume. onPause overwrites it afterwards.
        if(timeStampStop == 0){
            timeStampStop = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The time the next onResume measures from.
        timeStampStop = System.currentTimeMillis();
    }

    //监听隐私版本信息，如果有更改，加载隐私界面
    @Override
    public void showPrivacy(String sDate, String sVersion) {
        // Hands the server's update date and version to PrivacyActivity. The calling thread waits
        // 2000 ms first, an interruption is ignored, and then this activity finishes.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PrivacyActivity.class);
        intent.putExtra("updateDate", sDate);
        intent.putExtra("originalVersion", sVersion);
        try {
            Thread.sleep(2000);
        }catch (InterruptedException e){}
        startActivity(intent);
        finish();
    }

    /**
     * Caches one row's child views, stored as the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        TextView accountName;
        TextView issuer;
        Button menuBtn;
        TextView code;
        CountDownView countView;
    }

    /**
     * Reads tokenList directly, so it reflects a reload only after notifyDataSetChanged. The item
     * id is simply the position.
     */
    private class TokenAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return tokenList.size();
        }

        @Override
        public Token getItem(int position) {
            return tokenList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Token item = getItem(position);

            ViewHolder viewHolder;
            // A recycled row keeps its holder, but every binding below is redone, because the row
            // may now show a different position.
            if(convertView == null){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.token_item, null);

                viewHolder = new ViewHolder();

                viewHolder.accountName = convertView.findViewById(R.id.accountName);
                viewHolder.issuer = convertView.findViewById(R.id.issuer);
                viewHolder.menuBtn = convertView.findViewById(R.id.menu);
                viewHolder.code = convertView.findViewById(R.id.code);
                viewHolder.countView = convertView.findViewById(R.id.countdown);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.accountName.setText(item.getmUsername());
            String issuerName = item.getmIssuer();
            // A null or whitespace-only issuer removes the issuer line, so the layout has no empty
            // gap.
            if(issuerName == null || issuerName.trim().isEmpty()){
                viewHolder.issuer.setVisibility(View.GONE);
            }else {
                viewHolder.issuer.setText(issuerName);
                viewHolder.issuer.setVisibility(View.VISIBLE);
            }
            viewHolder.menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, position);
                }
            });

            // Codes are generated afresh on every bind. The display text has spaces, while the
            // clipboard gets the plain code under an empty label.
            final TokenCode tokenCode = item.generateCodes();
            viewHolder.code.setText(tokenCode.getCurrentCodeWithSpace());
            viewHolder.code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("", tokenCode.getCurrentCode());
                    cm.setPrimaryClip(mClipData);
                }
            });

            final ViewHolder vh = viewHolder;
            int progress = tokenCode.getCurrentProgress();
            // A remaining progress at or below the countdown view's end time shows the code in the
            // warning colour at once. Otherwise countDownNotify switches to it later, during the
            // countdown.
            if(progress <= viewHolder.countView.getEndTime()){
                viewHolder.code.setTextColor(getApplicationContext().getResources().getColor(R.color.ringred));
            }else {
                viewHolder.code.setTextColor(getApplicationContext().getResources().getColor(R.color.diagKey));
            }
            viewHolder.countView.setCountdownTime(progress);
            viewHolder.countView.setAddCountDownListener(new CountDownView.OnCountDownListener(){
                @Override
                public void countDownFinished()
                {
                    // Only the row at the first visible position triggers a refresh. That single
                    // notifyDataSetChanged rebinds every visible row and so gives each one a new
                    // code.
                    if(tokenView.getFirstVisiblePosition() == position){
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void countDownNotify() {
                    vh.code.setTextColor(getApplicationContext().getResources().getColor(R.color.ringred));
                }
            });
            viewHolder.countView.startCountDown();
            return convertView;
        }

        /**
         * The position is the one captured at bind time. Edit passes account, key and issuer to
         * ChangeAccountActivity; delete goes through the confirmation dialog first.
         */
        private void showPopupMenu(View view, final int position){
            PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.item_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.change){
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ChangeAccountActivity.class);
                        intent.putExtra("account", getAccountName(position));
                        intent.putExtra("key", getAccountKey(position));
                        intent.putExtra("issue", getAccountIssue(position));
                        startActivity(intent);
                    }else if(item.getItemId() == R.id.delete){
                        createDlg(position);
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    }
}
