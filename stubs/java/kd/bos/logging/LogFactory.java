// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): creates loggers over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates loggers writing through java.util.logging.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new JulLog(Logger.getLogger(type.getName()));
    }

    /** A Log over a java.util.logging Logger. */
    private record JulLog(Logger logger) implements Log {

        @Override
        public void debug(String message) {
            logger.fine(message);
        }

        @Override
        public void info(String message, Object... args) {
            log(Level.INFO, message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            log(Level.WARNING, message, args);
        }

        @Override
        public void error(String message, Object... args) {
            log(Level.SEVERE, message, args);
        }

        @Override
        public void error(String message, Throwable t) {
            logger.log(Level.SEVERE, message, t);
        }

        @Override
        public void error(Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(t), t);
        }

        private void log(Level level, String message, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable thrown = null;
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int used = 0;
            int n = args == null ? 0 : args.length;
            if (n > 0 && args[n - 1] instanceof Throwable t) {
                thrown = t;
                n--;
            }
            String text = String.valueOf(message);
            for (int at = text.indexOf("{}"); at >= 0 && used < n; at = text.indexOf("{}", from)) {
                sb.append(text, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            logger.log(level, sb.toString(), thrown);
        }
    }
}
