/*
 * Asks for one user's coupon count: userId is posted as the single form field user_id to
 * Define.API_CHECK_COUPON, and ApiRequest parses the answer into modelClass.
 */
package com.veldaza.v2020.api.request;

import android.content.Context;

import com.veldaza.v2020.api.RequestListener;
import com.veldaza.v2020.ldgengvoca.data.Define;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks how many coupons userId has registered (Model_CheckCoupon).
 */
public class Request_CheckCoupon<T> extends ApiRequest<T> {
    private final String userId;

    public Request_CheckCoupon(Context context, Class<T> modelClass, boolean showProgress, RequestListener<T> listener, String userId) {
        super(context, modelClass, showProgress, listener);
        this.userId = userId;
    }

    @Override
    protected String url() {
        return Define.API_CHECK_COUPON;
    }

    @Override
    protected Map<String, String> params() {
        // A new map on every call, holding only user_id, which Volley reads through getParams.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        return params;
    }
}
