/*
 * Holds public int constants read by field name, in three ascending runs of consecutive values
 * with gaps between runs. All but one are initialized in their declaration and so are compile-time
 * constants that the compiler copies into callers. TextAppearance_Leanback_SearchTextEdit is the
 * exception: it is a blank final set in the static block, so reading it triggers initialization of
 * this class and returns the value at run time. Nothing in the class checks that values stay
 * distinct; the shown values contain no repeats.
 */
package app.resources;

public final class StyleIds {

    /**
     * The first run covers the 34 fields prefixed TextAppearance_, from 2131951901 here up to
     * 2131951934 with no gap, including the one set in the static block.
     */
    public static final int TextAppearance_Compat_Notification = 2131951901;

    public static final int TextAppearance_Compat_Notification_Info = 2131951902;

    public static final int TextAppearance_Compat_Notification_Info_Media = 2131951903;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131951904;

    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131951905;

    public static final int TextAppearance_Compat_Notification_Media = 2131951906;

    public static final int TextAppearance_Compat_Notification_Time = 2131951907;

    public static final int TextAppearance_Compat_Notification_Time_Media = 2131951908;

    public static final int TextAppearance_Compat_Notification_Title = 2131951909;

    public static final int TextAppearance_Compat_Notification_Title_Media = 2131951910;

    /**
     * Numbering continues unbroken across the change of prefix: 2131951910 on the previous field,
     * then 2131951911 here.
     */
    public static final int TextAppearance_Leanback = 2131951911;

    public static final int TextAppearance_Leanback_DetailsActionButton = 2131951912;

    public static final int TextAppearance_Leanback_DetailsDescriptionBody = 2131951913;

    public static final int TextAppearance_Leanback_DetailsDescriptionSubtitle = 2131951914;

    public static final int TextAppearance_Leanback_DetailsDescriptionTitle = 2131951915;

    public static final int TextAppearance_Leanback_ErrorMessage = 2131951916;

    public static final int TextAppearance_Leanback_Header = 2131951917;

    public static final int TextAppearance_Leanback_Header_Section = 2131951918;

    public static final int TextAppearance_Leanback_ImageCardView = 2131951919;

    public static final int TextAppearance_Leanback_ImageCardView_Content = 2131951920;

    public static final int TextAppearance_Leanback_ImageCardView_Title = 2131951921;

    public static final int TextAppearance_Leanback_PlaybackControlLabel = 2131951922;

    public static final int TextAppearance_Leanback_PlaybackControlsTime = 2131951923;

    public static final int TextAppearance_Leanback_PlaybackMediaItemDuration = 2131951924;

    public static final int TextAppearance_Leanback_PlaybackMediaItemName = 2131951925;

    public static final int TextAppearance_Leanback_PlaybackMediaItemNumber = 2131951926;

    public static final int TextAppearance_Leanback_PlaybackMediaListHeaderTitle = 2131951927;

    public static final int TextAppearance_Leanback_Row_Header = 2131951928;

    public static final int TextAppearance_Leanback_Row_Header_Description = 2131951929;

    public static final int TextAppearance_Leanback_Row_HoverCardDescription = 2131951930;

    public static final int TextAppearance_Leanback_Row_HoverCardTitle = 2131951931;

    /**
     * Blank final, so it is not a constant expression: it cannot appear as a switch case label or
     * annotation value, and its read is not inlined into callers. Its value 2131951932 fills the
     * slot between 2131951931 above and 2131951933 below.
     */
    public static final int TextAppearance_Leanback_SearchTextEdit;

    public static final int TextAppearance_Leanback_Title = 2131951933;

    public static final int TextAppearance_LeanbackBase = 2131951934;

    /**
     * The second run starts here after a gap: 2131951960 minus the 2131951934 of the field above
     * is 26. It holds the 11 fields prefixed Theme_, numbered 2131951960 through 2131951970 in
     * declaration order.
     */
    public static final int Theme_Leanback = 2131951960;

    public static final int Theme_Leanback_Browse = 2131951961;

    public static final int Theme_Leanback_Details = 2131951962;

    public static final int Theme_Leanback_Details_NoSharedElementTransition = 2131951963;

