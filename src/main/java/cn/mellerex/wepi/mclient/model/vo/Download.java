/*
 * Records one download's address and its current state, where state holds one of the STATE codes 0
 * to 6.
 */
package cn.mellerex.wepi.mclient.model.vo;

public class Download {
	public int state;
	public String downUrl;
	
	/**
	 * These are plain int constants, so state accepts any int and nothing here checks it against
	 * this set.
	 */
	public static final class STATE {
		/** 等待下载 */
		public static final int DOWN_WAIT = 0;
		/** 下载成功 */
		public static final int DOWN_SUCCESS = 1;
		/** 下载超时 */
		public static final int DOWN_TIMEOUT = 2;
		/** 下载读写异常 */
		public static final int DOWN_IOERROR = 3;
		/** 下载无数据 */
		public static final int DOWN_NO_DATA = 4;
		/** 下载异常 */
		public static final int DOWN_ERROR = 5;
		/** 再次下载 */
		public static final int DOWN_AGAIN = 6;
	}

}
