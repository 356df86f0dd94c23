/*
 * Animates the top panel in by scaling its alpha and the content view's top margin by the elapsed
 * fraction, the reverse of the collapse.
 */
package app.animation;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.ui.browse.content.BrowseContentFragment;

/**
 * Fades the top panel in while pushing the content view down by the panel's height.
 */
class ExpandAnimation extends Animation {

    final MainBrowseFragment holder;
    final ViewGroup.MarginLayoutParams layoutParams;
    final BrowseContentFragment target;

    ExpandAnimation(MainBrowseFragment holder,
                    ViewGroup.MarginLayoutParams layoutParams,
                    BrowseContentFragment target) {
        this.holder = holder;
        this.layoutParams = layoutParams;
        this.target = target;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Time 0 gives a transparent panel. Time 1 gives a fully opaque one.
        holder.topPanel.setAlpha(interpolatedTime);
        // The height is read every frame. At 0.5, a height of 120 gives a margin of 60.
        layoutParams.topMargin = (int) (holder.topPanel.getHeight()
                * interpolatedTime);
        // Reassigning the mutated params each frame makes the content view re-lay out at the new
        // offset.
        target.getContentView().setLayoutParams(layoutParams);
    }

}
