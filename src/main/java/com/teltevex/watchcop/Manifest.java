/*
 * Permission name constants for this package: its own C2D message and maps receive permissions,
 * plus a system cross-user permission.
 */
package com.teltevex.watchcop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.teltevex.watchcop.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String MAPS_RECEIVE = "com.teltevex.watchcop.permission.MAPS_RECEIVE";
    }
}
