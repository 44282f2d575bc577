/*
 * Login screen: it checks that both fields are filled, disables its login button and runs
 * AuthAsyncTask with the typed id and password. The reply's data.login.code decides what happens
 * next. On success the trimmed id is saved in shared preferences and reported to Flurry, and a
 * coupon check decides whether CouponActivity opens before this screen finishes. On any other code
 * or error, the button is enabled again and an alert is shown. Views are looked up in onResume, so
 * the focus and click handlers rely on onResume having run, and the join button opens
 * AuthJoinWebActivity.
 */
package com.veldaza.v2020.ldgengvoca.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.veldaza.v2020.ldgengvoca.R;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class AuthActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {
    private static final String API_GET_TOKEN_LOGIN = "login";
    private static final String API_GET_TOKEN_CODE = "code";
    private static final int API_GET_TOKEN_CODE_SUCCESS = 1;
    /**
     * View references set in onResume and cleared in onDestroy; they are null between onCreate and
     * the first onResume.
     */
    private EditText _editID;
    private EditText _editPassword;
    private Button _buttonLogin;
    private Button _buttonJoin;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        mContext = this;
        _editID = null;
        _editPassword = null;
        _buttonLogin = null;
        _buttonJoin = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        _editID = (EditText)findViewById(R.id.id);
        _editPassword = (EditText)findViewById(R.id.password);
        // Both fields share this activity as their focus listener, and onFocusChange tells them
        // apart by view id.
        _editID.setOnFocusChangeListener(this);
        _editPassword.setOnFocusChangeListener(this);

        _buttonLogin = (Button)findViewById(R.id.button_login);
        _buttonLogin.setOnClickListener(this);
        _buttonJoin = (Button)findViewById(R.id.button_join);
        _buttonJoin.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _editID = null;
        _editPassword = null;
        _buttonLogin = null;
    }

    @Override
    public void onFocusChange(View view, final boolean hasFocus) {
        // Keeps the selected state in step with focus: the field that gains focus becomes selected
        // and the other is cleared. Losing focus changes nothing, because the field that gains
        // focus next does the swap.
        switch (view.getId()) {
            case R.id.id:
                if( hasFocus == true) { _editID.setSelected(true); _editPassword.setSelected(false); }
                break;
            case R.id.password:
                if( hasFocus == true) { _editID.setSelected(false); _editPassword.setSelected(true); }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both values are read on every click, including join. An empty field yields "", so the
        // check below treats empty like null.
        final String ID = getID();
        String password = getPassword();

        if( id == R.id.button_login ) {
            if( ID == null || password == null || ID.isEmpty() || password.isEmpty() ) {
                Toast.makeText(this, R.string.activity_auth_failed, Toast.LENGTH_SHORT).show();
            }
            else {
                // The password field's window token serves for both fields, since they sit in the
                // same window.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_editPassword.getWindowToken(), 0);
                // Blocks a second request while one runs. Only the failure paths below enable it
                // again, so after a success it stays off until the screen finishes.
                _buttonLogin.setEnabled(false);
                AuthAsyncTask task = new AuthAsyncTask();
                // The id and password are sent as typed, without trimming. These callbacks run on
                // the main thread.
                task.execute( this, ID, password, new AuthAsyncTaskListener() {
                    @Override
                    public void onPostExecute(Map<String, Object> result) {
                        @SuppressWarnings("unchecked")
                        int code = (Integer)((Map<String, Object>)((Map<String, Object>)result.get(AuthAsyncTask.API_DATA)).get(API_GET_TOKEN_LOGIN)).get(API_GET_TOKEN_CODE);
                        if( code == API_GET_TOKEN_CODE_SUCCESS ) {
                            // Only the saved and reported id is trimmed: typing " abc " sends "
                            // abc " to the server but stores "abc".
                            String user_id = ID.trim();
                            SharedPreferenceHelper.saveString(AuthActivity.this, "login_id", user_id);
                            SharedPreferenceHelper.saveBoolean(AuthActivity.this, "login_checked", true);

                            FlurryAgent.setUserId(user_id);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_id", user_id);
                            FlurryAgent.logEvent(String.format("%s-%s", this.getClass().getSimpleName(), "LoggedIn"), params);

                            if (user_id != null) {
                                // The screen finishes only when the coupon helper answers; until
                                // then the login button stays disabled.
                                CouponHelper.requestCheckCoupon(mContext, user_id, new CouponHelper.OnCouponListener() {
                                    @Override
                                    public void onResult(boolean bShowCoupon, String couponUrl) {
                                        // A false answer opens CouponActivity first; in both cases
                                        // finish() then closes this screen.
                                        if (bShowCoupon == false) {
                                            Intent intent = new Intent(AuthActivity.this, CouponActivity.class);
                                            startActivity(intent);
                                        }
                                        AuthActivity.this.finish();
                                    }
                                });
                            }
                        }
                        else {
                            // Re-enabled so the user can try again after a non-success code; a
                            // closed screen shows nothing.
                            if (isDestroyed()) return;
                            _buttonLogin.setEnabled(true);
                            AlertDialog.Builder builder = new AlertDialog.Builder(AuthActivity.this);
                            builder.setMessage(R.string.activity_auth_token_alert_msg)
                                    .setTitle(R.string.activity_auth_token_alert_title)
                                    .setNegativeButton( R.string.activity_auth_alert_confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    } );
                            builder.create().show();
                        }
                    }

                    @Override
                    public void onPostError(Throwable t) {
                        // Also reached when a notice dialog from AuthAsyncTask is cancelled, and
                        // for any exception thrown by onPostExecute above.
                        if (isDestroyed()) return;
                        _buttonLogin.setEnabled(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(AuthActivity.this);
                        builder.setMessage(R.string.activity_auth_alert_msg)
                                .setTitle(R.string.activity_auth_alert_title)
                                .setNegativeButton( R.string.activity_auth_alert_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                } );
                        builder.create().show();
                    }
                });
            }
        }
        else if( id == R.id.button_join ) {
            // Join needs neither field, so the values read above go unused on this path.
            Intent join_web_intent = new Intent(AuthActivity.this, AuthJoinWebActivity.class);
            startActivity(join_web_intent);
        }
    }

    /**
     * Returns the raw field text without trimming; it is null only if the EditText gives no
     * Editable.
     */
    private String getID() {
        String id = null;
        if( _editID.getText() != null ) {
            id = _editID.getText().toString();
        }
        return id;
    }

    private String getPassword() {
        String password = null;
        if( _editPassword.getText() != null ) {
            password = _editPassword.getText().toString();
        }
        return password;
    }
}
