/*
 * Base for view entry animations. start lets the subclass add animators to this instance's set,
 * then applies mDuration (700 ms unless setDuration was called first) and starts the set.
 */
package com.welrinia.common.effects;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * 对话框进入动画
 */
public abstract class BaseEffects {
    private long mDuration = 700;
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(AnimatorSet animatorSet, View view);

    public BaseEffects setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public void start(View view) {
        setupAnimation(mAnimatorSet, view);
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.start();
    }
}
