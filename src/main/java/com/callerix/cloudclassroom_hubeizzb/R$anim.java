/*
 * Holds integer identifiers for animation resources, one public static final int per name, which
 * other code can pass in place of the resource itself. The values share one upper part and count
 * up by one from 0x7f010000 to 0x7f010028 in declaration order, so no two constants are equal.
 * Because each is a compile-time constant, code that reads one gets the number inlined when it is
 * compiled.
 */
package com.callerix.cloudclassroom_hubeizzb;

public final class R$anim {
    /**
     * This is the first entry, and each later constant is this value plus its position; for
     * example, abc_fade_out is 0x7f010000 + 1 = 0x7f010001.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int activity_translate_in = 0x7f01000a;
    public static final int activity_translate_out = 0x7f01000b;
    public static final int alpha_up = 0x7f01000c;
    public static final int design_bottom_sheet_slide_in = 0x7f01000d;
    public static final int design_bottom_sheet_slide_out = 0x7f01000e;
    public static final int design_snackbar_in = 0x7f01000f;
    public static final int design_snackbar_out = 0x7f010010;
    public static final int pickerview_dialog_scale_in = 0x7f010011;
    public static final int pickerview_dialog_scale_out = 0x7f010012;
    public static final int pickerview_slide_in_bottom = 0x7f010013;
    public static final int pickerview_slide_out_bottom = 0x7f010014;
    public static final int popup_in = 0x7f010015;
    public static final int popup_out = 0x7f010016;
    public static final int popupwindow_in = 0x7f010017;
    public static final int popupwindow_out = 0x7f010018;
    public static final int push_bottom_in = 0x7f010019;
    public static final int push_bottom_out = 0x7f01001a;
    public static final int push_left_in = 0x7f01001b;
    public static final int push_left_out = 0x7f01001c;
    public static final int push_right_in = 0x7f01001d;
    public static final int push_right_out = 0x7f01001e;
    public static final int push_up_in = 0x7f01001f;
    public static final int push_up_out = 0x7f010020;
    public static final int scalebig = 0x7f010021;
    public static final int slide_in_from_bottom = 0x7f010022;
    public static final int slide_in_from_top = 0x7f010023;
    public static final int slide_out_to_bottom = 0x7f010024;
    public static final int slide_out_to_top = 0x7f010025;
    public static final int tip = 0x7f010026;
    public static final int tooltip_enter = 0x7f010027;
    /**
     * This is the 41st and last entry, so its offset is 40, which is 0x28 in hex, giving
     * 0x7f010028.
     */
    public static final int tooltip_exit = 0x7f010028;

    /**
     * The private constructor stops instances from being made, so the class serves only as a
     * holder for its constants.
     */
    private R$anim() {
    }
}
