// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a logger.
package kd.bos.logging;

/**
 * A logger. Messages take "{}" placeholders; a trailing Throwable argument is logged with its
 * stack trace.
 */
public interface Log {

    void debug(String message);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable t);

    void error(Throwable t);
}
