// Stand-in for xUtils 2's ViewUtils: injects @ViewInject fields and wires @OnClick methods of an Activity by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /**
     * 在 setContentView 之后调用：按注解注入控件、绑定点击方法。
     * 每个字段单独处理，一个字段出错（类型不符、找不到控件）不影响其他字段。
     */
    public static void inject(Activity activity) {
        // Only @ViewInject fields and @OnClick methods are handled here, whereas xUtils 2's
        // ViewUtils also reads @ContentView to call setContentView and handles resource injection
        // and its other event annotations.
        for (Class<?> cls = activity.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi == null) {
                    continue;
                }
                try {
                    View view = activity.findViewById(vi.value());
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(activity, view);
                    }
                } catch (Throwable e) {
                    Log.w(TAG, "inject field " + field.getName() + " failed: " + e);
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick oc = method.getAnnotation(OnClick.class);
                if (oc == null) {
                    continue;
                }
                method.setAccessible(true);
                final Object target = activity;
                for (int id : oc.value()) {
                    View view = activity.findViewById(id);
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(target, v);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException) {
                                    throw (RuntimeException) cause;
                                }
                                if (cause instanceof Error) {
                                    throw (Error) cause;
                                }
                                throw new RuntimeException(cause);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
