/*
 * Loads composite avatar bitmaps on a background worker and caches them in memory or on disk.
 * loadImage returns a cached bitmap at once; otherwise it queues the request and returns null. A
 * single QueueRunner drains the queue. For each request it fetches or downloads up to nine part
 * images and merges them using a layout read from the request's Properties. It then caches the
 * result under the full request key and hands it to the listener through a Handler. The queue and
 * the worker thread are shared between callers and the worker, and access to them is guarded by
 * the queue's lock.
 */
package cn.mellerex.wepi.mclient.controller.sms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import cn.mellerex.wepi.mclient.utils.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 加载和缓存合成头像，可指定不同的缓存介质
 */
public class ImageThreadLoader {
	private static final String LOG_TAG = ImageThreadLoader.class.getName();

	/**
	 * Callers check containsKey and then get, because get may still return null for a present key
	 * when a bitmap was reclaimed or a file could not be decoded.
	 */
	protected interface Cache {
		boolean containsKey(String key);

		Bitmap get(String key);

		void put(String key, Bitmap bmp);
	}

	protected static class MemoryCache implements Cache {

		/**
		 * Soft references can be cleared by the garbage collector under memory pressure, so an
		 * entry can stay in the map while its bitmap is gone.
		 */
		private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

		public Bitmap get(String id) {
			return cache.get(id).get();
		}

		public boolean containsKey(String key) {
			return cache.containsKey(key);
		}

		public void put(String id, Bitmap bitmap) {
			cache.put(id, new SoftReference<Bitmap>(bitmap));
		}
	}

	protected static class DiskCache implements Cache {
		private final Context context;

		public DiskCache(Context context) {
			this.context = context;
			cleanCache();
		}

