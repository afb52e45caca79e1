/*
 * Holds int constants that name animation resources, so code can pass them to Android APIs that
 * take an animation resource ID instead of a file name. Each value packs three fields: the top
 * byte is the package, the next byte the resource type, and the low 16 bits the entry index. Every
 * ID here shares the 0x7f package byte and the 0x01 type byte. Because the fields are static final
 * ints with constant initializers, their values are inlined wherever they are read.
 */
package com.lanlatra.share_bean_lib;

public final class R$anim {
        /**
         * Worked example: 0x7f010000 splits into package 0x7f, type 0x01 and entry 0x0000, the
         * first entry of this type.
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
        /**
         * 0x7f01000c decodes to entry 0x000c, which is 12, so these IDs continue the same running
         * entry count as the lines above.
         */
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
         * Entry indices jump here from 0x19 to 0x1c, so the values are not contiguous; never
         * compute one ID by adding an offset to another, and look each one up by its name.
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
         * There is another jump here, from 0x35 to 0x38, and later ones to 0x41 and 0x49; only the
         * named constants are valid IDs.
         */
        public static final int fade_in = 0x7f010038;
        public static final int fade_out = 0x7f010039;
        public static final int in_activity = 0x7f010041;
        public static final int mtrl_bottom_sheet_slide_in = 0x7f010042;
        public static final int mtrl_bottom_sheet_slide_out = 0x7f010043;
        public static final int mtrl_card_lowers_interpolator = 0x7f010044;
        /**
         * This is the highest entry in the class, index 0x49, which is 73.
         */
        public static final int out_activity = 0x7f010049;

        /**
         * A private constructor, with no other constructor declared, means no instance can be made
         * outside the class; all use goes through the static fields.
         */
        private R$anim() {
        }
    }
