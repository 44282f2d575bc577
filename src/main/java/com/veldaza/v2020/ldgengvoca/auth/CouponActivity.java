/*
 * Collects a coupon code typed across four text fields, checks that it is 16 characters long, and
 * sends it with the stored login id to the server through CouponHelper.requestAuthCoupon. Views
 * are looked up and listeners attached in onResume, and the references are dropped in onDestroy,
 * so the field handlers expect the screen to be between those two calls. When a field gains focus
 * it becomes the only selected field of the four, and Enter is consumed in every field. On success
 * the activity records "coupon_checked" as true in shared preferences and closes once the success
 * dialog is confirmed; a failure shows a dialog and leaves the screen open.
 */
package com.veldaza.v2020.ldgengvoca.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.veldaza.v2020.ldgengvoca.R;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;

public class CouponActivity extends Activity implements
        OnFocusChangeListener,
        OnClickListener,
        OnKeyListener {
    /**
     * Holds this activity so the preferences, the request and the dialogs built inside the
     * anonymous callbacks get the activity as context, where `this` would mean the anonymous
     * listener.
     */
    private Context mContext;

    /**
     * The four fields hold consecutive parts of the coupon; getAuthCode joins them in order 1 to
     * 4.
     */
    private EditText _editCoupon1;
    private EditText _editCoupon2;
    private EditText _editCoupon3;
    private EditText _editCoupon4;

    private Button _buttonConfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        mContext = this;
        // The fields start null and are filled only in onResume, so a handler that runs before the
        // first resume would find null references.
        _editCoupon1 = null;
        _editCoupon2 = null;
        _editCoupon3 = null;
        _editCoupon4 = null;

        _buttonConfirm = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lookups and listener registration run on every resume, not just once; a View keeps one
        // listener of each kind, so setting the same object again replaces the earlier
        // registration.
        _editCoupon1 = (EditText) this.findViewById(R.id.coupon_number1);
        _editCoupon2 = (EditText) this.findViewById(R.id.coupon_number2);
        _editCoupon3 = (EditText) this.findViewById(R.id.coupon_number3);
        _editCoupon4 = (EditText) this.findViewById(R.id.coupon_number4);

        // The activity itself is the focus and key listener for all four fields, so the handlers
        // below tell the fields apart by view id.
        _editCoupon1.setOnFocusChangeListener( (OnFocusChangeListener)this );
        _editCoupon1.setOnKeyListener( (OnKeyListener)this );
        _editCoupon2.setOnFocusChangeListener( (OnFocusChangeListener)this );
        _editCoupon2.setOnKeyListener( (OnKeyListener)this );
        _editCoupon3.setOnFocusChangeListener( (OnFocusChangeListener)this );
        _editCoupon3.setOnKeyListener( (OnKeyListener)this );
        _editCoupon4.setOnFocusChangeListener( (OnFocusChangeListener)this );
        _editCoupon4.setOnKeyListener( (OnKeyListener)this );

        _buttonConfirm = (Button) this.findViewById(R.id.button_confirm);
        _buttonConfirm.setOnClickListener( (OnClickListener)this );
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destruction a network callback can still arrive; it then finds _editCoupon3 null,
        // which the keyboard step checks before use.
        _editCoupon1 = null;
        _editCoupon2 = null;
        _editCoupon3 = null;
        _editCoupon4 = null;

        _buttonConfirm = null;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus changes state: the focused field is marked selected and the other
        // three unselected. Losing focus is ignored, because the next field's gain does the
        // update.
        switch (view.getId()) {
            case R.id.coupon_number1: {
                if ( hasFocus ) {
                    _editCoupon1.setSelected( true );
                    _editCoupon2.setSelected( false );
                    _editCoupon3.setSelected( false );
                    _editCoupon4.setSelected( false );
                }
            }
            break;

            case R.id.coupon_number2: {
                if ( hasFocus ) {
                    _editCoupon1.setSelected( false );
                    _editCoupon2.setSelected( true );
                    _editCoupon3.setSelected( false );
                    _editCoupon4.setSelected( false );
                }
            }
            break;

            case R.id.coupon_number3: {
                if ( hasFocus ) {
                    _editCoupon1.setSelected( false );
                    _editCoupon2.setSelected( false );
                    _editCoupon3.setSelected( true );
                    _editCoupon4.setSelected( false );
                }
            }
            break;

            case R.id.coupon_number4: {
                if ( hasFocus ) {
                    _editCoupon1.setSelected( false );
                    _editCoupon2.setSelected( false );
                    _editCoupon3.setSelected( false );
                    _editCoupon4.setSelected( true );
                }
            }
            break;

            default : break;
        }
    }

    @Override
    public void onClick(View view) {
        if ( view.getId() == R.id.button_confirm  ) {
            String coupon = getAuthCode();
            // The only local check is total length: it must be exactly 16 however the characters
            // are split, so 4+4+4+4 and 6+2+4+4 both pass, while 15 or 17 characters show the
            // failure dialog and the server is never contacted.
            if ( coupon.length() != 16 ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.activity_coupon_failed_msg)
                        .setTitle(R.string.activity_coupon_failed)
                        .setNegativeButton(R.string.activity_auth_alert_confirm,
                                new DialogInterface.OnClickListener() {
                                    // The handler is empty; pressing the button just dismisses the
                                    // dialog.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                // The request needs the user id saved under "login_id"; when none is stored,
                // nothing is sent and no dialog appears.
                String authId = SharedPreferenceHelper.loadString(mContext, "login_id", null);
                if (authId != null && coupon != null && coupon.length() > 0) {
                    CouponHelper.requestAuthCoupon(mContext, authId, coupon, new CouponHelper.OnCouponListener() {
                        @Override
                        public void onResult(boolean result, String message) {
                            // result is true only when the server answered with resultCode "0000",
                            // as CouponHelper.requestAuthCoupon decides.
                            if (result) {
                                // The token of any view in this window is enough to close the
                                // keyboard; the third field is the one used here, while the screen
                                // is open.
                                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                if (_editCoupon3 != null) inputMethodManager.hideSoftInputFromWindow(_editCoupon3.getWindowToken(), 0);

                                // The flag is stored before the dialog appears, so it is kept even
                                // if the user leaves without pressing the button.
                                SharedPreferenceHelper.saveBoolean(mContext, "coupon_checked", true);

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(R.string.activity_coupon_success_msg)
                                        .setTitle(R.string.activity_coupon_success)
                                        .setNegativeButton(R.string.activity_auth_alert_confirm,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The activity closes only when the success dialog's
                                                        // button is pressed.
                                                        finish();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                // The server's userMsg is shown when present; a null or empty
                                // message falls back to the generic failure text.
                                if ( message != null && message.length() > 0 )
                                    builder.setMessage( message );
                                else
                                    builder.setMessage(R.string.activity_coupon_failed_msg);
                                builder.setTitle(R.string.activity_coupon_failed)
                                        .setNegativeButton(R.string.activity_auth_alert_confirm,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Concatenates the four fields in order, each upper-cased, with no trimming or separator; for
     * example "ab12", "cd34", "ef56" and "gh78" become "AB12CD34EF56GH78", 16 characters. Empty
     * fields add nothing, which shortens the result and fails the length check in onClick.
     */
    private String getAuthCode() {
        String code = "";

        code += _editCoupon1.getText().toString().toUpperCase();
        code += _editCoupon2.getText().toString().toUpperCase();
        code += _editCoupon3.getText().toString().toUpperCase();
        code += _editCoupon4.getText().toString().toUpperCase();

        return code;
    }

    // Swallows the Enter key in the coupon fields
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // The key action is not checked, so both the press and the release of Enter return true
        // and the field never does its own Enter handling.
        switch (view.getId()) {
            case R.id.coupon_number1: {
                if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                    return true;
                }
            }
            break;

            case R.id.coupon_number2: {
                if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                    return true;
                }
            }
            break;

            case R.id.coupon_number3: {
                if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                    return true;
                }
            }
            break;

            case R.id.coupon_number4: {
                if( keyCode == KeyEvent.KEYCODE_ENTER ) {
                    return true;
                }
            }
        }
        // Any other key, or a view that is not one of the four fields, returns false so normal key
        // handling continues.
        return false;
    }

}
