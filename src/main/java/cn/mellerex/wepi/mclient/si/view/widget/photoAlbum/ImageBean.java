/*
 * Serializable value for one album entry (image or video). equals and hashCode use only the path,
 * so a bean can be found or removed in lists and sets by path alone, whatever its selection, id,
 * type or size.
 */
package cn.mellerex.wepi.mclient.si.view.widget.photoAlbum;

import java.io.Serializable;

/**
 * 相册中的一个图片或视频；两个对象路径相同即视为同一文件
 */
public class ImageBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form compatible while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String path;
	private boolean ifSelect;
	// "image" / "video"
	private String type = "image";
	private long size;
	// 缩略图路径
	private String thumPath;

	public ImageBean(String path, boolean ifSelect) {
		this.path = path;
		this.ifSelect = ifSelect;
		// The thumbnail defaults to the file path itself; id and size stay 0 and type stays
		// "image".
		this.thumPath = path;
	}

	public ImageBean(long id, String path, boolean ifSelect, String type, long size, String thumPath) {
		this.id = id;
		this.path = path;
		this.ifSelect = ifSelect;
		this.type = type;
		this.size = size;
		this.thumPath = thumPath;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public boolean isIfSelect() {
		return ifSelect;
	}

	public void setIfSelect(boolean ifSelect) {
		this.ifSelect = ifSelect;
	}

	public String getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	public String getThumPath() {
		return thumPath;
	}

	public void setThumPath(String thumPath) {
		this.thumPath = thumPath;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageBean)) {
			return false;
		}
		ImageBean other = (ImageBean) o;
		// Two beans with the same path are equal even if only one is selected; two null paths are
		// also equal.
		return path == null ? other.path == null : path.equals(other.path);
	}

	@Override
	public int hashCode() {
		// Hashing the path, with 0 for null, keeps hashCode consistent with equals.
		return path == null ? 0 : path.hashCode();
	}
}
