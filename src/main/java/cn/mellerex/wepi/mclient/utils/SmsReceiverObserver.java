/*
 * Watches the system SMS store and passes the sender and body of the newest inbox message to
 * registered listeners. init builds the single instance, which registers a content observer on the
 * SMS URI and its descendants. Each change there runs a query for the highest-id inbox row and
 * sends its address and body through onReceive to every attached listener, in attach order.
 * getInstance returns null until init has run.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.Telephony.Sms;

import java.util.ArrayList;
import java.util.Iterator;

public class SmsReceiverObserver {
	/**
	 * 收件箱短信
	 */
	static final String[] SMS_PROJECTION = new String[] { Sms._ID,
			Sms.THREAD_ID, Sms.ADDRESS, Sms.BODY, Sms.DATE, Sms.READ,
			Sms.TYPE, Sms.STATUS, Sms.LOCKED, Sms.ERROR_CODE };
	static final int COLUMN_ID = 0;
	static final int COLUMN_THREAD_ID = 1;
	static final int COLUMN_SMS_ADDRESS = 2;
	static final int COLUMN_SMS_BODY = 3;
	static final int COLUMN_SMS_DATE = 4;
	static final int COLUMN_SMS_READ = 5;
	static final int COLUMN_SMS_TYPE = 6;
	static final int COLUMN_SMS_STATUS = 7;
	static final int COLUMN_SMS_LOCKED = 8;
	static final int COLUMN_SMS_ERROR_CODE = 9;
	static final int DATE = 1; // msg 时间

	// 监听短信接收
	private ContentObserver mContentObserver;
	private final ArrayList<OnSmsReceiverListener> mObservers;
	/**
	 * Non-null only while onReceive is dispatching; detach checks it to decide how to remove.
	 */
	private Iterator<OnSmsReceiverListener> mIterator;
	private final Context mContext;
	private static SmsReceiverObserver sInstance;
	
	/**
	 * Each call builds a new instance that registers another content observer, and the previous
	 * observer stays registered.
	 */
	public static void init(Context context) {
		sInstance = new SmsReceiverObserver(context);
	}
	
	public static SmsReceiverObserver getInstance() {
		return sInstance;
	}

	private SmsReceiverObserver(Context context) {
		mContext = context;
		mObservers = new ArrayList<SmsReceiverObserver.OnSmsReceiverListener>();
		
		// It is built with no Handler, so onChange and every listener call run on the thread that
		// delivers the notification, not the main thread.
		mContentObserver = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				dumpSmsTable(mContext);
			}

		};

		mContext.getContentResolver().registerContentObserver(Sms.CONTENT_URI,
				true, mContentObserver);
	}

	public interface OnSmsReceiverListener {

		/**
		 * 短信接收
		 * @param address
		 * @param body
		 */
		public void onReceive(String address, String body);
	}

	public void attach(OnSmsReceiverListener observer) {
		mObservers.add(observer);
	}

	/**
	 * During dispatch this removes the listener most recently notified through the live iterator,
	 * so a listener can detach itself inside its own callback without a
	 * ConcurrentModificationException.
	 */
	public void detach(OnSmsReceiverListener observer) {
		if (mIterator != null) {
			mIterator.remove();
		} else {
			mObservers.remove(observer);
		}
	}

	public void onReceive(String address, String body) {
		mIterator = mObservers.iterator();
		try {
			while (mIterator.hasNext()) {
				mIterator.next().onReceive(address, body);
			}
		} finally {
			// Cleared even if a listener throws, so later detach calls go back to plain list
			// removal.
			mIterator = null;
		}
	}

	/**
	 * Dump sms table
	 * 
	 * @param context
	 */
	public void dumpSmsTable(Context context) {
		// Sorting by _id descending with LIMIT 1 gives at most the newest inbox row, so any change
		// under the SMS URI reports that latest message again.
		final Cursor c = context.getContentResolver().query(Sms.CONTENT_URI,
				SMS_PROJECTION, "type=?",
				new String[] { String.valueOf(Sms.MESSAGE_TYPE_INBOX) },
				"_id DESC LIMIT 1");
		try {
			if (c.moveToFirst()) {
				do {
					final String body = c.getString(COLUMN_SMS_BODY); // 短信内容
					onReceive(c.getString(COLUMN_SMS_ADDRESS), body);
				} while (c.moveToNext());
				c.close();
			}
		} finally {
			c.close();
		}
	}

}
