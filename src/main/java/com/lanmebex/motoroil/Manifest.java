/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.lanmebex.motoroil;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanmebex.motoroil.permission.C2D_MESSAGE";
    }
}
