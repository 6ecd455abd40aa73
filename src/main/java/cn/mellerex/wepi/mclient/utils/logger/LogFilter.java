/*
 * Decides per message whether Log outputs it; LevelFilter is the one implementation here, and it
 * drops messages below a set level.
 */
package cn.mellerex.wepi.mclient.utils.logger;

/**
 * 日志过滤器
 */
public interface LogFilter {

    /**
     * @return true 时该条日志被输出
     */
    public boolean accept(Log.LEVEL level, String tag, String msg);

    /**
     * 只输出不低于指定级别的日志
     */
    public static class LevelFilter implements LogFilter {
        private final Log.LEVEL minLevel;

        public LevelFilter(Log.LEVEL minLevel) {
            this.minLevel = minLevel;
        }

        @Override
        public boolean accept(Log.LEVEL level, String tag, String msg) {
            // compareTo follows the enum's declaration order, so LevelFilter(WARN) passes WARN and
            // ERROR and drops VERBOSE, DEBUG and INFO.
            return level.compareTo(minLevel) >= 0;
        }
    }
}
