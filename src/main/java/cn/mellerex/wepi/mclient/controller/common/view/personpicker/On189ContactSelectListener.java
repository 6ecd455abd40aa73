/*
 * Callback that hands a list of selected MailBean entries back to its implementer.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import java.util.List;

public interface On189ContactSelectListener {
	public void on189SelectedBack(List<MailBean> mailList);
}
