package miuix.actionmode;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

import java.lang.ref.Reference;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the UI library's action mode base (the maker's UI library, not served): holds the
 * owner activity's context, the callback, the mode's menu and a reference to the bar view that
 * shows the mode (viewRef, set by that view). Title, subtitle and custom view are kept here unless
 * a subclass hands them to its view.
 */
public abstract class ActionModeWrapper extends ActionMode {
    public final Context context;
    public final ActionMode.Callback callback;
    public final MenuBuilder menu;
    public Reference<View> viewRef;
    public CharSequence title;
    public CharSequence subtitle;
    public View customView;

    public ActionModeWrapper(AppCompatActivity owner, ActionMode.Callback callback) {
        this.context = owner;
        this.callback = callback;
        this.menu = new MenuBuilder(owner);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getResources().getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(context.getResources().getString(resId));
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public void setCustomView(View view) {
        this.customView = view;
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }

    @Override
    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public void finish() {
        callback.onDestroyActionMode(this);
    }
}
