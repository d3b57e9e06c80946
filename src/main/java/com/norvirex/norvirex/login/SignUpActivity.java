/*
 * Checks the typed name and mobile and sends them, with the device id, to the sign-in call. On
 * success it stores the answer's data through setUser and opens AssociationMainActivity as a new
 * task. Any error, local or from the backend, is shown as a toast and leaves the form as it is.
 */
package com.norvirex.norvirex.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.norvirex.android.util.CommonUtils;
import com.norvirex.android.view.EditText;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;
import com.norvirex.norvirex.tournament.AssociationMainActivity;

/**
 * A guest signs in with name and mobile; the backend answers with the user and its token, which
 * the app keeps. OTP and social sign-in are not part of this build.
 */
public class SignUpActivity extends AppCompatActivity {

    private EditText nameText;
    private EditText mobileText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        nameText = findViewById(R.id.edtName);
        mobileText = findViewById(R.id.edtMobile);
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Trimmed first, so surrounding spaces are never sent.
        String name = nameText.getText().toString().trim();
        String mobile = mobileText.getText().toString().trim();
        // The check runs before any network call, so an empty field never reaches the backend.
        if (CommonUtils.isEmptyString(name) || CommonUtils.isEmptyString(mobile)) {
            CommonUtils.showToast(this, getString(R.string.err_enter_name_mobile), 1, false);
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("name", name);
        request.addProperty("mobile", mobile);
        ApiCallManager.enqueue("sign_in", NorviRex.apiClient.signIn(CommonUtils.getDeviceId(this), request), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse error, BaseResponse response) {
                if (error != null) {
                    CommonUtils.showToast(SignUpActivity.this, error.getMessage(), 1, false);
                    return;
                }
                // The data element is stored as its JSON text.
                NorviRex.getApp().setUser(response.getData().toString());
                Intent intent = new Intent(SignUpActivity.this, AssociationMainActivity.class);
                // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so Back from
                // the main screen does not return to sign-up.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
