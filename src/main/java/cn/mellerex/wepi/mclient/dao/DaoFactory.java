/*
 * Keeps one process-wide registry that maps a DAO class to its instance. initDao registers a DAO,
 * and a second registration for the same class replaces the first. Both methods lock the factory,
 * and getDao casts through the class object, so callers need no unchecked cast.
 */
package cn.mellerex.wepi.mclient.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * 按DAO类型取得InitDatabase中登记的DAO实例
 */
@SuppressWarnings("rawtypes")
public class DaoFactory {

    private static final DaoFactory instance = new DaoFactory();

    private final Map<Class<?>, BaseDao> daoMap = new HashMap<Class<?>, BaseDao>();

    private DaoFactory() {
    }

    public static DaoFactory getInstance() {
        return instance;
    }

    public synchronized <T extends BaseDao> void initDao(Class<T> clazz, T dao) {
        daoMap.put(clazz, dao);
    }

    /**
     * 未登记的类型返回null
     */
    public synchronized <T extends BaseDao> T getDao(Class<T> clazz) {
        return clazz.cast(daoMap.get(clazz));
    }
}
