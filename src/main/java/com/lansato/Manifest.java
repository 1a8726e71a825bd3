package com.lansato;

/**
 * Holds the custom permission name used for cloud-to-device messages in this package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lansato.permission.C2D_MESSAGE";
    }
}
