package com.veldaza.v2020.ldgengvoca;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated from the app manifest. Change the permission there, not here.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.veldaza.v2020.ldgengvoca.permission.C2D_MESSAGE";
    }
}
