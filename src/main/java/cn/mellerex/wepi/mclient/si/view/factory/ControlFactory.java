/*
 * Builds an Android form control from a parsed ControlInfo, choosing the widget class by exact,
 * case-sensitive match on its type string. The short overload delegates to the full one with no SI
 * value and no user id. Only the EditText branch uses valueFromSI, and only the PasswordBox branch
 * uses userId. An unrecognised type yields null.
 */
package cn.mellerex.wepi.mclient.si.view.factory;

import android.app.Activity;
import android.view.View;

import cn.mellerex.wepi.mclient.si.view.widget.ESCaptureBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESDateBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESDropListBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESEditTextBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESFileChooseBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESLocationBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESMapView;
import cn.mellerex.wepi.mclient.si.view.widget.ESPasswordBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESPersonPickerBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESSeparatorBox;
import cn.mellerex.wepi.mclient.si.view.widget.ESTextViewBox;
import cn.mellerex.wepi.mclient.si.view.widget.audio.ESAudioBox;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

public abstract class ControlFactory {
	
	/**
	 * Private constructor keeps the class from being instantiated, so only its static methods are
	 * used.
	 */
	private ControlFactory() {
		
	}
	
	/**
	 * 构造对应的控件对象
	 * @param caller
	 * @param controlInfo
	 */
	public static View create(Activity caller, ControlInfo controlInfo) {
		// With both extras null, an EditText keeps just its ControlInfo value and a PasswordBox
		// gets a null user id.
		return create(caller, controlInfo, null, null);
	}
	/**
	 * 构造对应的控件对象
	 * @param caller
	 * @param controlInfo
	 * @param valueFromSI
	 * @param userId
	 */
	public static View create(Activity caller, ControlInfo controlInfo, String valueFromSI, String userId) {
		
		View view = null;
		
		// The type must be non-null, because compareTo is called on it and would throw otherwise.
		String controlTypeName = controlInfo.getType();
		String title = controlInfo.getTitle(); 
		
		if (controlTypeName.compareTo("EditText") == 0) {
			ESEditTextBox esEditTextBox = new ESEditTextBox(caller, controlInfo);
			esEditTextBox.setTitle(title);
			Object obj = controlInfo.getValue();
			if( obj != null )
			{
				esEditTextBox.setESValue(obj.toString());
			}
			// Applied after the ControlInfo value, so when both exist the SI value is set last.
			if( valueFromSI != null )
			{
				esEditTextBox.setValue( valueFromSI );
			}
			
			view = esEditTextBox;
		} else if (controlTypeName.compareTo("PasswordBox") == 0) {
			ESPasswordBox esPasswordBox = new ESPasswordBox(caller, controlInfo);
			esPasswordBox.setTitle(title);
			esPasswordBox.setUserId(userId);
			
			view = esPasswordBox;
		}else if (controlTypeName.compareTo("TextView") == 0) {
			Object obj = controlInfo.getValue();
			// Falls back to empty text when the ControlInfo carries no value.
			String text = "";
			if( obj != null )
			{
				text = obj.toString();
			}

			view = new ESTextViewBox(caller, title, text);
		}else if (controlTypeName.compareTo("DropList") == 0) {
			ESDropListBox esDropList = new ESDropListBox(caller, controlInfo);
			esDropList.setTitle(title);
			esDropList.setHint("请选择...");
			
			view = esDropList;
		}else if (controlTypeName.compareTo("LocationBox") == 0) {
			// The remaining widgets take everything from ControlInfo; this method sets no title or
			// value on them.
			ESLocationBox esLocationBox = new ESLocationBox(caller, controlInfo);
			
			view = esLocationBox;
		}else if (controlTypeName.compareTo("MapBox") == 0) {
			ESMapView esMapView = new ESMapView(caller, controlInfo);
			
			view = esMapView;
		}else if (controlTypeName.compareTo("CaptureBox") == 0) {
			ESCaptureBox esCaptureBox = new ESCaptureBox(caller, controlInfo);
			
			view = esCaptureBox;
		}else if (controlTypeName.compareTo("FileChooseBox") == 0) {
			ESFileChooseBox esFileChooseBox = new ESFileChooseBox(caller, controlInfo);
			
			view = esFileChooseBox;
		}else if (controlTypeName.compareTo("DateBox") == 0) {
			ESDateBox esDateBox = new ESDateBox(caller, controlInfo);
			
			view = esDateBox;
		}else if (controlTypeName.compareTo("Separator") == 0) {
			ESSeparatorBox esSeparatorBox = new ESSeparatorBox(caller, controlInfo);
			
			view = esSeparatorBox;
		}else if (controlTypeName.compareTo("PersonPicker") == 0) {
			ESPersonPickerBox esPersonPickerBox = new ESPersonPickerBox(caller, controlInfo);
			
			view = esPersonPickerBox;
		}else if (controlTypeName.compareTo("RecordingBox") == 0) {
			ESAudioBox esAudioBox = new ESAudioBox(caller, controlInfo);
			
			view = esAudioBox;
		}
		
		// Stays null when no branch matched, for example a type of "edittext", so callers must
		// check it.
		return view;
	}
}
