package com.ixrevik.konnect.c1;

/**
 * Java compatibility shim for the manifest permission names.
 */
public final class Manifest {
    public static final class permission {
       /**
        * Must stay identical to the permission name declared in the app manifest.
        */
       public static final String C2D_MESSAGE = "com.ixrevik.konnect.c1.permission.C2D_MESSAGE";

    }

}