		/**
		 * A null id, a missing file or a read error all yield null, which callers treat as a cache
		 * miss.
		 */
		public Bitmap get(String id) {
			Bitmap bmp = null;

			try {
				if (id == null) {
					return null;
				} else {
					FileInputStream fis = new FileInputStream(new File(
							getCachePath(context), makeCacheFileName(id)));
					bmp = BitmapFactory.decodeStream(fis);
					fis.close();

					return bmp;
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

			return bmp;
		}

		public boolean containsKey(String id) {
			if (id == null) {
				return false;
			} else {
				File cacheFile = new File(getCachePath(context),
						makeCacheFileName(id));
				return cacheFile.exists();
			}
		}

		public void put(String id, Bitmap bmp) {
			try {
				if (id != null) {
					// JPEG is the default; a key ending in "png" in any case is stored as PNG, and
					// Android ignores the quality value of 50 for PNG.
					Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;

					if (id.toLowerCase().endsWith("png"))
						fmt = Bitmap.CompressFormat.PNG;

					FileOutputStream fos = new FileOutputStream(new File(
							getCachePath(context), makeCacheFileName(id)));
					bmp.compress(fmt, 50, fos);
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}

		/**
		 * An MD5 digest is 16 bytes, which Base64 encodes as 24 characters ending in "==". '/' is
		 * replaced by '-' so the result is a single file name. This shape is what cleanCache's
		 * pattern matches.
		 */
		public static String makeCacheFileName(String id) {
			String fileName = null;

			if (id == null) {
				return null;
			} else {
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					digest.update(id.getBytes("iso-8859-1"), 0, id.length());

					fileName = Base64.encodeBytes(digest.digest());
					fileName = fileName.replace('/', '-');
				} catch (NoSuchAlgorithmException e) {
				} catch (UnsupportedEncodingException e) {
				}
			}

			return fileName;
		}

		public static String getCachePath(Context context) {
			File cachePath = new File(context.getCacheDir(),
					ImageThreadLoader.class.getName());

			if (!cachePath.exists()) {
				cachePath.mkdirs();
			}

			return cachePath.getAbsolutePath();
		}

		/**
		 * Deletion runs on its own thread each time a DiskCache is constructed, so construction
		 * does not wait on disk scanning.
		 */
		private void cleanCache() {
			new Thread(new Runnable() {
				public void run() {
					String filesDirPath = context.getFilesDir()
							.getAbsolutePath();
					// 22 arbitrary characters plus "==" is 24 characters in total, the length of a
					// name built by makeCacheFileName.
					String pattern = ".{" + 22 + "}==$";

					// With zero days the cutoff is the current time, so every matching file in the
					// files directory is removed. In the cache directory only files older than
					// seven days are removed.
					removeFiles(filesDirPath, pattern, 0);
					removeFiles(getCachePath(context), pattern, 7);
				}

				private void removeFiles(String filesDirPath, String pattern,
						int expirationInDays) {
					// For seven days this is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still
					// fits in an int.
					long expirationInMillis = new Date().getTime()
							- (expirationInDays * 24 * 60 * 60 * 1000);
					File filesDir = new File(filesDirPath);

					if (filesDir.exists()) {
						String[] fileList = filesDir.list();

						for (String path : fileList) {
							if (path.matches(pattern)) {
								File file = new File(filesDir, path);

								if (file.lastModified() < expirationInMillis) {
									file.delete();
								}
							}
						}
					}
				}
			}).start();
		}
	}

	public static ImageThreadLoader getInMemoryInstance(Context context) {
		return new ImageThreadLoader(new MemoryCache(), context);
	}

	public static ImageThreadLoader getOnDiskInstance(Context context) {
		return new ImageThreadLoader(new DiskCache(context), context);
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the loader,
	 * so listener callbacks run on that thread.
	 */
	private final Handler handler = new Handler();
	private final QueueRunner runner = new QueueRunner();
	private Thread thread;
	private final ArrayList<QueueItem> queue;
	private final Cache cache;
	private final Context context;

	private ImageThreadLoader(Cache cache, Context context) {
		this.thread = new Thread(this.runner);
		this.cache = cache;
		this.context = context;
		this.queue = new ArrayList<QueueItem>();
	}

	protected static final int MAX_COMBINED_BITMAPS = 9; // 合成头像最多使用的头像个数

	/**
	 * @param url
	 *            拼接的URL路径 ,以制表符\t分隔
	 * */
	public Bitmap loadImage(String url,
			ImageLoadedListener listener, Properties mProperties) {
		// 从缓存中获取该头像
		if (cache.containsKey(url)) {
			Bitmap bmp = cache.get(url);
			if (bmp != null) {
				return bmp;
			}
		}
		QueueItem item = new QueueItem();
		item.url = url;
		item.listener = listener;
		item.properties = mProperties;

		synchronized (queue) {
			queue.add(item);
			// A NEW thread is started and a TERMINATED one is replaced. A running worker picks up
			// the new item on its own.
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
			} else if (thread.getState() == Thread.State.TERMINATED) {
				thread = new Thread(runner);
				thread.start();
			}
		}
		return null;
	}

	private class QueueRunner implements Runnable {
		public void run() {
			// Locking the single shared runner means at most one worker drains the queue, even if
			// a replacement thread starts while the old one is still exiting.
			synchronized (this) {
				// The queue is also appended to by loadImage on another thread, so it is only
				// accessed while holding its lock; an exiting worker leaves a fresh thread to start.
				while (true) {
					QueueItem item;
					synchronized (queue) {
						if (queue.isEmpty()) {
							thread = new Thread(runner);
							return;
						}
						item = queue.remove(0);
					}
					if (cache.containsKey(item.url) && cache.get(item.url) != null) {
						getCachedItem(item);
					} else {
						getRemoteItem(item);
					}
				}
			}
		}

		private void getRemoteItem(final QueueItem item) {
			// Parts are tab-separated, and at most MAX_COMBINED_BITMAPS are used. A part whose
			// download returns null is skipped, so fewer bitmaps than parts may be combined.
			String[] array = item.url.split("\t");
			final ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
			Bitmap bmp = null;
			for (int i = 0; i < array.length; i++) {
				if (mBitmaps.size() < MAX_COMBINED_BITMAPS) {
					if (cache.containsKey(array[i]) && cache.get(array[i]) != null) {
						bmp = cache.get(array[i]);
						if (bmp != null) {
							mBitmaps.add(bmp);
						}
					} else {
						bmp = DownloadDrawable.createBitmapFromUrl(array[i]);
						if (null != bmp) {
							cache.put(array[i], bmp);
							mBitmaps.add(bmp);
						}
					}
				}
			}
			if (!mBitmaps.isEmpty()) {
				// The layout is chosen by the number of bitmaps actually obtained. For example,
				// four parts with one failed download look up property "3". If none are obtained,
				// the listener is never called.
				String propertyValue = item.properties.getProperty(String.valueOf(mBitmaps.size()));
				List<BitmapEntity> mEntityList = PropertiesUtil.getBitmapEntitys(propertyValue, mBitmaps.size());
				final Bitmap combined = BitmapUtil.getCombineBitmaps(mEntityList, mBitmaps);
				if (null != combined) {
					// Caching under the whole tab-joined key lets the next loadImage with the same
					// key return synchronously.
					cache.put(item.url, combined);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (item.listener != null) {
								item.listener.imageLoaded(combined);
							}
						}
					});
				}
			}
		}

		/**
		 * The bitmap is read again on the handler thread, and the listener is skipped if the entry
		 * has since become empty.
		 */
		private void getCachedItem(final QueueItem item) {
			handler.post(new Runnable() {
				public void run() {
					if (item.listener != null) {
						Bitmap bitmap = cache.get(item.url);
						if (bitmap != null) {
							item.listener.imageLoaded(bitmap);
						}
					}
				}
			});
		}
	}

	private final class QueueItem { // 图片下载队列
		public String url;
		public ImageLoadedListener listener; // 图片回调
		public Properties properties; // 拼接对象
	}

	public interface ImageLoadedListener {
		void imageLoaded(Bitmap bmp);
	}
}
