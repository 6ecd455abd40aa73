/*
 * Turns a level, tag and message into the text that Log writes; IDEAFormatter prefixes the thread
 * name and appends the calling source location found by walking the current stack.
 */
package cn.mellerex.wepi.mclient.utils.logger;

/**
 * 日志格式
 */
public interface LogFormatter {

    public String format(Log.LEVEL level, String tag, String msg);

    /**
     * "[线程名] 消息 (文件名:行号)"：行尾的调用位置可在 IDEA/Android Studio 的日志窗口中点击跳转
     */
    public static class IDEAFormatter implements LogFormatter {

        @Override
        public String format(Log.LEVEL level, String tag, String msg) {
            StackTraceElement caller = findCaller();
            // Adds nothing when no caller frame is found, so the text is then just "[thread]
            // message".
            String location = caller == null ? "" : " (" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
            return "[" + Thread.currentThread().getName() + "] " + msg + location;
        }

        /** 第一个不属于日志包和线程类的调用帧 */
        private static StackTraceElement findCaller() {
            // The trailing dot makes the prefix match only classes in this package and its
            // subpackages.
            String pkg = Log.class.getPackage().getName() + ".";
            // The array begins with the frames of the stack capture itself (Thread.getStackTrace,
            // and VMStack on Android), so those are skipped along with the logger's own frames.
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                String cls = element.getClassName();
                if (!cls.startsWith(pkg) && !cls.equals(Thread.class.getName())
                        && !cls.startsWith("dalvik.system.VMStack")) {
                    return element;
                }
            }
            return null;
        }
    }
}
