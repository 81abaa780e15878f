package kd.opmc.pbs.common.utils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 统一日志工具: writes "where: msg" lines through the platform log.
 */
public final class OpmcLogUtils {
    private static final Log LOGGER = LogFactory.getLog(OpmcLogUtils.class);

    private OpmcLogUtils() {
    }

    /**
     * Logs an info line; where names the calling method, e.g. "Plugin.afterDoOperation".
     */
    public static void info(String where, String msg) {
        LOGGER.info("{}: {}", where, msg);
    }

    /**
     * Logs an error line; where names the calling method.
     */
    public static void error(String where, String msg) {
        LOGGER.error("{}: {}", where, msg);
    }
}
