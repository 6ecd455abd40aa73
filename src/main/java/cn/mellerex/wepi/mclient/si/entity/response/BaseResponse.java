package cn.mellerex.wepi.mclient.si.entity.response;

/**
 * SI 响应实体的基类，子类各自携带 data
 */
public class BaseResponse {
}
