/*
 * Immutable wallet list row: the constructor fixes icon, title and target address and only getters
 * follow, so changing an entry means building a new object.
 */
package cn.mellerex.wepi.mclient.model.db;

/**
 * 钱包列表项
 */
public class WalletEntity {
	/** 图标资源ID */
	private int imgId;
	private String title;
	/** 点击后打开的地址 */
	private String URL;

	public WalletEntity(int imgId, String title, String URL) {
		this.imgId = imgId;
		this.title = title;
		this.URL = URL;
	}

	public int getImgId() {
		return imgId;
	}

	public String getTitle() {
		return title;
	}

	public String getURL() {
		return URL;
	}
}
