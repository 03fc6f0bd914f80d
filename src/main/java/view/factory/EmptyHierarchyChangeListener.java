/*
 * Hierarchy listener whose callbacks do nothing; subclasses may override onChildViewAdded, but
 * onChildViewRemoved is final.
 */
package view.factory;

import android.view.View;
import android.view.ViewGroup;

public class EmptyHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
    }

}
