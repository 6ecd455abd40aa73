package cn.mellerex.wepi.mclient.controller.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面字段注入：BaseActivity 在 setContentView 之后把 id 对应的 View 赋给该字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /** 布局中 View 的 id */
    int id();
}
