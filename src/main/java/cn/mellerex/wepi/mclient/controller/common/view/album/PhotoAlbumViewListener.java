package cn.mellerex.wepi.mclient.controller.common.view.album;

/**
 * 相册格子的选择状态变化时回调界面
 */
public interface PhotoAlbumViewListener {

    /**
     * 选择或取消选择图片（bean.isIfSelect() 为变化后的状态）
     */
    public void delImage(ImageBean bean);
}
