/*
 * Holds one shared instance that exposes a no-op SLF4J logger factory, along with that factory's
 * class name and a fixed version string as constants.
 */
package logging;

public final class LoggerHolder {
    public static final LoggerHolder INSTANCE = new LoggerHolder();

    public static final String VERSION = "1.6.99";
    public static final String CLASS_NAME = org.slf4j.helpers.NOPLoggerFactory.class.getName();
    public final org.slf4j.helpers.NOPLoggerFactory helper = new org.slf4j.helpers.NOPLoggerFactory();
}
