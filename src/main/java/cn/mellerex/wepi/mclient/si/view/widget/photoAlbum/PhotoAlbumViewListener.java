/*
 * Callback FGridViewChild invokes after each selection toggle, passing that bean.
 */
package cn.mellerex.wepi.mclient.si.view.widget.photoAlbum;

public interface PhotoAlbumViewListener {
	
	/**
	 * 删除话题界面图片时的回调
	 */
	public void delImage(ImageBean  bean);
}
