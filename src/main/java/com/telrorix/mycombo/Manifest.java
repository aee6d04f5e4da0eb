/*
 * Permission name constants, held as static strings in the nested permission class.
 */
package com.telrorix.mycombo;

public final class Manifest {
    public static final class permission {
        public static final String BlackSG = "getui.permission.GetuiService.org.BlackPearl.BlackSG";
        public static final String C2D_MESSAGE = "com.telrorix.mycombo.permission.C2D_MESSAGE";
    }
}
