/*
 * Maps array resource names to fixed integer identifiers, numbered consecutively from 0x7f030000
 * to 0x7f030008 in declaration order, as compile-time constants inlined into callers.
 */
package com.lanlatra.novel.services;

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

  private R$array() {}
}
