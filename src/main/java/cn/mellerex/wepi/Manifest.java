/*
 * Holds a permission name as a string constant for code that references it.
 */
package cn.mellerex.wepi;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
