/*
 * Holds the name of the app-specific permission used for GCM's C2D_MESSAGE delivery.
 */
package com.pridalor.pearlpowermobile;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pridalor.pearlpowermobile.permission.C2D_MESSAGE";
    }
}
