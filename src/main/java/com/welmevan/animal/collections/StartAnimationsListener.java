package com.welmevan.animal.collections;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Fires four animations alongside one driving animation, then one more after it ends. Every view
 * and animation is fixed at construction.
 */
class StartAnimationsListener implements Animation.AnimationListener {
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

    StartAnimationsListener(StartActivity activity, ImageView firstView, Animation firstAnimation,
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

    @Override
    public void onAnimationStart(Animation animation) {
        // These four start inside the start callback, so they run together with the driving
        // animation rather than after it.
        firstView.startAnimation(firstAnimation);
        secondView.startAnimation(secondAnimation);
        thirdView.startAnimation(thirdAnimation);
        fourthView.startAnimation(fourthAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Starts only when the driving animation finishes, so the last view always follows the
        // others.
        lastView.startAnimation(lastAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
