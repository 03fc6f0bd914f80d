/*
 * Holds three constant tags that share the key "st" and differ only in value: stat_count,
 * stat_ptime and stat_link_rate.
 */
package com.xiaomi.miconnect.report.reporter;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public final class StatTags {
    @NotNull
    public static final Pair<String, String> statCount;
    @NotNull
    public static final Pair<String, String> statLinkRate;
    @NotNull
    public static final Pair<String, String> statPtime;

    static {
        statCount = new Pair<>("st", "stat_count");
        statPtime = new Pair<>("st", "stat_ptime");
        statLinkRate = new Pair<>("st", "stat_link_rate");
    }

}
