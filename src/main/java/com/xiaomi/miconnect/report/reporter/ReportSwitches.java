package com.xiaomi.miconnect.report.reporter;

/**
 * globalBuild: true on the global build, set once at start. uepOpen follows the user experience
 * program setting (PropertyObserver) and gates every usage reporter's track.
 */
public final class ReportSwitches {
    public static boolean globalBuild;
    public static volatile boolean uepOpen;
}
