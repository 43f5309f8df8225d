/*
 * Holds one permission name string in the app package's permission namespace.
 */
package com.welrinia.cpicprivatedoctor;

public final class Manifest {

    /** 权限 */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.welrinia.cpicprivatedoctor.permission.JPUSH_MESSAGE";
    }
}
