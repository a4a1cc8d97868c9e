/*
 * Runs a single camera scan. decodeSingle delivers the first code's text to readCode. readCode
 * saves what it can and builds an Intent for MainActivity holding the outcome. returnToMain starts
 * that Intent and closes this screen. A camera error takes the same route with an error message.
 * onResume and onPause start and stop the camera along with the activity.
 */
package com.teltebex.otpauth.activity.add;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.teltebex.otpauth.R;
import com.teltebex.otpauth.activity.MainActivity;
import com.teltebex.otpauth.entity.Token;
import com.teltebex.otpauth.entity.TokenSimple;
import com.teltebex.otpauth.util.LogUtil;
import com.teltebex.otpauth.util.PreferenceUtil;

import java.util.List;

/**
 * Scans one QR code: an otpauth://totp URI, or the JSON list of accounts that ExportAccountQRcode
 * shows. New accounts are saved, and the outcome goes back to MainActivity as the extras that its
 * onNewIntent reads.
 */
public class ScanActivity extends AppCompatActivity {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);

        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText(getString(R.string.scan_des));
        // Of the state callbacks, only cameraError does anything.
        barcodeView.getBarcodeView().addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
            }

            @Override
            public void previewStarted() {
            }

            @Override
            public void previewStopped() {
            }

            @Override
            public void cameraError(Exception error) {
                LogUtil.e(error.getMessage());
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("errorInfo", getString(R.string.error_camera_open));
                returnToMain(intent);
            }

            @Override
            public void cameraClosed() {
            }
        });
        // The callback runs once, for the first code decoded; after that no more codes are read.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                returnToMain(readCode(result.getText()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview must be resumed here and paused in onPause, or the camera is not started or
        // released with the activity.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    private void returnToMain(Intent intent) {
        startActivity(intent);
        finish();
    }

    private Intent readCode(String text) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // This prefix alone decides between the URI path and the JSON path.
        boolean isUri = text.startsWith("otpauth:");
        try {
            if (isUri) {
                // The Token constructor parses the URI and throws TokenUriInvalidException when
                // the URI is invalid.
                saveToken(new Token(text, this), intent);
                LogUtil.i(getString(R.string.add_token_success));
                return intent;
            }
            List<TokenSimple> tokens = new Gson().fromJson(text, new TypeToken<List<TokenSimple>>(){}.getType());
            // Gson gives null for empty text, so empty text and an empty list both reach the
            // generic invalid-code message.
            if (tokens == null || tokens.isEmpty()) {
                throw new JsonParseException("No account");
            }
            for (TokenSimple token : tokens) {
                // Accounts are saved one by one, so those saved before a failure stay saved. When
                // several are duplicates, the last one's name overwrites the earlier sameName
                // extras.
                saveToken(new Token(token.getUsername(), token.getSecret(), token.getIssuer()), intent);
            }
            LogUtil.i(getString(R.string.import_success));
        } catch (Token.TokenUriInvalidException e) {
            // On the URI path the parser's own message is shown; on the JSON path it is replaced
            // by the generic one.
            intent.putExtra("errorInfo", isUri ? e.getMessage() : getString(R.string.invalid_qr_url));
        } catch (JsonParseException | IllegalStateException e) {
            intent.putExtra("errorInfo", getString(R.string.invalid_qr_url));
        }
        // The Intent is returned both on success and on failure; the errorInfo extra is what tells
        // the two apart.
        return intent;
    }

    // A secret that is already stored is not saved twice; MainActivity names its account.
    private void saveToken(Token token, Intent intent) {
        // An empty result leads to saving; otherwise nothing is stored and the matching name goes
        // back to MainActivity.
        String sameName = PreferenceUtil.HasSameToken(token);
        if (sameName.isEmpty()) {
            PreferenceUtil.saveToken(token);
        } else {
            intent.putExtra("sameToken", true);
            intent.putExtra("sameName", sameName);
        }
    }
}
