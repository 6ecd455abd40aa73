// Stand-in for xUtils 2's @OnClick: marks a method (View) that ViewUtils.inject sets as click handler of the listed views.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    /** 被点击控件的 id */
    int[] value();
}
