/*
 * Vertical container for one group of form controls: addView(List) stacks the controls with
 * one-pixel divider lines between them, getViewByName finds a child by the name in its ControlInfo
 * tag, and genJsonCommitData walks the visible children that implement ESBaseInterface and joins
 * their values into JSON name/value pairs. Each control is expected to carry a ControlInfo as its
 * view tag, which both lookups read. The grouped list background is on by default and is removed
 * when the group holds a single media, map or file control.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.view.widget.audio.ESAudioBox;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import org.json.JSONObject;

import java.util.List;

public class ESViewGroupLayout extends LinearLayout {
	private Activity caller;

	public ESViewGroupLayout(Context context) {
		super(context);
		this.init(context);
	}
	
	public ESViewGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	@SuppressLint("NewApi")
	public ESViewGroupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.init(context);
	}
	
	private void init(Context context) {
		// The context must be an Activity; it is kept for the toast and for the divider colour
		// lookup.
		this.caller = (Activity) context;
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		this.setBackgroundResource(R.drawable.bg_my_list);
	}
	
	public void showGroupBackground(boolean show) {
		if (show) {
			this.setBackgroundResource(R.drawable.bg_my_list);
		} else {
			this.setBackgroundResource(0);
		}
	}
	
	public void addView(List<View> controlList) {
		View view = null;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		for(int i = 0; i < controlList.size(); ++i) {
			view = controlList.get(i);
			
			// A map view is added without the shared params, so its own layout params or the
			// default ones apply.
			if (view instanceof ESMapView) {
				this.addView(view);
			} else {
				this.addView(view, lp);
			}
			
			// Dividers go only between neighbours: three controls give two lines, five children in
			// all.
			if(i + 1 < controlList.size()) {
				this.addLine();
			}
		}
		
		// After the loop, view holds the last control; with an empty list it is null and no test
		// matches.
		if (controlList.size() == 1
				&&(view instanceof ESCaptureBox
					|| view instanceof ESPictureBox
					|| view instanceof ESAudioBox
					|| view instanceof ESMapView
					|| view instanceof ESFileChooseBox)) {
			this.showGroupBackground(false);
		}
	}
	
	private void addLine() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		
		ImageView view = new ImageView(this.caller);
		view.setBackgroundColor(this.caller.getResources().getColor(cn.mellerex.wepi.mclient.R.color.deliver_list));
		
		this.addView(view, lp);
	}
	
	public View getViewByName(String name) {
		View tmpView = null;
		
		int childCount = this.getChildCount();
		for(int i = 0; i < childCount; ++i) {
			tmpView = this.getChildAt(i);
			
			ControlInfo controlInfo = (ControlInfo)tmpView.getTag();
			if(controlInfo == null) {
				continue;
			}
			
			if(name.compareTo(controlInfo.getName()) == 0) {
				break;
			}
		}
		
		return tmpView;
	}
	
	public String genJsonCommitData() {
		StringBuilder sbr = new StringBuilder();
		View view = null;
		int childCount = this.getChildCount();
		
		for(int i = 0; i < childCount; ++i) {
			view = this.getChildAt(i);
			// Hidden controls and children such as divider lines are skipped, so they neither add
			// pairs nor trip the required check.
			if(!(view instanceof ESBaseInterface) || view.getVisibility() != View.VISIBLE) {
				continue;
			}
			
			String value = ((ESBaseInterface)view).getValue().trim();
			
			boolean bAddQuotation = true;
			// 位置不需要引号
			// 地图控件不需要引号
			if (view instanceof ESLocationBox
					|| view instanceof ESMapView
					|| view instanceof ESPictureBox
					|| view instanceof ESCaptureBox
					|| view instanceof ESFileChooseBox
					|| view instanceof ESAudioBox) {
				bAddQuotation = false;
			}
			
			ControlInfo controlInfo = (ControlInfo)view.getTag();
			String name = controlInfo.getName();
			// A value of exactly "," also counts as empty, which is the form an unset start-end
			// box produces.
			if(view.getVisibility()==View.VISIBLE && controlInfo != null && controlInfo.isNotNull() && (value.equals("") || ",".equals(value))) {
				WepiToastUtil.showShort(this.caller, String.format(this.getResources().getString(R.string.common_notnull), controlInfo.getTitle()));
				// The caller gets this marker string instead of JSON, after the toast has named
				// the missing field.
				return "siValueIsEmpty";
			}

			// A start-end box packs two names and two values, each comma-separated; an unset end
			// keeps its empty part (",", "123,").
			if(view instanceof ESStartEndDateBox) {
				String[] names = name.split(",");
				// The -1 limit keeps a trailing empty part: "123," gives ["123", ""], so names
				// start,end write "start":"123","end":"".
				String[] values = value.split(",", -1);
				for(int j = 0; j < names.length; ++j) {
					sbr.append("\"").append(names[j]).append("\":").append(bAddQuotation?JSONObject.quote(values[j]):values[j]).append(",");
				}
			} else {
				sbr.append("\"").append(name).append("\":").append(bAddQuotation?JSONObject.quote(value):value).append(",");
			}
		}
		
		// Pairs are joined without surrounding braces; this drops the final comma, and a group
		// with no eligible children gives an empty string.
		if(sbr.length() > 1) {
			sbr.setLength(sbr.length() - 1);
		}
		
		return sbr.toString();
	}
	
}
