/*
 * Hosts a TV browse screen with a vertical strip of section tabs, a search/title top panel and a
 * child container holding the current ContentPage. Tabs are built from a parallel pair, the
 * TabItem list and the tabContainer children, whose indexes must stay aligned because lookups read
 * one by the other's index. Focus moving onto the tab container toggles between an expanded strip
 * (tabsFocused true, tabs focusable, labels shown) and a collapsed strip (descendant focus
 * blocked) through expandTabs, collapseTabs, showTabs and hideTabs. BrowseContentFragment screens
 * call back through onShowPanel and onPanelContent to slide the top panel and shift their grid,
 * and the animating flag makes handleKeyEvent swallow keys while the tab animation runs.
 */
package app.animation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.GuidedStepFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.ViewExpectation;
import com.github.florent37.expectanim.core.Expectations;

import java.util.ArrayList;
import java.util.List;

import app.ui.browse.content.BrowseContentFragment;
import app.callbacks.BooleanCallback;
import app.callbacks.FragmentSupplier;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.SearchActivity;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.dialogs.ConfirmFragment;
import ru.ok.androidtv.fragments.ChannelsFragment;
import ru.ok.androidtv.fragments.ContentPage;
import ru.ok.androidtv.fragments.LiveFragment;
import ru.ok.androidtv.fragments.LoginFragment;
import ru.ok.androidtv.fragments.MyVideosFragment;
import ru.ok.androidtv.fragments.SettingsFragment;
import ru.ok.androidtv.fragments.SportFragment;
import ru.ok.androidtv.fragments.TopFragment;
import ru.ok.androidtv.autoplay.AutoPlayRowsFragment;
import ru.ok.androidtv.prefs.SettingsStore;

