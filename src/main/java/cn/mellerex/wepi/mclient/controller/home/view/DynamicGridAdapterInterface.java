package cn.mellerex.wepi.mclient.controller.home.view;

/**
 * 
 * 类描述：DynamicGridAdapterInterface
 */
public interface DynamicGridAdapterInterface {
	/**
	 * 方法描述：获取列数
	 * 
	 * @return
	 */
	int getColumnCount();

	/**
	 * 方法描述：将拖动的项移动到目标位置
	 * 
	 * @param draggedPos
	 * @param destPos
	 */
	void reorderItems(int draggedPos, int destPos);

}
