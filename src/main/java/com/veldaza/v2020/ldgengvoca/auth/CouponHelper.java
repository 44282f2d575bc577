/*
 * Wraps two coupon server calls behind one callback interface: requestCheckCoupon asks whether the
 * user already has a coupon, and requestAuthCoupon submits a code for that user. Each builds a
 * request with an anonymous RequestListener, starts it, and turns the response into a boolean plus
 * the server's user message for OnCouponListener. A network error opens a retry dialog whose retry
 * calls the same method again with the same arguments, so each retry is a fresh request.
 * Cancelling the dialog or the request reports nothing to the listener. The check call stores
 * "coupon_checked" itself on success, while the auth call leaves storage to its caller.
 */
package com.veldaza.v2020.ldgengvoca.auth;

import android.content.Context;

import com.android.volley.VolleyError;
import com.veldaza.v2020.api.RequestListener;
import com.veldaza.v2020.api.model.Model_AuthCoupon;
import com.veldaza.v2020.api.model.Model_CheckCoupon;
import com.veldaza.v2020.api.request.Request_AuthCoupon;
import com.veldaza.v2020.api.request.Request_CheckCoupon;
import com.veldaza.v2020.ldgengvoca.helper.DialogHelper;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;

public class CouponHelper {
    public interface OnCouponListener {
        /**
         * checked is the success flag; msg is the server's userMsg passed through as received, so
         * it may be null or empty.
         */
        void onResult(boolean checked, String msg);
    }
    public static void requestCheckCoupon(final Context context, final String userId, final OnCouponListener listener) {
        try {
            Request_CheckCoupon<Model_CheckCoupon> request = new Request_CheckCoupon<>(context, Model_CheckCoupon.class, true,
                    new RequestListener<Model_CheckCoupon>() {
                        @Override
                        public void onResponse(Model_CheckCoupon response) {
                            boolean checked = false;
                            try {
                                // Success needs both resultCode "0000" and a totalCount above
                                // zero, so "0000" with totalCount 0 reports false. Only true is
                                // ever written, so a false result never clears a flag stored
                                // earlier.
                                if ( response.resultCode.equals("0000") &&
                                        response.result.totalCount > 0 ) {
                                    checked = true;
                                    SharedPreferenceHelper.saveBoolean(context, "coupon_checked", checked);
                                }

                                // The listener is optional; without one the response only affects
                                // preferences.
                                if ( listener != null )
                                    listener.onResult(checked, response.userMsg);
                            }
                            catch (Exception e) {
                                // An exception here, such as a missing field in the response, is
                                // printed and the listener is not called.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            DialogHelper.showDialogToRetry(context, null, "네트워크 오류입니다.", new DialogHelper.OnDialogListener(){

                                @Override
                                public void onRetry() {
                                    // Retry calls the method again with the original arguments;
                                    // every new failure can open another dialog, with no limit on
                                    // attempts.
                                    CouponHelper.requestCheckCoupon(context, userId, listener);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                        @Override
                        public void onCanceled() {

                        }
                    }, userId);
            // Building and starting the request share the outer try, so a failure at either step
            // is only printed and the listener never hears back.
            request.request(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestAuthCoupon(final Context context, final String userId, final String authCode, final OnCouponListener listener) {
        try {
            Request_AuthCoupon<Model_AuthCoupon> request = new Request_AuthCoupon<>(context, Model_AuthCoupon.class, true,
                    new RequestListener<Model_AuthCoupon>() {
                        @Override
                        public void onResponse(Model_AuthCoupon response) {
                            try {
                                boolean result = false;
                                // Only resultCode "0000" counts as success; any other code is
                                // reported as false along with the server's userMsg.
                                if ( response.resultCode.equals( "0000" ) ) {
                                    result = true;
                                }

                                if ( listener != null )
                                    listener.onResult(result, response.userMsg);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            DialogHelper.showDialogToRetry(context, null, "네트워크 오류입니다.", new DialogHelper.OnDialogListener(){

                                @Override
                                public void onRetry() {
                                    // Retry sends the same user id and code again as a new
                                    // request.
                                    CouponHelper.requestAuthCoupon(context, userId, authCode, listener);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                        @Override
                        public void onCanceled() {

                        }
                    }, userId, authCode);
            request.request(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
