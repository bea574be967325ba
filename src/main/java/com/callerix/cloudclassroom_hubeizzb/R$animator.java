/*
 * Holds two animator resource identifiers as constants, 0x7f020000 and 0x7f020001.
 */
package com.callerix.cloudclassroom_hubeizzb;

public final class R$animator {
    public static final int design_appbar_state_list_animator = 0x7f020000;
    public static final int info = 0x7f020001;

    private R$animator() {
    }
}
