/*
 * Phone variant of BaseFloatingDelegate that decides wide layout from screen flags and supplies
 * the full-screen exit transition.
 */
package app.tasks;

import jd.ScreenUtils;
import miuix.appcompat.R;
import miuix.appcompat.app.floatingactivity.FloatingActivitySwitcher;
import miuix.appcompat.app.AppCompatActivity;

public final class PhoneFloatingDelegate extends BaseFloatingDelegate {
    public PhoneFloatingDelegate(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public boolean isWideLayout() {
        int flags = ScreenUtils.getScreenInfo(this.activity, null).flags;
        // Flags of 0 count as wide; with bit 8192 set only exactly 8195 does, otherwise only
        // exactly 4099.
        if (flags == 0) {
            return true;
        }
        if ((flags & 8192) != 0) {
            return flags == 8195;
        }
        return flags == 4099;
    }

    @Override
    public void applyExitAnimation() {
        // Overrides the exit transition only when FloatingActivitySwitcher.a is clear, the window
        // is full-screen and getActivityIndex returns 0 or more.
        if (FloatingActivitySwitcher.a) {
            return;
        }
        if (this.floating) {
            return;
        }
        int index = FloatingActivitySwitcher.getActivityIndex(this.activity);
        if (index < 0) {
            return;
        }
        this.activity.overridePendingTransition(R.anim.miuix_appcompat_floating_window_exit_anim_normal_rom_enter, R.anim.miuix_appcompat_floating_window_exit_anim_normal_rom_exit);
    }
}
