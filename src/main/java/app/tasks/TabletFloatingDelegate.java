package app.tasks;

import android.content.Context;
import android.content.res.Configuration;

import jd.ScreenInfo;
import jd.ScreenUtils;
import miuix.appcompat.R;
import miuix.appcompat.app.floatingactivity.FloatingActivitySwitcher;
import miuix.appcompat.app.AppCompatActivity;

public final class TabletFloatingDelegate extends BaseFloatingDelegate {
    public TabletFloatingDelegate(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public boolean isWideLayout() {
        Context context = this.activity;
        ScreenInfo screenInfo = ScreenUtils.getScreenInfo(context, null);
        Configuration configuration = context.getResources().getConfiguration();
        // densityConfig is built once from the first configuration seen here and reused
        // afterwards.
        if (ScreenUtils.densityConfig == null) {
            ScreenUtils.densityConfig = new miuix.view.DensityConfig(configuration);
        }
        // Scales the smallest width by the ratio of the default density to the current one
        float scale = ScreenUtils.densityConfig.defaultDensityDpi * 1.0f / configuration.densityDpi;
        // The cast truncates. For example, 480 dp at a scale of 1.25 gives 600 and passes the
        // threshold.
        int smallestScreenWidthDp = (int) (configuration.smallestScreenWidthDp * scale);
        // Wide needs at least 600 scaled dp, and either bit 8192 clear in the screen flags or
        // flags exactly 8195.
        return smallestScreenWidthDp >= 600 && ((screenInfo.flags & 8192) == 0 || screenInfo.flags == 8195);
    }

    @Override
    public void applyExitAnimation() {
        // The exit transition is overridden only if FloatingActivitySwitcher.a is false, the window
        // is not floating and FloatingActivitySwitcher.getActivityIndex returns an index of zero or
        // more.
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
