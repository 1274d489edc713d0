/*
 * Exposes the app's C2D_MESSAGE permission name, built from its package, as a constant.
 */
package com.brateno.KonBanegaCrorepati;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brateno.KonBanegaCrorepati.permission.C2D_MESSAGE";
    }
}
