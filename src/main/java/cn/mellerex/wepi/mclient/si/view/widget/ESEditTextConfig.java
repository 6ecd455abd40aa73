package cn.mellerex.wepi.mclient.si.view.widget;

public class ESEditTextConfig {

	public String title = "";
	public String name = "";
	public boolean readOnly = false;//当前组件是否为只读	
	public int maxSize = -1;	//当前组件输入支持的最大长度，为-1表示无长度限制
	public int minSize = -1;//当前组件输入支持的最小长度,为-1表示无长度限制
	/**
	 * 1 means a single line with a delete button; more than 1 fixes the line count; 0 is the
	 * multi-line layout without limits.
	 */
	public int showRow = 0;	//表示的行数
	//此组件对应的输入法
	//1 ：表示文本输入
	//2 ：表示数字输入(不带小数点)
	//3 ：表示数字输入(带小数点)
	//4 ：此组件为手机号，单独处理
	public int inputMethod = 0;
	public String tips = ""; //控件默认名称提示
	public boolean border = false; //是否显示边框 
	/**
	 * Kept as strings and not parsed here.
	 */
	public String maxValue = null;
	public String minValue = null;
	public int scale = -1; //允许输入的小数位数<1，默认不限制小数位数
	public boolean historicalValue = false;//存在历史值情况
}
