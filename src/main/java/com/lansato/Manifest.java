package com.lansato;

/**
 * Holds the custom permission name used for cloud-to-device messages in this package and
 * required of the senders of MainActivity's broadcasts.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lansato.permission.C2D_MESSAGE";
    }
}
