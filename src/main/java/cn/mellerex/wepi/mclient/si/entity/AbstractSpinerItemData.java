/*
 * Base type for spinner entries that pair a string key with a value of any type.
 */
package cn.mellerex.wepi.mclient.si.entity;

public abstract class AbstractSpinerItemData<T> {
	public String key;
	public T value;

	public abstract String getText();

	public abstract String getKey();
}
