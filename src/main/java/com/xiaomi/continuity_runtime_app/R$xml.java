package com.xiaomi.continuity_runtime_app;

/**
 * XML resource IDs assigned by the resource build. Refer to them by name.
 */
public final class R$xml {
	public static final int log_paths = 0x7f150003;
	private R$xml() {}
}
