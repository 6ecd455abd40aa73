package cn.mellerex.wepi.mclient.platform.service;

/**
 * 心跳服务接口
 */
public interface HeartbeatService
{
	/**
	 * 启动心跳服务
	 * 
	 * @param frequency
	 *            心跳频率
	 */
	void startHeartbeat(long frequency);
	
	/**
	 * 停止心跳服务
	 */
	void stopHeartbeat();
}
