package cn.mellerex.wepi.mclient.si.entity.request;

/**
 * SI 请求实体的基类，子类各自携带 data
 */
public class BaseSIRequest {
}
