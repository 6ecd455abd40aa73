/*
 * Provides static logging helpers that write tagged messages to logcat when Config.DEBUG is set.
 * The error methods can also append entries to a daily crash file when Config.WRITE_LOG_FILE is
 * set. Both error overloads feed saveCrashInfo2File, which uses getExceptionStack to turn a
 * Throwable into text with device details, its frames and the cause's printed trace. Without a
 * Throwable, the file gets the caller's simple class name and the message instead.
 */
package cn.mellerex.wepi.mclient.utils;

import android.os.Build;
import android.util.Log;

import cn.mellerex.wepi.mclient.constant.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

/**
 * 日志打印/记录工具类
 */
public class MyLog {

	/**
	 * info级别
	 * @param clazz：调用Log方法所在的类
	 * @param info
	 */
	public final static void info(final Class<?> clazz, final String info) {
		if (Config.DEBUG){
			Log.i(Config.WEPI, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + info);
		}
	}

	/**
	 * warn级别
	 * @param clazz：调用Log方法所在的类
	 * @param info
	 */
	public final static void warn(final Class<?> clazz, final String info) {
		if (Config.DEBUG){
			Log.w(Config.WEPI, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + info);
		}
	}

	/**
	 * error级别（错误,异常）
	 * @param clazz：调用Log方法所在的类
	 * @param error
	 * @param t
	 */
	public final static void error(final Class<?> clazz, final String error, Throwable t) {
		if (Config.DEBUG){
			// Only error lines carry a timestamp prefix. The logcat switch and the file switch are
			// independent, so the file can be written even when logcat output is off.
			Log.e(Config.WEPI, DateUtils.getCurrentDateTimeYmdHms() + ">>>>>>>>>>>" + clazz.getSimpleName() + " " +  error, t);
		}
		if (Config.WRITE_LOG_FILE) {
	    	saveCrashInfo2File(t, error, clazz);
		}
	}

	/**
	 * error级别（错误信息）
	 * @param clazz：调用Log方法所在的类
	 * @param error
	 */
	public final static void error(final Class<?> clazz, final String error) {
		if (Config.DEBUG){
			Log.e(Config.WEPI, DateUtils.getCurrentDateTimeYmdHms() + ">>>>>>>>>>>" + clazz.getSimpleName() + " " +  error);
		}
		if (Config.WRITE_LOG_FILE) {
	    	saveCrashInfo2File(null, error, clazz);
		}
	}

	/**
	 * debug级别
	 * @param clazz：调用Log方法所在的类
	 * @param info
	 */
	public final static void debug(final Class<?> clazz, final String info) {
		if (Config.DEBUG){
			Log.d(Config.WEPI, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + info);
		}
	}

	/**
	 * 获得当前日期和时间
	 */	
	public final static String getCurrentTimeString() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1, so January prints as 1. Fields are not
		// zero-padded, so 5 minutes past the hour prints as 5, not 05, and milliseconds follow a
		// further colon.
		String timeDate = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1)
				+ "-" + now.get(Calendar.DATE) + " "
				+ now.get(Calendar.HOUR_OF_DAY) + ":"
				+ now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND)
				+ ":" + now.get(Calendar.MILLISECOND);

		return timeDate;
	}
	/**
	 * 保存错误信息 到文件中
	 * @param ex
		 */

	private static void saveCrashInfo2File(Throwable ex, String errorMsg, Class<?> cls){
		try{
			StringBuffer sb = new StringBuffer();
			if(ex != null){
				// With a Throwable only its stack text is stored. errorMsg and the class name
				// reach the file only when no Throwable is given.
				sb.append(getExceptionStack(ex));
			}else{
				sb.append(cls.getSimpleName() + ">>");
				sb.append(errorMsg);
			}
		    // The separator line closes each entry so that consecutive entries in the same file
		    // stay apart.
		    sb.append("\r\n=====================================================================================\r\n");

			// log文件名
			String fileName = "crash-" + DateUtils.getCurrentDateYmd() + ".log";
			// 如果SD卡存在的话就把文件存在SD卡

			if (AndroidDeviceUtils.isSDCardAvaiable()) {
                    String path = Config.LOG_DIR;
                    if (path == null && ex != null)
                    		ex.printStackTrace();
                    File dir = new File(path);
                    if (!dir.exists())
                        dir.mkdirs();
                    // The file is opened in append mode, so all errors of one day accumulate in a
                    // single crash-<day>.log. The name is joined directly onto LOG_DIR, which
                    // therefore needs a trailing separator. Nothing is written when no SD card is
                    // reported.
                    FileOutputStream fos = new FileOutputStream(path + fileName, true);
                    fos.write(sb.toString().getBytes());
                    fos.close();
			}
		}catch(Exception e){
			// Any failure while writing is only printed, so error logging never throws to its
			// caller.
			e.printStackTrace();
		}
	}
	
	/**获取异常的栈轨迹信息
	 * @param e
	 * @return
	 */
	public static String getExceptionStack(Throwable e) {
		StackTraceElement[] stackTraceElements = e.getStackTrace();
		StringBuffer result = new StringBuffer();
		result.append("Product Model: " + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + "   [" + DateUtils.getCurrentDateTimeYmdHms() + "]\n\n");
		result.append(e.toString() + "\n");
		// Frames are emitted from the last element to the first: the outermost caller comes first
		// and the throwing frame last, the reverse of printStackTrace order.
		for (int i = stackTraceElements.length - 1; i >= 0; i--) {
			result.append("at [" 
					+ stackTraceElements[i].getClassName() + "," 
					+ stackTraceElements[i].getFileName()+ "," 
					+ stackTraceElements[i].getMethodName()+ "," 
					+ stackTraceElements[i].getLineNumber() + "]\r\n");
		}
		
        // 取异常的直接原因
        Throwable cause = e;
        // After this loop, cause is the direct cause of e, or e itself when it has none. Its fully
        // printed trace is appended after the frame list.
        int index = 0;
		while (e.getCause() != null && index < 20) {
        	index++;
            cause = e.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = null;    
        try {
            pw = new PrintWriter(sw);
            cause.printStackTrace(pw);
        } catch (Exception e1) {
        }finally{
        	if(pw != null){
        		pw.flush();
        		pw.close();
        	}
        	try {
				// This is appended in finally, so the Caused by section is present even if
				// printing the trace failed, in which case it may be empty.
				result.append("Caused by ").append(sw.toString());
        		sw.close();
			} catch (IOException e1) {
			}
        }
        
        return result.toString();
	}
}
