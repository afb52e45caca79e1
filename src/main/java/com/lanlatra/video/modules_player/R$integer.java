/*
 * Holds integer resource identifiers as compile-time constants, one per named integer resource, so
 * code can pass them to Android resource lookups such as Resources.getInteger instead of
 * hard-coding values. The fields hold IDs, not the durations, counts or sizes themselves; those
 * are resolved at runtime from resource files for the current device configuration.
 */
package com.lanlatra.video.modules_player;

/**
 * Declared final so it cannot be subclassed.
 */
public final class R$integer {
  /**
   * Values rise by one in declaration order with no duplicates, so each name maps to exactly one
   * resource.
   */
  public static final int abc_config_activityDefaultDur = 0x7f0b0000;
  public static final int abc_config_activityShortDur = 0x7f0b0001;
  public static final int anim_danmaku_bomb_duration = 0x7f0b0002;
  public static final int app_bar_elevation_anim_duration = 0x7f0b0003;
  public static final int bottom_sheet_slide_duration = 0x7f0b0004;
  public static final int cancel_button_image_alpha = 0x7f0b0005;
  public static final int config_navAnimTime = 0x7f0b0006;
  public static final int config_tooltipAnimTime = 0x7f0b0007;
  public static final int design_snackbar_text_max_lines = 0x7f0b0008;
  public static final int design_tab_indicator_anim_duration_ms = 0x7f0b0009;
  public static final int hide_password_duration = 0x7f0b000a;
  public static final int mtrl_badge_max_character_count = 0x7f0b000b;
  public static final int mtrl_btn_anim_delay_ms = 0x7f0b000c;
  public static final int mtrl_btn_anim_duration_ms = 0x7f0b000d;
  public static final int mtrl_calendar_header_orientation = 0x7f0b000e;
  public static final int mtrl_calendar_selection_text_lines = 0x7f0b000f;
  public static final int mtrl_calendar_year_selector_span = 0x7f0b0010;
  public static final int mtrl_card_anim_delay_ms = 0x7f0b0011;
  public static final int mtrl_card_anim_duration_ms = 0x7f0b0012;
  public static final int mtrl_chip_anim_duration = 0x7f0b0013;
  public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0b0014;
  public static final int popupWindow_default_anim_duration = 0x7f0b0015;
  public static final int rc_disappear_interval = 0x7f0b0016;
  public static final int rc_image_quality = 0x7f0b0017;
  public static final int rc_image_size = 0x7f0b0018;
  public static final int rc_location_thumb_height = 0x7f0b0019;
  public static final int rc_location_thumb_quality = 0x7f0b001a;
  public static final int rc_location_thumb_width = 0x7f0b001b;
  public static final int rc_max_original_image_size = 0x7f0b001c;
  public static final int rc_resume_file_transfer_size_each_slice = 0x7f0b001d;
  public static final int rc_sight_compress_height = 0x7f0b001e;
  public static final int rc_sight_compress_width = 0x7f0b001f;
  public static final int rc_thumb_compress_min_size = 0x7f0b0020;
  public static final int rc_thumb_compress_size = 0x7f0b0021;
  public static final int rc_thumb_quality = 0x7f0b0022;
  public static final int show_password_duration = 0x7f0b0023;
  public static final int status_bar_notification_info_maxnum = 0x7f0b0024;

  /**
   * The private constructor blocks instantiation, leaving the class as a pure namespace. Because
   * every field is a static final int with a constant initializer, Java inlines these values into
   * calling classes at compile time, so changing one here requires rebuilding its callers.
   */
  private R$integer() {
  }
}
