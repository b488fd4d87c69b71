/*
 * Binds a phone number to the logged-in account: an SMS code is sent to the number, then the
 * number and code are checked by the server; on success the saved user gets the phone and the
 * screens showing the user are told.
 */
package com.velberio.internetbar.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.bean.User;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.http.InternetBarApi;
import com.velberio.internetbar.manager.LoginManager;

public class BindPhoneActivity extends BaseActivity {
    /** Code type the server keeps for binding (login codes are type 2). */
    static final int CODE_TYPE_BIND = 1;
    private EditText mPhoneEt;
    private EditText mPhoneCode;
    private TextView mGetCode;
    /**
     * The number as it was when the bind request went out. onBindResult stores this value, not the
     * field's current text, so an edit made while waiting does not change what is saved.
     */
    private String phone;
    /**
     * Seconds left before the code may be sent again; 0 means no countdown is running.
     */
    private int countdown;

    /**
     * Reschedules itself every second on mGetCode's handler, showing the count and then
     * decrementing it. Started at 60, it shows 60 down to 1 and re-enables the button about 60 s
     * later.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (countdown == 0) {
                mGetCode.setEnabled(true);
                mGetCode.setText(getResources().getString(R.string.retrieve_text));
            } else {
                mGetCode.setText(String.format(getResources().getString(R.string.count_down), countdown));
                countdown--;
                mGetCode.postDelayed(this, 1000);
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, BindPhoneActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.nav_title)).setText(getResources().getString(R.string.app_bind_phone));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mPhoneCode = (EditText) findViewById(R.id.phone_code);
        mGetCode = (TextView) findViewById(R.id.get_code);
        // The button is disabled at once so repeated taps can't send several requests before the
        // result arrives. onSendCodeResult, onRequestError or the end of the countdown enables it
        // again.
        mGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mPhoneEt.getText().toString())) {
                    showToast(getResources().getString(R.string.input_phone));
                } else {
                    mGetCode.setEnabled(false);
                    InternetBarApi.sendPhoneCode(BindPhoneActivity.this, mPhoneEt.getText().toString(), CODE_TYPE_BIND);
                }
            }
        });
        findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    /**
     * Checks run in order (login, phone, code), and only the first failure is shown as a toast.
     */
    private void bind() {
        User user = LoginManager.getInstance(this).getUser();
        if (user == null) {
            showToast(getResources().getString(R.string.not_login));
        } else if (TextUtils.isEmpty(mPhoneEt.getText().toString())) {
            showToast(getResources().getString(R.string.input_phone));
        } else if (TextUtils.isEmpty(mPhoneCode.getText().toString())) {
            showToast(getResources().getString(R.string.input_auth_code));
        } else {
            phone = mPhoneEt.getText().toString();
            InternetBarApi.bindPhone(this, user.getPassport(), phone, mPhoneCode.getText().toString());
        }
    }

    /**
     * On success the countdown starts by running tick directly, so 60 appears at once rather than
     * after a second.
     */
    public void onSendCodeResult(ResponseItem<JsonObject> response) {
        if (response.isSuccess()) {
            showToast(getResources().getString(R.string.send_code_success));
            countdown = 60;
            tick.run();
        } else {
            mGetCode.setEnabled(true);
            showToast(response.getMessage());
        }
    }

    @Override
    public void onRequestError(Throwable error) {
        super.onRequestError(error);
        // The button is enabled again only if no countdown is running, so a failed bind request
        // during the countdown doesn't allow an early resend.
        mGetCode.setEnabled(countdown == 0);
    }

    /**
     * On failure, only the server's message is shown and the screen stays open for another try.
     */
    public void onBindResult(ResponseItem<JsonObject> response) {
        if (!response.isSuccess()) {
            showToast(response.getMessage());
            return;
        }
        // The user is read again here, since it may have changed or logged out while the request
        // was in flight.
        User user = LoginManager.getInstance(this).getUser();
        if (user != null) {
            user.setPhone(phone);
            LoginManager.getInstance(this).saveUser(user);
        }
        // MainActivity's UpdateLoginReceiver redraws the header and the Me page from the saved user.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("com.velberio.internetbar.broadcast.UpdateLoginReceiver"));
        showToast(getResources().getString(R.string.app_bind_success));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick, so it doesn't run against the views of a destroyed activity.
        mGetCode.removeCallbacks(tick);
    }
}
