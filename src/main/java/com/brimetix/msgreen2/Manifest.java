/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time constant.
 */
package com.brimetix.msgreen2;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE ="com.brimetix.msgreen2.permission.C2D_MESSAGE";
    }
}
