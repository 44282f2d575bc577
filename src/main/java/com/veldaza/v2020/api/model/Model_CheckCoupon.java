package com.veldaza.v2020.api.model;

/**
 * Answer of the coupon check: with resultCode "0000", result.totalCount is the number of coupons
 * the user has registered.
 */
public class Model_CheckCoupon {
    public String resultCode;
    public String userMsg;
    public Result result;

    public static class Result {
        public int totalCount;
    }
}
