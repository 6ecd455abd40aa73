package cn.mellerex.wepi.mclient.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务执行器
 * <p>
 * execute(callback, params...) calls onPreExecute on the calling thread, then doInBackground(params)
 * on a pool thread, then onPostExecute(result) on the main thread; an exception thrown by
 * doInBackground goes to onError on the main thread instead.
 */
public class AsyncTask {

    /**
     * 任务回调
     */
    public interface TaskCallback {
        /** 调用 execute 的线程上，后台工作开始前 */
        public void onPreExecute();

        /** 后台线程上执行，参数为 execute 传入的参数 */
        public Object doInBackground(Object... params);

        /** 主线程上，doInBackground 的返回值 */
        public void onPostExecute(Object result);

        /** 主线程上，doInBackground 抛出的异常 */
        public void onError(Exception result);
    }

    /**
     * Shared instance returned by getInstance; all of its tasks run on the executor below.
     */
    private static final AsyncTask instance = new AsyncTask();

    /**
     * Cached pool: a new thread is made whenever none is idle, so tasks never wait behind one
     * another; idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "wepi-async-" + count.incrementAndGet());
            // Daemon threads do not keep the process alive for unfinished tasks.
            t.setDaemon(true);
            return t;
        }
    });

    public static AsyncTask getInstance() {
        return instance;
    }

    /**
     * 执行任务
     *
     * @param callback 任务回调
     * @param params   传给 doInBackground 的参数
     */
    public void execute(final TaskCallback callback, final Object... params) {
        // Built on the main looper so results arrive on the main thread whatever thread calls
        // execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs synchronously before submission; if it throws, the exception reaches the caller and
        // the task is never started.
        callback.onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = callback.doInBackground(params);
                } catch (final Exception e) {
                    MyLog.error(AsyncTask.class, "task error", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                    // Returning here makes sure exactly one of onError and onPostExecute is
                    // posted.
                    return;
                }
                final Object taskResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute(taskResult);
                    }
                });
            }
        });
    }
}
