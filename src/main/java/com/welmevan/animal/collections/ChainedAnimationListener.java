/*
 * Chains animations on the start screen. When the watched animation starts, four other views begin
 * their own animations, and when it ends a fifth view begins its animation. The activity reference
 * is stored but no callback here uses it.
 */
package com.welmevan.animal.collections;

import android.view.animation.Animation;
import android.widget.ImageView;

class ChainedAnimationListener implements Animation.AnimationListener {
    final StartActivity activity;
    final  ImageView firstView;
    final Animation firstAnimation;
    final  ImageView secondView;
    final Animation secondAnimation;
    final  ImageView thirdView;
    final Animation thirdAnimation;
    final  ImageView fourthView;
    final Animation fourthAnimation;
    final  ImageView lastView;
    final Animation lastAnimation;

    ChainedAnimationListener(StartActivity activity, ImageView firstView, Animation firstAnimation,
                             ImageView secondView, Animation secondAnimation,
                             ImageView thirdView, Animation thirdAnimation,
                             ImageView fourthView, Animation fourthAnimation,
                             ImageView lastView, Animation lastAnimation) {
        this.activity = activity;
        this.firstView = firstView;
        this.firstAnimation = firstAnimation;
        this.secondView = secondView;
        this.secondAnimation = secondAnimation;
        this.thirdView = thirdView;
        this.thirdAnimation = thirdAnimation;
        this.fourthView = fourthView;
        this.fourthAnimation = fourthAnimation;
        this.lastView = lastView;
        this.lastAnimation = lastAnimation;
    }

    /**
     * All four animations begin at the same moment as the watched one, so any stagger between them
     * has to come from the animations themselves.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        firstView.startAnimation(firstAnimation);
        secondView.startAnimation(secondAnimation);
        thirdView.startAnimation(thirdAnimation);
        fourthView.startAnimation(fourthAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The last view waits only for the watched animation to end, not for the four started
        // alongside it, so longer ones may still be running when it begins.
        lastView.startAnimation(lastAnimation);
    }

    /**
     * Repeats trigger nothing, so a repeating watched animation fires the chain once at its first
     * start and once at its final end.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
