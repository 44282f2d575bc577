package com.veldaza.v2020.api.model;

/**
 * Answer of the coupon redemption: resultCode "0000" means redeemed; userMsg is for the user.
 */
public class Model_AuthCoupon {
    public String resultCode;
    public String userMsg;
}