    public static final int Theme_Leanback_GuidedStep = 2131951964;

    public static final int Theme_Leanback_GuidedStep_Half = 2131951965;

    public static final int Theme_Leanback_GuidedStep_HalfBase = 2131951966;

    public static final int Theme_Leanback_GuidedStepBase = 2131951967;

    public static final int Theme_Leanback_Onboarding = 2131951968;

    public static final int Theme_Leanback_VerticalGrid = 2131951969;

    public static final int Theme_LeanbackBase = 2131951970;

    /**
     * The third run starts here after another gap: 2131952053 minus 2131951970 is 83. It covers
     * the 79 fields prefixed Widget_, numbered consecutively through 2131952131 on the last field
     * of the class.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131952053;

    public static final int Widget_Compat_NotificationActionText = 2131952054;

    /**
     * Since these values are copied into callers at compile time, changing a number here affects
     * other classes only after they are recompiled.
     */
    public static final int Widget_Leanback = 2131952055;

    public static final int Widget_Leanback_BaseCardViewStyle = 2131952056;

    public static final int Widget_Leanback_DetailsActionButtonStyle = 2131952057;

    public static final int Widget_Leanback_DetailsActionButtonStyleBase = 2131952058;

    public static final int Widget_Leanback_DetailsDescriptionBodyStyle = 2131952059;

    public static final int Widget_Leanback_DetailsDescriptionSubtitleStyle = 2131952060;

    public static final int Widget_Leanback_DetailsDescriptionTitleStyle = 2131952061;

    public static final int Widget_Leanback_ErrorMessageStyle = 2131952062;

    public static final int Widget_Leanback_GridItems = 2131952063;

    public static final int Widget_Leanback_GridItems_VerticalGridView = 2131952064;

    public static final int Widget_Leanback_GuidanceBreadcrumbStyle = 2131952065;

    public static final int Widget_Leanback_GuidanceContainerStyle = 2131952066;

    public static final int Widget_Leanback_GuidanceDescriptionStyle = 2131952067;

    public static final int Widget_Leanback_GuidanceIconStyle = 2131952068;

    public static final int Widget_Leanback_GuidanceTitleStyle = 2131952069;

    public static final int Widget_Leanback_GuidedActionItemCheckmarkStyle = 2131952070;

    public static final int Widget_Leanback_GuidedActionItemChevronStyle = 2131952071;

    public static final int Widget_Leanback_GuidedActionItemContainerStyle = 2131952072;

    public static final int Widget_Leanback_GuidedActionItemContentStyle = 2131952073;

    public static final int Widget_Leanback_GuidedActionItemDescriptionStyle = 2131952074;

    public static final int Widget_Leanback_GuidedActionItemIconStyle = 2131952075;

    public static final int Widget_Leanback_GuidedActionItemTitleStyle = 2131952076;

    public static final int Widget_Leanback_GuidedActionsContainerStyle = 2131952077;

    public static final int Widget_Leanback_GuidedActionsListStyle = 2131952078;

    public static final int Widget_Leanback_GuidedActionsSelectorStyle = 2131952079;

    public static final int Widget_Leanback_GuidedButtonActionsListStyle = 2131952080;

    public static final int Widget_Leanback_GuidedSubActionsListStyle = 2131952081;

    public static final int Widget_Leanback_Header = 2131952082;

    public static final int Widget_Leanback_Header_Section = 2131952083;

    public static final int Widget_Leanback_Headers = 2131952084;

    public static final int Widget_Leanback_Headers_VerticalGridView = 2131952085;

    /**
     * Fields stay in one ascending sequence even where names group differently, e.g.
     * Widget_Leanback_ImageCardView_TitleStyle takes 2131952091 and
     * Widget_Leanback_ImageCardViewStyle follows with 2131952092.
     */
    public static final int Widget_Leanback_ImageCardView = 2131952086;

    public static final int Widget_Leanback_ImageCardView_BadgeStyle = 2131952087;

    public static final int Widget_Leanback_ImageCardView_ContentStyle = 2131952088;

    public static final int Widget_Leanback_ImageCardView_ImageStyle = 2131952089;

