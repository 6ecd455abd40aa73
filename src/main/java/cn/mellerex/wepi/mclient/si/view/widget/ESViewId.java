/*
 * Seven int constants, in which ID_1 to ID_6 equal BASE_ID plus one to six, so ID_3 is 0x1000003.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

/**
 * 解决控件之间的相对位置的
 * id的基数，从 BASE_ID 开始相加
 */
public class ESViewId {

	public static final int BASE_ID = 0x1000000;

	public static final int ID_1 = 0x1000001;
	public static final int ID_2 = 0x1000002;
	public static final int ID_3 = 0x1000003;
	public static final int ID_4 = 0x1000004;
	public static final int ID_5 = 0x1000005;
	public static final int ID_6 = 0x1000006;

}
