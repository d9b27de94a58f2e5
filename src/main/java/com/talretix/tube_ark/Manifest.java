package com.talretix.tube_ark;

/**
 * The app's own permission names, in the nested class permission.
 */
public final class Manifest {
    public static final class permission {
        /**
         * The full permission name is prefixed with the package name com.talretix.tube_ark.
         */
        public static final String C2D_MESSAGE = "com.talretix.tube_ark.permission.C2D_MESSAGE";
    }
}
