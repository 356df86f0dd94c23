/*
 * Holds public int constants that other code reads by field name; nothing here computes or checks
 * them. Fields given a value in their declaration are compile-time constants, so the compiler
 * copies the number into each caller's bytecode. The blank final fields get their value in the
 * static block at the end instead, so reading one loads and initializes this class and fetches the
 * value at run time. Being static and final, no field can change after class initialization.
 */
package app.resources;

public final class StringIds {

    /**
     * Blank final: the static block must assign it exactly once, and the compiler rejects the
     * class if that assignment is removed or repeated.
     */
    public static final int lb_control_display_fast_forward_multiplier;

    public static final int lb_control_display_rewind_multiplier;

    /**
     * Because this value is inlined at every use site, callers compiled against an older number
     * keep that number until they are recompiled.
     */
    public static final int lb_guidedaction_continue_title = 2131886263;

    public static final int lb_guidedaction_finish_title = 2131886264;

    public static final int lb_media_player_error = 2131886266;

    public static final int lb_navigation_menu_contentDescription = 2131886267;

    public static final int lb_onboarding_accessibility_next = 2131886268;

    public static final int lb_onboarding_get_started = 2131886269;

    public static final int lb_playback_controls_closed_captioning_disable = 2131886270;

    public static final int lb_playback_controls_closed_captioning_enable = 2131886271;

    /**
     * Unlike its initialized neighbours, this field cannot be used as a switch case label or an
     * annotation element value, since it is not a constant expression.
     */
    public static final int lb_playback_controls_fast_forward;

    public static final int lb_playback_controls_fast_forward_multiplier;

    public static final int lb_playback_controls_hidden;

    public static final int lb_playback_controls_high_quality_disable = 2131886275;

    public static final int lb_playback_controls_high_quality_enable = 2131886276;

    public static final int lb_playback_controls_more_actions = 2131886277;

    public static final int lb_playback_controls_pause;

    public static final int lb_playback_controls_picture_in_picture = 2131886279;

    public static final int lb_playback_controls_play;

    public static final int lb_playback_controls_repeat_all = 2131886281;

    public static final int lb_playback_controls_repeat_none = 2131886282;

    public static final int lb_playback_controls_repeat_one = 2131886283;

    public static final int lb_playback_controls_rewind;

    public static final int lb_playback_controls_rewind_multiplier;

    public static final int lb_playback_controls_shown;

    public static final int lb_playback_controls_shuffle_disable = 2131886287;

    public static final int lb_playback_controls_shuffle_enable = 2131886288;

    public static final int lb_playback_controls_skip_next;

    public static final int lb_playback_controls_skip_previous;

    public static final int lb_playback_controls_thumb_down = 2131886291;

    public static final int lb_playback_controls_thumb_down_outline = 2131886292;

    public static final int lb_playback_controls_thumb_up;

    public static final int lb_playback_controls_thumb_up_outline;

    public static final int lb_playback_time_separator = 2131886295;

    public static final int lb_search_bar_hint;

    public static final int lb_search_bar_hint_speech;

    public static final int lb_search_bar_hint_with_title;

    public static final int lb_search_bar_hint_with_title_speech;

    /**
     * Values rise in declaration order, including those set in the static block, but this one
     * jumps from the 2131886299 of the field above to 2131886329.
     */
    public static final int orb_search_action = 2131886329;

    public static final int status_bar_notification_info_overflow = 2131886365;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each number here lands in its field's place in that ascending run, e.g. 2131886261 and
        // 2131886262 precede 2131886263 on lb_guidedaction_continue_title.
        lb_control_display_fast_forward_multiplier = 2131886261;
        lb_control_display_rewind_multiplier = 2131886262;
        lb_playback_controls_fast_forward = 2131886272;
        lb_playback_controls_fast_forward_multiplier = 2131886273;
        lb_playback_controls_hidden = 2131886274;
        lb_playback_controls_pause = 2131886278;
        lb_playback_controls_play = 2131886280;
        lb_playback_controls_rewind = 2131886284;
        lb_playback_controls_rewind_multiplier = 2131886285;
        lb_playback_controls_shown = 2131886286;
        lb_playback_controls_skip_next = 2131886289;
        lb_playback_controls_skip_previous = 2131886290;
        lb_playback_controls_thumb_up = 2131886293;
        lb_playback_controls_thumb_up_outline = 2131886294;
        lb_search_bar_hint = 2131886296;
        lb_search_bar_hint_speech = 2131886297;
        lb_search_bar_hint_with_title = 2131886298;
        lb_search_bar_hint_with_title_speech = 2131886299;
    }
}
