/*
 * Holds the integer identifiers for animation resources as compile-time constants, so code can
 * pass a name such as fade_in wherever an animation id is expected instead of a raw number. Every
 * value begins with 0x7f01 and only the low 16 bits change, so each constant is that shared prefix
 * plus its own entry index. The class keeps no state and has no behaviour: the private constructor
 * stops it from being instantiated, and the fields are only ever read.
 */
package com.lanlatra.basic;

/**
 * Declared final with only static members, the class works as a namespace for ids and cannot be
 * subclassed.
 */
public final class R$anim {
    /**
     * These are static final primitives set from constants, so their values are copied into
     * calling code at compile time, and changing one here does not reach classes that were
     * compiled against the old value.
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
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int anim_activity_share_enter = 0x7f01000c;
    public static final int anim_activity_share_exit = 0x7f01000d;
    public static final int anim_activity_share_none = 0x7f01000e;
    public static final int anim_activity_splash_exit = 0x7f01000f;
    public static final int anim_dialog_alpha_enter = 0x7f010010;
    public static final int anim_dialog_alpha_exit = 0x7f010011;
    public static final int anim_dialog_dropdown = 0x7f010012;
    public static final int anim_dialog_packup = 0x7f010013;
    public static final int anim_enter_right = 0x7f010014;
    public static final int anim_enter_right_reversal = 0x7f010015;
    public static final int anim_enter_up = 0x7f010016;
    public static final int anim_exit_down = 0x7f010017;
    public static final int anim_exit_left = 0x7f010018;
    public static final int anim_exit_left_reversal = 0x7f010019;
    /**
     * Entry indexes are not consecutive: after 0x19 above, this one jumps to 0x1c, so an id cannot
     * be worked out by adding an offset to a neighbour and should be read from its named field.
     */
    public static final int anim_player_room_password_shake = 0x7f01001c;
    public static final int anim_player_room_password_shake_cycle_7 = 0x7f01001d;
    public static final int anim_rotate_clockwise = 0x7f01001e;
    public static final int anim_slide_bottom_up = 0x7f01001f;
    public static final int anim_slide_bottom_up_reversal = 0x7f010020;
    public static final int anim_slide_top_down = 0x7f010021;
    public static final int anim_slide_top_down_reversal = 0x7f010022;
    public static final int anim_textswitcher_enter_bottom = 0x7f010023;
    public static final int anim_textswitcher_leave_top = 0x7f010024;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010025;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010026;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010027;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010028;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010029;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f01002a;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01002b;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01002c;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01002d;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01002e;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01002f;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010030;
    public static final int daily_anim_rotaterepeat = 0x7f010031;
    public static final int design_bottom_sheet_slide_in = 0x7f010032;
    public static final int design_bottom_sheet_slide_out = 0x7f010033;
    public static final int design_snackbar_in = 0x7f010034;
    public static final int design_snackbar_out = 0x7f010035;
    /**
     * The same holds here: the field above ends at 0x35 while fade_in is 0x7f010038, and fade_out
     * follows at 0x39.
     */
    public static final int fade_in = 0x7f010038;
    public static final int fade_out = 0x7f010039;
    public static final int in_activity = 0x7f010041;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f010042;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f010043;
    public static final int mtrl_card_lowers_interpolator = 0x7f010044;
    public static final int out_activity = 0x7f010049;

    /**
     * Private and empty so that no instance can be created, which means every member is reached
     * through the class name.
     */
    private R$anim() {
    }
}
