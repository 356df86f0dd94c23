/*
 * Animates the top panel out by scaling its alpha and the content view's top margin by the
 * remaining fraction of the animation, frame by frame.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.ui.browse.content.BrowseContentFragment;

/**
 * Fades the top panel out while moving the content view back up.
 */
class CollapseAnimation extends Animation {

    final MainBrowseFragment holder;
    final ViewGroup.MarginLayoutParams layoutParams;
    final BrowseContentFragment target;

    CollapseAnimation(MainBrowseFragment holder,
                      ViewGroup.MarginLayoutParams layoutParams,
                      BrowseContentFragment target) {
        this.holder = holder;
        this.layoutParams = layoutParams;
        this.target = target;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View panel = holder.topPanel;
        // Time 0 gives full opacity and full margin. Time 1 gives a transparent panel and no
        // margin.
        float remaining = 1.0f - interpolatedTime;
        panel.setAlpha(remaining);
        // With a panel height of 120 at time 0.25, the margin is 0.75 * 120 = 90. The int cast
        // truncates fractions.
        layoutParams.topMargin = (int) (holder.topPanel.getHeight()
                * remaining);
        // The params object is mutated in place, so it is reassigned each frame to apply the new
        // margin.
        target.getContentView().setLayoutParams(layoutParams);
    }

}
