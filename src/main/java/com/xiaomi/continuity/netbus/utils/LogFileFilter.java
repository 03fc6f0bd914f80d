/*
 * FileFilter that hands each file to FileLogger.isLogFile, so directory listings keep only log
 * files.
 */
package com.xiaomi.continuity.netbus.utils;

import java.io.File;
import java.io.FileFilter;

public final class LogFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return FileLogger.isLogFile(file);
    }
}
