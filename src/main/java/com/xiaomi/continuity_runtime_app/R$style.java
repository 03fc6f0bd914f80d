package com.xiaomi.continuity_runtime_app;

/**
 * Style resource IDs assigned by the resource build. Refer to them by name.
 */
public final class R$style {
	public static final int AppTheme = 0x7f13001c;
	private R$style() {}
}
