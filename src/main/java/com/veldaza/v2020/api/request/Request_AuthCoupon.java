/*
 * Redeems a coupon: the two constructor strings become the form fields user_id and auth_code of a
 * POST to Define.API_AUTH_COUPON, which ApiRequest sends and then parses into modelClass.
 */
package com.veldaza.v2020.api.request;

import android.content.Context;

import com.veldaza.v2020.api.RequestListener;
import com.veldaza.v2020.ldgengvoca.data.Define;

import java.util.HashMap;
import java.util.Map;

/**
 * Redeems the coupon authCode for userId (Model_AuthCoupon).
 */
public class Request_AuthCoupon<T> extends ApiRequest<T> {
    private final String userId;
    private final String authCode;

    public Request_AuthCoupon(Context context, Class<T> modelClass, boolean showProgress, RequestListener<T> listener, String userId, String authCode) {
        super(context, modelClass, showProgress, listener);
        this.userId = userId;
        this.authCode = authCode;
    }

    @Override
    protected String url() {
        return Define.API_AUTH_COUPON;
    }

    @Override
    protected Map<String, String> params() {
        // Built anew on each call from the final fields, so Volley's getParams always sends the
        // values given to the constructor.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("auth_code", authCode);
        return params;
    }
}
