/*
 * Fetches the content at a URL and returns it as bytes.
 */
package cn.mellerex.wepi.mclient.utils.bitmap.download;

/**
 * 下载接口
 */
public interface Downloader {
	 byte[] download(String url);
}
