package com.xiaomi.continuity;

import android.app.Application;

/**
 * Common base of ContinuityApplication and LiteContinuityApplication.
 */
public class BaseApplication extends Application {
}
