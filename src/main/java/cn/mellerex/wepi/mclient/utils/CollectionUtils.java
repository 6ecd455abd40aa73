/*
 * Static helpers that each build a new ArrayList from collections. They map every element, keep
 * the elements of one collection that are or are not in another, and extract values along with
 * each element's position while dropping null results. A null source collection gives an empty
 * list instead of an exception.
 */
package cn.mellerex.wepi.mclient.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 集合工具类，元素按equals比较
 */
public class CollectionUtils {

    /**
     * 元素转换
     */
    public interface Transform<S, D> {
        D doTransform(S src);
    }

    /**
     * 元素提取，返回null的元素不放入结果
     */
    public interface ElementExtractor<E, R> {
        R extract(E el, int index, int size);
    }

    public static <S, D> List<D> transform(Collection<S> src, Transform<S, D> transform) {
        List<D> result = new ArrayList<D>();
        if (src != null) {
            for (S item : src) {
                result.add(transform.doTransform(item));
            }
        }
        return result;
    }

    /**
     * 交集：a中也在b中的元素
     */
    public static <T> Collection<T> intersect(Collection<T> a, Collection<T> b) {
        List<T> result = new ArrayList<T>();
        if (a != null && b != null) {
            for (T item : a) {
                // Membership goes through b.contains, so its cost depends on b's type. Duplicates
                // in a are kept: a=[1,1,2] and b=[1] give [1,1].
                if (b.contains(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * 差集：a中不在b中的元素
     */
    public static <T> Collection<T> subtract(Collection<T> a, Collection<T> b) {
        List<T> result = new ArrayList<T>();
        if (a != null) {
            for (T item : a) {
                // A null b removes nothing, so the result is a copy of a.
                if (b == null || !b.contains(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <E, R> List<R> lists(Collection<E> src, ElementExtractor<E, R> extractor) {
        List<R> result = new ArrayList<R>();
        if (src != null) {
            int size = src.size();
            int index = 0;
            for (Iterator<E> it = src.iterator(); it.hasNext(); index++) {
                // index counts every element visited, including those whose result is dropped.
                // Indexes therefore match positions in src, not in the result: for src [x, y, z]
                // where y extracts to null, z still gets index 2.
                R r = extractor.extract(it.next(), index, size);
                if (r != null) {
                    result.add(r);
                }
            }
        }
        return result;
    }
}
