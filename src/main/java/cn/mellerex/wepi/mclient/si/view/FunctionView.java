/*
 * Builds the form for one FunctionInfo as a vertical stack of controls made by ControlFactory,
 * prefilled from siParamsMap, and later reads them back as a JSON fragment for submission. init
 * collects ordinary controls into ESViewGroupLayout blocks, closing a block at an untitled group
 * separator or before a map view, while map views and a lone separator are added directly. The
 * constructor casts its context to SiMainActivity, so it must be given that activity.
 * setHeaderView depends on the FunctionInfo tag that init sets, and drop-list boxes are registered
 * on siObservable so notifySiControl can reach them.
 */
package cn.mellerex.wepi.mclient.si.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.entity.ESSiObservable;
import cn.mellerex.wepi.mclient.si.view.factory.ControlFactory;
import cn.mellerex.wepi.mclient.si.view.widget.ESBaseInterface;
import cn.mellerex.wepi.mclient.si.view.widget.ESCaptureBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESDateBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESDropListBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESEditTextBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESFileChooseBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESLocationBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESMapView;
import cn.mellerex.wepi.mclient.si.view.widget.ESPersonPickerBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESPictureBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESSeparatorBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESTextViewBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESView;
import cn.mellerex.wepi.mclient.si.view.widget.ESViewGroupLayout;
import cn.mellerex.wepi.mclient.si.view.widget.audio.ESAudioBox;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;
import cn.mellerex.wepi.si.parser.info.ESExtendItem;
import cn.mellerex.wepi.si.parser.info.FunctionInfo;
import cn.mellerex.wepi.si.parser.info.SubmitInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionView extends LinearLayout{
	
	private String action;
	
	/**
	 * Never null after construction: the constructor substitutes an empty map when none is given.
	 */
	private Map<String, String> siParamsMap = null;
	
	/**
	 * Cleared when a map view is added or when the last control is a non-group separator.
	 */
	private boolean needScrollView = true;
	
	private HeaderView headerView;
	
	private ESView.ESClickListener clickListener = null;
	
	private ESSiObservable siObservable	= null;

	//caller context
	private SiMainActivity caller;

	public FunctionView(Context context, FunctionInfo functionInfo, Map<String, String> siParamsMap, ESView.ESClickListener clickListener, String userId) {
		 super(context);
		 siObservable = new ESSiObservable();	// 初始化被观察者对象
		 // A context of any other type throws ClassCastException here.
		 this.caller = (SiMainActivity)context;
		 caller.setFunctionId(functionInfo.getId());
		 this.clickListener = clickListener;
		 if (siParamsMap != null) {
			 this.siParamsMap = siParamsMap;
		 } else {
			 this.siParamsMap = new HashMap<String, String>();
		 }
		 init(context, functionInfo, userId);
	}
	
	public String getRequestAction() {
		return action;
	}
	
	public Map<String, String> getSiParamsMap() {
		return siParamsMap;
	}
	
	/**
	 * Pushes the new values only into direct children that are ESEditTextBox; controls inside
	 * group blocks are not visited.
	 */
	public void setSiParamsMap(Map<String, String> siParamsMap) {
		this.siParamsMap = siParamsMap;
		initControlValue();
	}
	
	public void setHeaderView(HeaderView headerView) {
		this.headerView = headerView;
		// The FunctionInfo was stored as this view's tag in init.
		FunctionInfo functionInfo = (FunctionInfo) getTag();
		List<SubmitInfo> submitInfoList = functionInfo.getSubmit();
		if (submitInfoList != null && submitInfoList.size() > 0) {
			for (SubmitInfo submitInfo : submitInfoList) {
				// Submit actions are rewritten with current parameter values before the header
				// receives them.
				replaceParams(submitInfo);
			}
			this.headerView.setRightButtonMultiple(submitInfoList);
			this.headerView.setSubmitInfoList(submitInfoList);
		} else {
			this.headerView.setRightButtonToOK();
			this.headerView.setSubmitBtnType(HeaderView.SubmitButtonType.SINGLE);
		}
	}
	
	/**
	 * Replaces query values in the action with values from siParamsMap for every key the map
	 * contains, e.g. "save?id=&autosubmit=1" with id=7 becomes "save?id=7&autosubmit=1";
	 * autosubmit keeps a non-empty value and is replaced only when empty.
	 */
	private void replaceParams(SubmitInfo submitInfo) {
		String action = submitInfo.getAction();
		String[] actions = action.split("\\?");
		if (actions.length >= 2) {
			String[] paramsValues = actions[1].split("&");
			for (String paramValue : paramsValues) {
				if ("".equals(paramValue)) {
					continue;
				}
				// split drops trailing empty parts, so "autosubmit=" yields one element and passes
				// the pv.length >= 2 test as empty, allowing replacement.
				String[] pv = paramValue.split("=");
				// autosubmit只在值为空时替换
				if (pv.length >= 1 && siParamsMap.containsKey(pv[0]) && !("autosubmit".equalsIgnoreCase(pv[0]) && pv.length >= 2 && !"".equals(pv[1]))) {
					String newParamValue = pv[0] + "=" + siParamsMap.get(pv[0]);
					action = action.replace(paramValue, newParamValue);
				}
			}
			submitInfo.setAction(action);
		}
	}
	
	public boolean needScrollView() {
		return needScrollView;
	}
	
	public void setEsClickListener(ESView.ESClickListener listener){
		this.clickListener = listener;
	}
	
	private void initControlValue() {
		// Nothing to push when no parameters are known.
		if (siParamsMap == null || siParamsMap.isEmpty()) return;
		int viewCount = getChildCount();
		for (int i = 0; i < viewCount; i++) {
			View view = getChildAt(i);
			ControlInfo controlInfo = (ControlInfo) view.getTag();
			if (controlInfo == null) continue;
			String value = siParamsMap.get(controlInfo.getName());
			if (view instanceof ESEditTextBox) {
				ESEditTextBox esEditTextBox = (ESEditTextBox) view;
				esEditTextBox.setValue(value);
			} else if (view instanceof ESDropListBox) {
				ESDropListBox box = (ESDropListBox) view;
			}
		}
	}
	
	private void init(Context context, FunctionInfo functionInfo, String userId) {
		setBackgroundResource(R.drawable.bg);
		int pading = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_3);
		setPadding(pading, pading, pading, pading);
		setOrientation(VERTICAL);
		setTag(functionInfo);

		List<ControlInfo> controlList = functionInfo.getControls();
			if (controlList != null && controlList.size() > 0) {			
				ESViewGroupLayout groupLayout = new ESViewGroupLayout(caller);
				List<View> tmpViewList = new ArrayList<View>();				
				LayoutParams lp = null;
				
				// 如果最后一个是结果分隔标签，需要加权处理
				ControlInfo ctrInf = controlList.get(controlList.size() - 1);
				if ("Separator".equalsIgnoreCase(ctrInf.getType())) {
					ESSeparatorBox separator = (ESSeparatorBox)ControlFactory.create(this.caller, ctrInf);
					if (separator.getType() == ESSeparatorBox.SEPEARATOR_TYPE.RESULT) {
						lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
					}
				}
				
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}

				// Same 6 px vertical margins apply to every block added with lp.
				lp.setMargins(0, 6, 0, 6);
				
				int controlCount = 0;
				for (ControlInfo control : controlList) {				
					// One-based position of the current control, used to detect the last control
					// and to look at the previous one.
					controlCount++;					
					String valueFromSI = siParamsMap.get(control.getName());
					View view = ControlFactory.create(caller, control, valueFromSI, userId);							
					if (view != null) {
						if (view instanceof ESDropListBox) {
							siObservable.addObserver((ESDropListBox) view);
						}
						// A map view flushes the open block first, then is added directly with no
						// padding and disables scrolling.
						if (view instanceof ESMapView) {
							if(tmpViewList.size() > 0){
								groupLayout.addView(tmpViewList);
								addView(groupLayout, lp);
								tmpViewList = new ArrayList<View>();
								groupLayout = new ESViewGroupLayout(caller);
							}else{
								setPadding(0, 0, 0, 0);
							}
							
							needScrollView = false;
							
							setPadding(0, 0, 0, 0);
							addView(view);
						}else if(view instanceof ESSeparatorBox) {
							// An untitled group separator closes the current block and is not
							// itself added.
							if(((ESSeparatorBox) view).getType() == ESSeparatorBox.SEPEARATOR_TYPE.GROUP && control.getTitle().equals("")){
								groupLayout.addView(tmpViewList);
								addView(groupLayout, lp);
								tmpViewList = new ArrayList<View>();
								groupLayout = new ESViewGroupLayout(caller);
							}else if(((ESSeparatorBox) view).getType() == ESSeparatorBox.SEPEARATOR_TYPE.GROUP && !control.getTitle().equals("")){
								// A titled group separator becomes a heading text row inside the
								// current block.
								view = new ESTextViewBox(caller,"", control.getTitle());
								tmpViewList.add(view);
							}else{
								((ESSeparatorBox) view).setEsClickListener(clickListener);
								((ESSeparatorBox) view).setSiParamsMap(siParamsMap);
								
								// A trailing result-type separator fills the rest of the screen,
								// so the form should not scroll.
								if (controlCount == controlList.size()) {
									needScrollView = false;
								}
								
								// When the separator is the only control it is added directly as
								// its own group instead of inside a block.
								if(controlList.size() != 1){
									tmpViewList.add(view);
								}else{
									((ESSeparatorBox)view).setIfGroup(true);
									setPadding(0,0,0,0);
									addView(view);
								}
								// The request action comes from the last such separator seen.
								action = ((ESSeparatorBox) view).getRequestAction();
							}
						} else {
							if (view instanceof ESPersonPickerBox) {
								List<UserModel> userList = (List<UserModel>) caller.getSelectedParam(control.getName());
								((ESPersonPickerBox) view).setEmpPersonenList(userList);
							} else if( view instanceof ESDateBox){
								Long selectedDate = caller.getSelectedDatetime();
								if(selectedDate != null){
									// 存在两个相邻的时间控件，第二个加入2小时
									int lastControlIndex = controlCount - 2;
									if(lastControlIndex >= 0 && lastControlIndex < controlList.size() - 1 
											&& "DateBox".equals(controlList.get(lastControlIndex).getType()))
										selectedDate += 1000 * 60 * 60 * 2;
									((ESDateBox) view).setValue(selectedDate);
								}
							}
							tmpViewList.add(view);
						}
					}
				}
				// Flushes controls gathered since the last block was closed.
				if(tmpViewList.size() > 0){					
					groupLayout.addView(tmpViewList);
					addView(groupLayout, lp);
				}
			}
			ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setLayoutParams(params);
	}

	/**
	 * Direct children are matched by their ControlInfo name, and group blocks are searched through
	 * their own getViewByName; the loop stops at the first hit.
	 */
	public View getViewByName(String name) {
		View tmpView = null;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			tmpView = getChildAt(i);

			if (tmpView instanceof ESViewGroupLayout) {
				tmpView = ((ESViewGroupLayout) tmpView).getViewByName(name);
				if (tmpView != null) {
					break;
				}
			} else {
				ControlInfo controlInfo = (ControlInfo) tmpView.getTag();
				if (name.compareTo(controlInfo.getName()) == 0) {
					break;
				}
			}
		}

		return tmpView;
	}
	
	/**
	 * A control becomes GONE only when a matching extend item says not visible; controls with no
	 * matching item, or all controls when the list is null, are reset to VISIBLE, and group blocks
	 * are walked recursively.
	 */
	private void refreshAllView(List<ESExtendItem> extendItemList, ViewGroup parantView) {
		int childCount = parantView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View tmpView = parantView.getChildAt(i);

			if (tmpView instanceof ESViewGroupLayout) {				
				refreshAllView(extendItemList, (ESViewGroupLayout) tmpView);				
			} else {
				ControlInfo controlInfo = (ControlInfo) tmpView.getTag();
				if (controlInfo == null) {
					continue;
				}
				
				String controlName = controlInfo.getName();
				int visible = View.VISIBLE;
				if (extendItemList != null) {
					for (ESExtendItem extendItem : extendItemList) {
						String extendItemName = extendItem.getName();
						
						if (!controlName.equals(extendItemName)) {
							continue;
						}
						
						if (extendItem.getVisible()) {
							visible = View.VISIBLE;
						} else {
							visible = View.GONE;
						}
						
						break;
					}
				}
			
				tmpView.setVisibility(visible);
			}
		}
	}
	
	public void layoutAllViews(List<ESExtendItem> extendItemList) {
		refreshAllView(extendItemList, this);
	}
	
	/**
	 * Returns null when the named view is not a separator.
	 */
	public ESSeparatorBox getSeparatorByName(String name){
		View view = getViewByName(name);
		ESSeparatorBox tmpView = null;
		if(view instanceof ESSeparatorBox){
			tmpView = (ESSeparatorBox)view;
		}
		return tmpView;
	}
	
	/**
	 * description: 遍历界面所有控件，生成提交JSON数据
	 */
	public String genJsonCommitData() {
		// Result is comma-separated "name":value pairs without surrounding braces, e.g.
		// "title":"a\"b","loc":{...}; quoted values go through JSONObject.quote, while location,
		// map, picture, capture, file and audio values are inserted raw and so must already be
		// JSON.
		StringBuilder sb = new StringBuilder();
		int childCount = getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			
			// 跳过分隔标签和隐藏的控件，不获取其值
			if (view instanceof ESSeparatorBox || view.getVisibility() == View.GONE) {
				continue;
			}
			
			ControlInfo controlInfo = (ControlInfo) view.getTag();
			if (view instanceof ESBaseInterface) {
				String value = ((ESBaseInterface) view).getValue();
				if(view.getVisibility() == View.VISIBLE && controlInfo != null &&
						controlInfo.isNotNull() && StringUtils.isEmpty(value)){
					WepiToastUtil.showShort(caller, String.format(getResources().getString(R.string.common_notnull), controlInfo.getTitle()));
					// Sentinel string telling the caller that a required, visible field is empty;
					// a toast has already named the field.
					return "siValueIsEmpty";
				}
				
				boolean needQuotation = true;
				if (view instanceof ESLocationBox || view instanceof ESMapView || view instanceof ESPictureBox || view instanceof ESCaptureBox || view instanceof ESFileChooseBox || view instanceof ESAudioBox) {
					needQuotation = false;
				}
				
				sb.append("\"").append(controlInfo.getName()).append("\":").append(needQuotation ? JSONObject.quote(value) : value).append(",");
			}else if(view instanceof ESViewGroupLayout){
				String jsonStr = ((ESViewGroupLayout)view).genJsonCommitData();
				// The sentinel from a nested block is passed straight up, ending the walk.
				if("siValueIsEmpty".equals(jsonStr)){
					return jsonStr;
				}
				// Empty fragments from blocks are skipped so no stray comma is added.
				if(jsonStr.length()>0){
					sb.append(jsonStr).append(",");
				}
			}
		}
		// Drops the trailing comma, e.g. "\"a\":\"1\"," becomes "\"a\":\"1\"".
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
	
	/**
	 * Capture and file boxes answer through their own isReady; any other LinearLayout is walked
	 * child by child, stopping at the first child that is not ready, and every other view counts
	 * as ready.
	 */
	private boolean isReady(View view){
		boolean isReady = true;
		if (view instanceof ESCaptureBox) {
			isReady = ((ESCaptureBox)view).isReady();
		} else if (view instanceof ESFileChooseBox) {
			isReady = ((ESFileChooseBox)view).isReady();
		} else if (view instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout)view;
			int childCount = layout.getChildCount();
			for (int i=0; i<childCount; i++) {
				View tmpView = layout.getChildAt(i);
				isReady = isReady(tmpView);
				if (!isReady) {
					break;
				}
			}
		}
		
		return isReady;
	}
	
	/**
	 * 检测是否所有子控件都可以进行提交
	 * */
	public boolean isReady() {
		return isReady(this);
	}
	
	/**
	 * description: 自动运行function
	 */
	public void autoRun(View view) {
		// Depth-first walk that calls autoRun on each ESDropListBox found under the given view.
		if (view instanceof ESDropListBox) {
			((ESDropListBox)view).autoRun();
		} else if (view instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout)view;
			int childCount = layout.getChildCount();
			for (int i=0; i<childCount; i++) {
				View tmpView = layout.getChildAt(i);
				autoRun(tmpView);
			}
		}
	}	
	
	/**
	 * description:	发送消息通知控件树状联动
	 */
	public void notifySiControl() {
		// Notifies the drop-list boxes registered in init.
		siObservable.trigger();
	}
}
