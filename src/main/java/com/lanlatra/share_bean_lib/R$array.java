/*
 * Holds int constants naming array resources, resolved through Android's Resources. Each ID shares
 * package byte 0x7f and type byte 0x03, with entries 0 to 8 in the low bits.
 */
package com.lanlatra.share_bean_lib;

public final class R$array {
        public static final int daily_action1 = 0x7f030000;
        public static final int daily_action2 = 0x7f030001;
        public static final int help_feedback_tab_titles = 0x7f030002;
        public static final int personal_page_tab_titles = 0x7f030003;
        public static final int skin_page = 0x7f030004;
        public static final int skin_page_inner = 0x7f030005;
        public static final int video_collect_tab_titles = 0x7f030006;
        public static final int video_detail_tab_titles = 0x7f030007;
        public static final int video_store_tab_titles = 0x7f030008;

        /**
         * This is private so the class serves only as a holder of constants.
         */
        private R$array() {
        }
    }
