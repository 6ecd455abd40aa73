/*
 * Generates Android dimen resource lines for one target screen and prints them as XML to standard
 * output. initView sets the layout and calls changeXxhdpi. That method walks six integer tables in
 * turn: it multiplies each entry by bind, rounds up, prints a comment naming the scaled pixel
 * value, then prints a dimen element whose value is converted back through the static scale. The
 * screen profile is fixed by the scale, resolutionInfo and bind initializers, which all point at
 * the 1920*1080 constants.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

/**
 * 按分辨率换算尺寸并输出dimen资源
 */
public class InputDemo extends BaseActivity {
	static final float HDPIPS = 3.0f;
	final String HDPI = "800*480";
	final float HDPIPX = 0.67f;

	static final float OTHERPS = 1.5f;
	final String OTHER = "960*540";
	final float OTHERPX = 0.75f;

	static final float XXHDPIPS = 1.5f;
	final String XXHDPI = "1920*1080";
	final float XXHDPIPX = 1.5f;

	static final float XHDPIPS = 2.0f;
	final String XHDPI = "1280*720";
	final float XHDPIPX = 1.0f;

	/**
	 * Shared divisor for the static conversions. With the 1.5 chosen here, dip2px(10) gives
	 * (int)(15 + 0.5) = 15 and px2dip(54) gives (int)(36 + 0.5) = 36.
	 */
	static final float scale = XXHDPIPS;
	
	String resolutionInfo = XXHDPI;
	/**
	 * Multiplier applied to every table entry. resolutionInfo only labels the printed comments and
	 * does not change any number.
	 */
	float bind =  XXHDPIPX;

	int[] arryaSp = { 36, 28, 32, 20, 40, 24, 96, 48, 30 };

	int[] arryaHigth = { 96, 160, 128, 64, 80, 192, 104, 592, 296, 352, 80,
			196 };
	int[] arryaWidth = { 656, 384, 272, 400, 164, 528, 592, 176, 464, 128, 320,
			334, 240, 144, 234 };
	int[] arryaPj = { 144, 64, 16, 56, 32, 24, 96, 40, 48, 8, 70, 192, 180,
			100, 10, 126, 0, 4 };

	public void initView() {
		setContentView(R.layout.demo_input);
		changeXxhdpi();
	}

	int[] arryaSIDP = { 10, 16, 20, 30, 40, 46, 50, 400, 70, 254,
			90, 100, 120, 90, 300, 120, 130, 200 };
	int[] arryaSISp = { 28, 36, 42, 56 };

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative values. Negative
		// values are truncated toward zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue, Context context) {
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(float pxValue, Context context) {
		return (int) (pxValue / scale + 0.5f);
	}

	// 将各组像素值按倍数放大后，输出对应的dimen资源行
	private void changeXxhdpi() {
		// The device density is only printed. Every value below is converted with the fixed scale,
		// so the output is the same on any device.
		float density = getResources().getDisplayMetrics().density;
			System.out.println("系数======" + density);
		System.out
				.println("<!--======================================字体============-->");
		for (int i = 0; i < arryaSp.length; i++) {
			// Entries are overwritten in place, so a second call would scale values that are
			// already scaled. Example: 36 * 1.5 = 54, then px2sp prints (int)(54 / 1.5 + 0.5) =
			// 36sp.
			arryaSp[i] = (int) Math.ceil(arryaSp[i] * bind);
			System.out.println("<!--" + resolutionInfo + "上的" + arryaSp[i]
					+ "px-->");
			System.out.println(" <dimen name=\"sp_size_" + i + "\">"
					+ px2sp(arryaSp[i], this) + "sp</dimen>\n");
		}
		System.out
				.println("\r\n<!--======================================higth=======-->");
		for (int i = 0; i < arryaHigth.length; i++) {
			// Height, width and spacing values pass through px2sp, which divides by scale just as
			// px2dip does, and are printed with a dip suffix.
			arryaHigth[i] = (int) Math.ceil(arryaHigth[i] * bind);
			System.out.println("<!--" + resolutionInfo + "上的" + arryaHigth[i]
					+ "px-->");
			System.out.println(" <dimen name=\"dip_height_" + i + "\">"
					+ px2sp(arryaHigth[i], this) + "dip</dimen>\n");
		}
		System.out
				.println("\r\n<!--=====================================width========-->");
		for (int i = 0; i < arryaWidth.length; i++) {
			arryaWidth[i] = (int) Math.ceil(arryaWidth[i] * bind);
			System.out.println("<!--" + resolutionInfo + "上的" + arryaWidth[i]
					+ "px-->");
			System.out.println(" <dimen name=\"dip_width_" + i + "\">"
					+ px2sp(arryaWidth[i], this) + "dip</dimen>\n");
		}
		System.out
				.println("\r\n<!--=====================================space========-->");
		for (int i = 0; i < arryaPj.length; i++) {
			arryaPj[i] = (int) Math.ceil(arryaPj[i] * bind);
			System.out.println("<!--" + resolutionInfo + "上的" + arryaPj[i]
					+ "px-->");
			System.out.println(" <dimen name=\"dip_spacing_" + i + "\">"
					+ px2sp(arryaPj[i], this) + "dip</dimen>\n");
		}
		System.out
				.println("\r\n<!--=====================================SI专用========-->");
		for (int i = 0; i < arryaSIDP.length; i++) {
			arryaSIDP[i] = (int) Math.ceil(arryaSIDP[i] * bind);
			System.out.println("<!--" + resolutionInfo + "上的" + arryaSIDP[i]
					+ "px-->");
			// SI names are numbered from 1, while the groups above start at 0.
			System.out.println(" <dimen name=\"si_dip_spacing_" + (i + 1)
					+ "\">" + px2sp(arryaSIDP[i], this) + "dip</dimen>\n");
		}

		// No separator comment is printed before this last group, and it is emitted as sp sizes.
		for (int i = 0; i < arryaSISp.length; i++) {
			arryaSISp[i] = (int) Math.ceil(arryaSISp[i] * bind);
			System.out.println("<!--" + resolutionInfo + "上的" + arryaSISp[i]
					+ "px-->");
			System.out.println(" <dimen name=\"si_sp_size_" + (i + 1) + "\">"
					+ px2sp(arryaSISp[i], this) + "sp</dimen>\n");
		}
	}

}
