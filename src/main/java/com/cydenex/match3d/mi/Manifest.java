/*
 * Holds the app's custom permission name as a string constant.
 */
package com.cydenex.match3d.mi;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.cydenex.match3d.mi.openadsdk.permission.TT_PANGOLIN";
    }
}