public class MainBrowseFragment extends Fragment {
    private List<TabItem> tabs;
    /**
     * True while the top panel is treated as expanded; the two callbacks below check it so
     * repeated show or hide requests start no second animation.
     */
    private boolean panelShown;
    /**
     * Most recent panel-background animation, kept so the next hideTabs or showTabs can pass it to
     * ExpectAnim.concat together with the new one.
     */
    private ExpectAnim panelAnimation;
    private FrameLayout panelBackground;
    private LinearLayout tabContainer;
    View topPanel;
    /**
     * The tab belonging to the current screen, not necessarily the view that holds focus.
     */
    private View focusedTab;
    private ContentPage screen;
    private boolean animating = false;
    /**
     * Called by the current BrowseContentFragment with true to reveal the top panel and false to
     * collapse it; it does nothing until the grid view and at least one tab exist.
     */
    public BooleanCallback<Boolean> onShowPanel = (show) -> {
        BrowseContentFragment browseContentFragment = (BrowseContentFragment) screen;
        if (browseContentFragment.getVerticalGridView() == null || tabContainer.getChildAt(0) == null) return;
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) browseContentFragment.getVerticalGridView().getLayoutParams());
        if (topPanel.getVisibility() != View.VISIBLE) topPanel.setVisibility(View.VISIBLE);
        if (show) {
            if (!panelShown) {
                ExpandAnimation expandAnimation = new ExpandAnimation(this, layoutParams, (BrowseContentFragment) screen);
                // Slides the panel from one panel height above its resting place (fromY = -height)
                // down to 0, running together with the expand animation for 200 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(expandAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(200);
                topPanel.startAnimation(animationSet);
                panelShown = true;
            }
        } else {
            if (panelShown) {
                Animation animation = new CollapseAnimation(this, layoutParams, browseContentFragment);
                animation.setDuration(200);
                topPanel.startAnimation(animation);
                panelShown = false;
            }
        }
    };
    /**
     * Sets the panel state at once, without animation: true makes the panel opaque and pushes the
     * grid down by the panel content height plus the top padding of the activity's top_panel view,
     * false hides it and removes the margin.
     */
    public BooleanCallback<Boolean> onPanelContent = (hideContent) -> {
        BrowseContentFragment browseContent = ((BrowseContentFragment) screen);
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) browseContent.getVerticalGridView().getLayoutParams());
        if (hideContent) {
            panelShown = true;
            topPanel.setAlpha(1f);
            lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.top_panel_content_height) + ((View) getActivity().findViewById(R.id.top_panel)).getPaddingTop();
            browseContent.getVerticalGridView().setLayoutParams(lp);
        } else {
            panelShown = false;
            topPanel.setAlpha(0);
            lp.topMargin = 0;
            browseContent.getVerticalGridView().setLayoutParams(lp);
        }
    };
    /**
     * True while the tab strip is expanded and its tabs may take focus; the focus listeners,
     * onBackPressed and restoreFocus all branch on it.
     */
    private boolean tabsFocused = false;

    /**
     * Builds one tab view; its generated id is what updateTabFocusLinks uses to chain up and down
     * focus between tabs.
     */
    private TabView createTabView(TabItem item) {
        TabView tab = new TabView(getContext());
        tab.setImage(getResources().getDrawable(item.iconRes));
        tab.setLabel(item.label);
        tab.setShouldAnimate(item.animateOnShow);
        tab.setFocusable(true);
        tab.setTag(item.tag);
        // Tabs that do not animate start fully transparent and animated ones half transparent;
        // every label starts hidden until showTabs reveals it.
        tab.setAlpha(!item.animateOnShow ? 0 : 0.5f);
        tab.labelView.setAlpha(0);
        tab.setId(View.generateViewId());
        tab.setOnClickListener((view) -> {
            StatsLogger.logCategoryClick(item.tag);
            selectTab(item.screenFactory.get(), tab);
        });

        tab.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setAlpha(1f);
            } else {
                // A tab losing focus is dimmed to 0.5, except the login tab when tabs are
                // collapsed and the login screen is showing, where it keeps its alpha.
                if (!v.getTag().equals(Section.login.name()) || tabsFocused || !(screen instanceof LoginFragment)) {
                    v.setAlpha(0.5f);
                }
            }

        });

        return tab;
    }

    /**
     * Inflates the top panel, stores it in the topPanel field and wires the search icon.
     */
    private View createTopPanel(LayoutInflater layoutInflater) {
        topPanel = layoutInflater.inflate(R.layout.top_panel, null);
        SimpleDraweeView icon = topPanel.findViewById(R.id.search_icon);
        // Left from the search icon goes to the tab strip, while right and up point at the icon
        // itself so focus cannot leave in those directions.
        icon.setNextFocusLeftId(R.id.panel);
        icon.setNextFocusRightId(icon.getId());
        icon.setNextFocusUpId(icon.getId());
        icon.setOnClickListener((view) -> {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            // The extra is true only when the current screen's tab label equals the channels
            // header string.
            intent.putExtra(SearchActivity.channelsOnTopExtra, ((TabView) focusedTab).getLabel().equals(getResources().getString(R.string.header_name_channels)));
            getContext().startActivity(intent);
        });
        icon.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((SimpleDraweeView) v).getHierarchy().setBackgroundImage(new ColorDrawable(getResources().getColor(R.color.orange)));
                // Gaining focus on search calls resumeScreen, which pauses autoplay on an
                // AutoPlayRowsFragment; losing it calls pauseScreen, which resumes autoplay.
                resumeScreen();
            } else {
                ((SimpleDraweeView) v).getHierarchy().setBackgroundImage(new ColorDrawable(getResources().getColor(R.color.search_default)));
                pauseScreen();
            }
        });
        TextView label = topPanel.findViewById(R.id.title);
        label.setText(getResources().getString(R.string.video_header));

        return topPanel;
    }

    /**
     * Finds the tab whose tag equals the screen's page type name and returns the child at the same
     * index, relying on tabs and tabContainer staying in the same order; returns null when no tab
     * matches.
     */
    private View findTabView(ContentPage screen) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tag.equals(screen.getPageType().name())) {
                return tabContainer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Leaves the expanded state; with hidePanel false focus goes back into the screen, with
     * hidePanel true the top panel is hidden instead.
     */
    private void collapseTabs(boolean hidePanel) {
        tabsFocused = false;
        // Only browse and sport screens animate the strip closed and dim their tab; other screens
        // leave the tab at full opacity.
        if (screen instanceof BrowseContentFragment || screen instanceof SportFragment) {
            focusedTab.setAlpha(0.5f);
            hideTabs(false);
        } else {
            focusedTab.setAlpha(1f);
        }
        // Blocking descendant focus keeps D-pad navigation from landing on individual tabs while
        // the strip is collapsed.
        tabContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (!hidePanel) {
            screen.restoreFocus();
            pauseScreen();
        } else {
            topPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the first entry is the login tab; the view and the list entry are
     * removed together to keep their indexes aligned.
     */
    private void removeLoginTab() {
        if (!tabs.get(0).tag.equals(Section.login.name())) return;
        tabContainer.removeViewAt(0);
        tabs.remove(0);
        updateTabFocusLinks();
    }

    /**
     * Clicking the tab that is already current only requests focus on the container; any other tab
     * replaces the screen and collapses the strip with the top panel hidden.
     */
    private void selectTab(Fragment screen, View tab) {
        if (focusedTab == tab) {
            tabContainer.requestFocus();
        } else {
            showScreen(screen, tab);
            collapseTabs(true);
        }
    }

    /**
     * Enters the expanded state; for browse and sport screens the strip animates open and showTabs
     * moves focus to the current tab once the animation starts.
     */
    private void expandTabs() {
        tabsFocused = true;
        tabContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        if (screen instanceof BrowseContentFragment || screen instanceof SportFragment) {
            resumeScreen();
            showTabs(false);
        } else {
            ((View) focusedTab).requestFocus();
        }
    }

    /**
     * Updates focusedTab and screen before committing, so listeners firing during the transaction
     * already see the new screen; the argument must implement ContentPage or the cast throws.
     */
    private void showScreen(Fragment screen, View tab) {
        focusedTab = tab;
        this.screen = (ContentPage) screen;
        if (this.screen instanceof BrowseContentFragment) {
            ((BrowseContentFragment) this.screen).setOnShowPanelListener(onShowPanel);
            ((BrowseContentFragment) this.screen).setOnPanelContentListener(onPanelContent);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The fixed tag lets onViewCreated find this child again after the fragment's view is
        // recreated.
        transaction.replace(R.id.container, screen, "OkBrowseFragment");
        transaction.commit();
    }

    /**
     * Despite its name, this resumes autoplay when the screen is an AutoPlayRowsFragment; other
     * screens are left alone.
     */
    private void pauseScreen() {
        if (screen instanceof AutoPlayRowsFragment) {
            ((AutoPlayRowsFragment) screen).resumeAutoPlay();
        }
    }

    /**
     * Collapses the strip: the background narrows to its hide width, tabs pull together around a
     * middle tab, icons move to the left edge, labels and non-animated tabs become invisible.
     */
    private void hideTabs(boolean instant) {
        ExpectAnim panelBackgroundAnimation = new ExpectAnim();
        if (panelAnimation != null) ExpectAnim.concat(panelAnimation, panelBackgroundAnimation);
        ViewExpectation backgroundExpectation = panelBackgroundAnimation.expect(panelBackground).toBe(Expectations.width((int) getResources().getDimension(R.dimen.panel_background_hide_width)).withGravity(Gravity.START, Gravity.CENTER_VERTICAL));
        ExpectAnim iconsAnimation = new ExpectAnim();
        if (panelAnimation != null) ExpectAnim.concat(panelAnimation, iconsAnimation);
        panelAnimation = panelBackgroundAnimation;
        ViewExpectation iconsExpectation = iconsAnimation.expect(tabContainer).toBe();
        int animateViewCount = 0;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            animateViewCount += ((TabView) tabContainer.getChildAt(i)).shouldAnimate() ? 1 : 0;
        }
        // middle is half the number of animated tabs, but i counts every child: with login, top,
        // live, channels, sport and settings there are 4 animated tabs, so middle is 2 and child 2
        // (live) is the fixed anchor.
        int middle = animateViewCount / 2;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TabView tabView = (TabView) tabContainer.getChildAt(i);
            // Children before the anchor are placed above their next sibling and those after it
            // below their previous one, so the tabs gather around the anchor, which itself gets no
            // position expectation.
            if (i < middle) {
                backgroundExpectation.expect(tabView).toBe(Expectations.aboveOf(tabContainer.getChildAt(i + 1)).withMarginDimen(R.dimen.tab_item_hide_top_margin));
            }
            if (i > middle) {
                backgroundExpectation.expect(tabView).toBe(Expectations.belowOf(tabContainer.getChildAt(i - 1)).withMarginDimen(R.dimen.tab_item_hide_top_margin));
            }
            if (!tabView.shouldAnimate()) {
                iconsExpectation.expect(tabView).toBe(Expectations.invisible());
            }
            backgroundExpectation.expect(tabView.iconView).toBe(Expectations.leftOfParent().withMarginDimen(R.dimen.tab_item_icon_hide_margin));
            iconsExpectation.expect(tabView.labelView).toBe(Expectations.leftOfParent().withMarginDp(36), Expectations.invisible());
        }
        // The icons animation starts from the background animation's start listener so both run
        // together; animating stays true until the background finishes, 300 ms or 0 when instant.
        backgroundExpectation.toAnimation().addStartListener((animation) -> {
            animating = true;
            iconsExpectation.toAnimation().setDuration(instant ? 0 : 200).start();
        }).addEndListener((animation) -> animating = false).setDuration(instant ? 0 : 300).start();

    }


    /**
     * Expands the strip with the same anchoring around the middle tab as hideTabs, but using the
     * show margins and width, full alpha for the current tab, 0.5 for the others, and visible
     * labels to the right of each icon.
     */
    private void showTabs(boolean instant) {
        ExpectAnim panelBackgroundAnimation = new ExpectAnim();
        if (panelAnimation != null) ExpectAnim.concat(panelAnimation, panelBackgroundAnimation);
        panelAnimation = panelBackgroundAnimation;
        ViewExpectation backgroundExpectation = panelBackgroundAnimation.expect(panelBackground).toBe(Expectations.width((int) getResources().getDimension(R.dimen.panel_background_show_width)).withGravity(Gravity.START, Gravity.CENTER_VERTICAL));
        int animateViewCount = 0;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            animateViewCount += ((TabView) tabContainer.getChildAt(i)).shouldAnimate() ? 1 : 0;
        }
        int middle = animateViewCount / 2;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TabView tabView = (TabView) tabContainer.getChildAt(i);
            float alpha = tabView == focusedTab ? 1f : 0.5f;
            if (i < middle) {
                backgroundExpectation.expect(tabView).toBe(Expectations.aboveOf(tabContainer.getChildAt(i + 1)).withMarginDimen(R.dimen.tab_item_show_top_margin), Expectations.alpha(alpha));
            }
            if (i > middle) {
                backgroundExpectation.expect(tabView).toBe(Expectations.belowOf(tabContainer.getChildAt(i - 1)).withMarginDimen(R.dimen.tab_item_show_top_margin), Expectations.alpha(alpha));
            }
            backgroundExpectation.expect(tabView.iconView).toBe(Expectations.leftOfParent().withMarginDimen(R.dimen.tab_item_icon_show_margin))
                    .expect(tabView.labelView).toBe(Expectations.toRightOf(tabView.iconView).withMarginDimen(R.dimen.tab_item_label_show_margin),
                            Expectations.visible());
        }
        backgroundExpectation.toAnimation().addStartListener((animation) -> {
            animating = true;
            // Focus moves to the current tab as soon as the animation starts, not after it ends.
            focusedTab.requestFocus();
        }).addEndListener((animation) -> animating = false).setDuration(instant ? 0 : 300).start();
    }

    /**
     * Despite its name, this pauses autoplay when the screen is an AutoPlayRowsFragment.
     */
    private void resumeScreen() {
        if (screen instanceof AutoPlayRowsFragment) {
            ((AutoPlayRowsFragment) screen).pauseAutoPlay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // createTopPanel also stores the panel in the topPanel field; the local variable only
        // passes it on to addView.
        View topPanel = createTopPanel(layoutInflater);
        ViewGroup fragmentContainer = (ViewGroup) layoutInflater.inflate(R.layout.fragment_main, null);
        // The top panel is inserted as the second child of the inflated main layout.
        fragmentContainer.addView(topPanel, 1);
        tabContainer = fragmentContainer.findViewById(R.id.panel);
        panelBackground = fragmentContainer.findViewById(R.id.panel_background_view);
        return fragmentContainer;
    }

    /**
     * Returns early if a login tab already exists; otherwise inserts it at index 0 of both the
     * list and the container, then relinks focus.
     */
    public void addLoginTab() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (tabs.get(i).tag.equals(Section.login.name())) {
                return;
            }
        }
        TabItem loginTab = new TabItem(R.drawable.ic_ok_logo,
                getResources().getString(R.string.header_name_login),
                LoginFragment::new, false, Section.login.name());
        tabs.add(0, loginTab);
        tabContainer.addView(createTabView(loginTab), 0);
        updateTabFocusLinks();
    }

    /**
     * Returns early if a my-videos tab already exists; otherwise inserts it just before the last
     * entry, for example at index 5 of 6 so that the previously last tab moves to index 6.
     */
    public void addMyVideosTab() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (tabs.get(i).tag.equals(Section.myVideos.name())) {
                return;
            }
        }
        TabItem loginTab = new TabItem(R.drawable.ic_video,
                getResources().getString(R.string.header_name_my_videos),
                MyVideosFragment::new, false, Section.myVideos.name());
        tabs.add(tabs.size() - 1, loginTab);
        tabContainer.addView(createTabView(loginTab), tabContainer.getChildCount() - 1);
        updateTabFocusLinks();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped while a GuidedStepFragment, such as the exit confirmation, is current, so the
        // dialog keeps focus.
        if (GuidedStepFragment.getCurrentGuidedStepFragment(getActivity().getFragmentManager()) == null) {

            // The login screen starts with the strip expanded; every other screen starts collapsed
            // with tab focus blocked, both without animation.
            if (screen instanceof LoginFragment) {
                showTabs(true);
            } else {
                hideTabs(true);
                tabsFocused = false;
                tabContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            restoreFocus();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the tab list in display order: a login tab first when
        // ru.ok.android.sdk.a.k().n(getActivity()) is false, four animated content tabs, a
        // my-videos tab when that call is true, and settings last.
        tabs = new ArrayList<>();
        if (!ru.ok.android.sdk.a.k().n(getActivity())) {
            tabs.add(new TabItem(R.drawable.ic_ok_logo,
                    getResources().getString(R.string.header_name_login),
                    LoginFragment::new, false, Section.login.name()));
        }
        tabs.add(new TabItem(R.drawable.ic_top,
                getResources().getString(R.string.header_name_main),
                TopFragment::new, true, Section.top.name()));
        tabs.add(new TabItem(R.drawable.ic_video_air,
                getResources().getString(R.string.header_name_live),
                LiveFragment::new, true, Section.live.name()));
        tabs.add(new TabItem(R.drawable.ic_tv,
                getResources().getString(R.string.header_name_channels),
                ChannelsFragment::new, true, Section.channels.name()));
        tabs.add(new TabItem(R.drawable.ic_sport,
                getResources().getString(R.string.header_name_sport),
                SportFragment::new, true, Section.sport.name()));

        if (ru.ok.android.sdk.a.k().n(getActivity())) {
            tabs.add(new TabItem(R.drawable.ic_video,
                    getResources().getString(R.string.header_name_my_videos),
                    MyVideosFragment::new, false, Section.myVideos.name()));
        }
        tabs.add(new TabItem(R.drawable.ic_settings_48,
                getResources().getString(R.string.header_name_settings),
                SettingsFragment::new, false, Section.settings.name()));

        // Views are added in list order so that child i always corresponds to tabs.get(i).
        for (int i = 0; i < tabs.size(); i++) {

            tabContainer.addView(createTabView(tabs.get(i)));
        }
        updateTabFocusLinks();

        // Gaining focus on the container toggles the strip, unless a BrowseContentFragment says it
        // cannot leave its content; focus reaches the container, for example, when a tab's right
        // focus link points at it.
        tabContainer.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && (!(screen instanceof BrowseContentFragment) || ((BrowseContentFragment) screen).canLeaveContent())) {
                if (!tabsFocused) {
                    expandTabs();
                } else {
                    collapseTabs(false);
                }
            }
        });
        // After recreation the child fragment survives under its tag and is reused instead of
        // building a new screen.
        ContentPage oldFragment = ((ContentPage) getChildFragmentManager().findFragmentByTag("OkBrowseFragment"));
        screen = oldFragment;
        if (screen == null) {
            // Child 0 matches the new screen in both cases: the login tab when the call returns
            // false, the top tab otherwise.
            if (!ru.ok.android.sdk.a.k().n(getActivity())) screen = new LoginFragment();
            else screen = new TopFragment();
            showScreen((Fragment) screen, tabContainer.getChildAt(0));
            if (screen instanceof LoginFragment) {
                tabContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                tabContainer.requestFocus();
            }
        } else {
            // A restored screen's tab is found by page type; if none matches, child 0 becomes the
            // current tab.
            focusedTab = findTabView(screen);
            if (focusedTab == null) {
                focusedTab = tabContainer.getChildAt(0);
            }
        }
        // Set again here because a restored fragment did not pass through showScreen and so has no
        // listeners yet.
        if (screen instanceof BrowseContentFragment) {
            ((BrowseContentFragment) screen).setOnShowPanelListener(onShowPanel);
            ((BrowseContentFragment) screen).setOnPanelContentListener(onPanelContent);
        }


    }


    /**
     * Back acts inside the app unless the current tab is login, or the strip is expanded on the
     * top tab; in those cases it may end the activity.
     */
    public void onBackPressed() {
        if (!focusedTab.getTag().equals(Section.login.name()) &&
                (!tabsFocused || !focusedTab.getTag().equals(Section.top.name()))) {
            // With the strip collapsed, back focuses the container, which the container listener
            // turns into an expand.
            if (!tabsFocused) {
                tabContainer.requestFocus();
            } else {
                // With the strip expanded on a tab other than top, back jumps to the top tab,
                // which is at index 0 or at index 1 when login sits first.
                if (tabs.get(0).tag.equals(Section.top.name())) {
                    showScreen(tabs.get(0).screenFactory.get(), tabContainer.getChildAt(0));
                    tabContainer.getChildAt(0).requestFocus();
                } else {
                    showScreen(tabs.get(1).screenFactory.get(), tabContainer.getChildAt(1));
                    tabContainer.getChildAt(1).requestFocus();
                }

                topPanel.setVisibility(View.GONE);
            }
        } else {
            if (screen instanceof LoginFragment) {
                // The login screen may consume back itself; then nothing else happens.
                if (((LoginFragment) screen).closeEnterOkFragment())
                    return;
            }
            // The exit confirmation is shown unless the stored setting is false, and it defaults
            // to enabled; confirming finishes the activity and cancelling restores focus.
            if (SettingsStore.getInstance(getContext()).getBoolean("exit_dialog.enabled", true)) {
                ConfirmFragment confirmFragment = ConfirmFragment.newInstance(getResources().getString(R.string.exit_text), "");
                confirmFragment.setListener(new ConfirmFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                        restoreFocus();
                    }
                });
                GuidedStepFragment.add(getActivity().getFragmentManager(), confirmFragment);
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Returns true, consuming the key, while a tab animation runs or while a BrowseContentFragment
     * cannot leave its content; otherwise returns false so the key is processed normally.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (!animating)
            if (!(screen instanceof BrowseContentFragment) || ((BrowseContentFragment) screen).canLeaveContent()) {
                return false;
            }
        return true;
    }

    /**
     * Always makes sure a my-videos tab exists, then drops a leading login tab. If the login tab
     * was current, the new first tab's screen is shown with the strip collapsed at once and the
     * top panel hidden; otherwise only the tab is removed.
     */
    public void onLoginStateChanged() {
        addMyVideosTab();
        if (tabs.get(0).tag.equals(Section.login.name())) {
            if (focusedTab == tabContainer.getChildAt(0)) {
                removeLoginTab();
                showScreen(tabs.get(0).screenFactory.get(), tabContainer.getChildAt(0));
                hideTabs(true);
                tabsFocused = false;
                topPanel.setVisibility(View.GONE);
            } else {
                removeLoginTab();
                return;
            }
        }
    }

    /**
     * Removes the my-videos tab from both the container and the list at the same index, then
     * restores the login tab at the front.
     */
    public void removeMyVideosTab() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (tabs.get(i).tag.equals(Section.myVideos.name())) {
                tabContainer.removeViewAt(i);
                tabs.remove(i);
                updateTabFocusLinks();
            }
        }
        addLoginTab();
    }

    public void restoreFocus() {
        if (tabsFocused) {
            focusedTab.setFocusableInTouchMode(false);
            focusedTab.setFocusableInTouchMode(true);
            focusedTab.requestFocus();
        } else {
            screen.restoreFocus();
        }
    }

    /**
     * Chains the tabs vertically in container order, for example with three tabs up from child 1
     * reaches child 0 and down reaches child 2; up from the first and down from the last point at
     * the tab itself.
     */
    void updateTabFocusLinks() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            // Left stays on the tab and right goes to the container, whose focus listener can then
            // collapse the strip.
            tab.setNextFocusLeftId(tab.getId());
            tab.setNextFocusRightId(tabContainer.getId());
            if (i > 0) {
                tab.setNextFocusUpId(tabContainer.getChildAt(i - 1).getId());
            } else {
                tab.setNextFocusUpId(tab.getId());
            }
            if (i < tabContainer.getChildCount() - 1) {
                tab.setNextFocusDownId(tabContainer.getChildAt(i + 1).getId());
            } else {
                tab.setNextFocusDownId(tab.getId());
            }

            ((ViewGroup.MarginLayoutParams) tab.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.tab_item_show_top_margin);
        }
    }

    /**
     * One entry of the tab list: icon and label for the view, a supplier that creates a new screen
     * on each selection, whether the tab takes part in the strip animation, and the section name
     * used as the view tag and for matching screens.
     */
    protected class TabItem {
        String label, tag;
        int iconRes;
        boolean animateOnShow;
        FragmentSupplier<Fragment> screenFactory;

        public TabItem(int iconRes, String label, FragmentSupplier<Fragment> screenFactory, boolean animateOnShow, String tag) {
            this.iconRes = iconRes;
            this.label = label;
            this.screenFactory = screenFactory;
            this.animateOnShow = animateOnShow;
            this.tag = tag;
        }
    }
}
