/*
 * Names the available entry effects. getAnimator builds a new BaseEffects on every call, and for
 * Fadein it animates the view's alpha from 0 to 1 over that effect's duration.
 */
package com.welrinia.common.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public enum Effectstype {
    Fadein;

    public BaseEffects getAnimator() {
        return new BaseEffects() {
            @Override
            protected void setupAnimation(AnimatorSet animatorSet, View view) {
                animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1));
            }
        };
    }
}
