/*
 * Runs a deferred task chosen by kind: kind 0 hands a string to IMiWearCoreImpl.handleString, and
 * any other kind styles an AppCompatImageView as a home-as-up icon. That branch resolves the
 * drawable from the homeAsUpIndicator attribute of the given Context's theme, sets it on the view,
 * and configures Folme hover feedback.
 */
package com.xiaomi.wearable.core.server;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;

import theme.AttributeResolver;

public final class HoverIconRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public HoverIconRunnable(Object owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                IMiWearCoreImpl.handleString((IMiWearCoreImpl) this.owner, (String) this.argument);
                return;
            default:
                Object target = this.owner;
                Object context = this.argument;
                Drawable drawable = AttributeResolver.resolveDrawable((Context) context, android.R.attr.homeAsUpIndicator);
                AppCompatImageView appCompatImageView = (AppCompatImageView) target;
                appCompatImageView.setImageDrawable(drawable);
                // The feedback radius is set first; the floated-wrapped effect then follows hover
                // over the view's parent, which must be a View for the cast to succeed.
                Folme.useAt(appCompatImageView).hover().setFeedbackRadius(60.0f);
                Folme.useAt(appCompatImageView).hover().setEffect(IHoverStyle.HoverEffect.FLOATED_WRAPPED).handleHoverOf((View) appCompatImageView.getParent());
                return;
        }
    }
}
