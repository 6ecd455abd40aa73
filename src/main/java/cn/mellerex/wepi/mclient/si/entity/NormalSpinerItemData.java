/*
 * Spinner entry holding an arbitrary value, whose display text is that value's toString.
 */
package cn.mellerex.wepi.mclient.si.entity;

public class NormalSpinerItemData extends AbstractSpinerItemData<Object>{

	public NormalSpinerItemData() {
		super();
	}
	public NormalSpinerItemData(String name , Object value) {
		super();
		this.key = name;
		this.value = value;
	}
	@Override
	public String getText() {
		return toString();
	}
	@Override
	public String getKey() {
		return key;
	}
	@Override
	public String toString() {
		// A null value, as left by the no-argument constructor, throws NullPointerException here
		// and in getText.
		return this.value.toString();
	}
}
