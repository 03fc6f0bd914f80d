/*
 * Declares two callbacks, each receiving a list of integers, for apps being disabled or enabled.
 */
package app.state;

import java.util.List;

public interface AppStateListener {

    void onAppDisabled(List<Integer> list);

    void onAppEnabled(List<Integer> list);
}
