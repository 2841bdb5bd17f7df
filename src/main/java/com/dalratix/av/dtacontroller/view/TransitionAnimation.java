/*
 * Builds view animations for screen changes and holds the activity, as a SlideCallback, that hears
 * when a slide ends. startPulse gives two views endlessly reversing alpha pulses, each posted to
 * its view's root so it starts when that message is handled. slideOut fades and raises two views
 * together, and each view's listener reports to the callback once, with 0 or 1, then detaches.
 */
package com.dalratix.av.dtacontroller.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class TransitionAnimation extends Animation {
    SlideCallback callback;

    public TransitionAnimation(Context context, Activity activity) {
        super(context, null);
        // The activity must implement SlideCallback, or this cast throws ClassCastException.
        this.callback = (SlideCallback) activity;
    }

    /**
     * Both pulses loop forever, reversing each cycle over 500 ms. The opaque
     * view swings between 1.0 and 0.3 alpha, and the transparent one between 0 and 0.3.
     */
    public static void startPulse(View opaqueView, View transparentView) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 0.3f);
        alphaAnimation2.setDuration(500);
        alphaAnimation2.setRepeatCount(Animation.INFINITE);
        alphaAnimation2.setRepeatMode(Animation.REVERSE);
        alphaAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        AnimationSet animationSet2 = new AnimationSet(false);
        animationSet2.addAnimation(alphaAnimation2);
        // Posting defers the start until the root view's message queue runs it, instead of
        // starting inside this call.
        opaqueView.getRootView().post(new OpaquePulseStarter(opaqueView, animationSet));
        transparentView.getRootView().post(new TransparentPulseStarter(transparentView, animationSet2));
    }

    public void slideOut(View outView, View inView, View contentView) {
        // Raises the views by half the content view's height over 300 ms, so an 800 px content
        // view lifts them 400 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-(contentView.getHeight() / 2)));
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setDuration(300);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillEnabled(true);
        // Filling after leaves each view faded out and shifted until its animation is cleared.
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(false);
        AnimationSet animationSet2 = new AnimationSet(false);
        // Both sets share the same child animations, so the outgoing and incoming views move and
        // fade identically.
        animationSet2.addAnimation(alphaAnimation);
        animationSet2.addAnimation(translateAnimation);
        animationSet2.setFillEnabled(true);
        animationSet2.setFillAfter(true);
        animationSet2.setFillBefore(false);
        animationSet.setAnimationListener(new HideAnimationListener(this, animationSet));
        animationSet2.setAnimationListener(new ShowAnimationListener(this, animationSet2));
        outView.startAnimation(animationSet);
        inView.startAnimation(animationSet2);
    }
}