    public static final int Widget_Leanback_ImageCardView_InfoAreaStyle = 2131952090;

    public static final int Widget_Leanback_ImageCardView_TitleStyle = 2131952091;

    public static final int Widget_Leanback_ImageCardViewStyle = 2131952092;

    public static final int Widget_Leanback_OnboardingDescriptionStyle = 2131952093;

    public static final int Widget_Leanback_OnboardingHeaderStyle = 2131952094;

    public static final int Widget_Leanback_OnboardingLogoStyle = 2131952095;

    public static final int Widget_Leanback_OnboardingMainIconStyle = 2131952096;

    public static final int Widget_Leanback_OnboardingNavigatorContainerStyle = 2131952097;

    public static final int Widget_Leanback_OnboardingPageIndicatorStyle = 2131952098;

    public static final int Widget_Leanback_OnboardingStartButtonStyle = 2131952099;

    public static final int Widget_Leanback_OnboardingStartButtonStyleBase = 2131952100;

    public static final int Widget_Leanback_OnboardingTitleStyle = 2131952101;

    /**
     * Consecutive numbering runs on unbroken here: the field above has 2131952101 and this one
     * 2131952102.
     */
    public static final int Widget_Leanback_PlaybackControlLabelStyle = 2131952102;

    public static final int Widget_Leanback_PlaybackControlsActionIconsStyle = 2131952103;

    public static final int Widget_Leanback_PlaybackControlsButtonStyle = 2131952104;

    public static final int Widget_Leanback_PlaybackControlsTimeStyle = 2131952105;

    public static final int Widget_Leanback_PlaybackMediaItemDetailsStyle = 2131952106;

    public static final int Widget_Leanback_PlaybackMediaItemDurationStyle = 2131952107;

    public static final int Widget_Leanback_PlaybackMediaItemNameStyle = 2131952108;

    public static final int Widget_Leanback_PlaybackMediaItemNumberStyle = 2131952109;

    public static final int Widget_Leanback_PlaybackMediaItemNumberViewFlipperStyle = 2131952110;

    public static final int Widget_Leanback_PlaybackMediaItemRowStyle = 2131952111;

    public static final int Widget_Leanback_PlaybackMediaItemSeparatorStyle = 2131952112;

    public static final int Widget_Leanback_PlaybackMediaListHeaderStyle = 2131952113;

    public static final int Widget_Leanback_PlaybackMediaListHeaderTitleStyle = 2131952114;

    public static final int Widget_Leanback_PlaybackRow = 2131952115;

    public static final int Widget_Leanback_Row = 2131952116;

    public static final int Widget_Leanback_Row_Header = 2131952117;

    public static final int Widget_Leanback_Row_Header_Description = 2131952118;

    public static final int Widget_Leanback_Row_HeaderDock = 2131952119;

    public static final int Widget_Leanback_Row_HorizontalGridView = 2131952120;

    public static final int Widget_Leanback_Row_HoverCardDescription = 2131952121;

    public static final int Widget_Leanback_Row_HoverCardTitle = 2131952122;

    public static final int Widget_Leanback_Rows = 2131952123;

    public static final int Widget_Leanback_Rows_VerticalGridView = 2131952124;

    /**
     * Like the rest of this run, the value is one more than that of the field above, 2131952124
     * then 2131952125.
     */
    public static final int Widget_Leanback_SearchOrbViewStyle = 2131952125;

    public static final int Widget_Leanback_Title = 2131952126;

    public static final int Widget_Leanback_Title_Icon = 2131952127;

    public static final int Widget_Leanback_Title_Text = 2131952128;

    public static final int Widget_Leanback_TitleView = 2131952129;

    public static final int Widget_LeanbackBase = 2131952130;

    /**
     * Highest value in the class, closing the third run at 2131952131.
     */
    public static final int Widget_Support_CoordinatorLayout = 2131952131;

    // Assigned at class initialization, so this is not a compile-time constant.
    static {
        // This single assignment is required for the blank final field; without it the class fails
        // to compile, and a second assignment would fail too.
        TextAppearance_Leanback_SearchTextEdit = 2131951932;
    }
}
