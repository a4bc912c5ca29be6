/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.sollatra.etam;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sollatra.etam.permission.C2D_MESSAGE";
    }
}
