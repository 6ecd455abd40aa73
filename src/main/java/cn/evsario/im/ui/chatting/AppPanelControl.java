/*
 * Builds the list of panel entries, each a Capability with a label string, an icon and its string
 * resource id. getCapability() walks cap in order through the private getCapability(int), so the
 * order of cap is the order of the list.
 */
package cn.evsario.im.ui.chatting;

import android.content.Context;

import cn.evsario.im.ECBase;
import cn.evsario.im.R;
import cn.evsario.im.common.CCPAppManager;

import java.util.ArrayList;
import java.util.List;

public class AppPanelControl {
	/**
	 * String resource ids that choose which entries appear; each must be one handled in
	 * getCapability(int).
	 */
	public int[] cap = new int[]{
			R.string.app_panel_pic,
			R.string.app_panel_tackpic,
	};
	
	private Context mContext ;
	public AppPanelControl() {
		this.mContext = CCPAppManager.getContext() ;
	}
	
	public List<Capability> getCapability() {
		List<Capability> mList = new ArrayList<Capability>() ;
		Capability cap ;
		for(int i=0;i<this.cap.length;i++) {
			cap = getCapability(this.cap[i]) ;
			// Adding at mList.size() appends, keeping the order of cap.
			mList.add(mList.size(), cap) ;
		}
		return mList ;
	}
	
	private Capability getCapability(int resid) {
		Capability cap  = null ;
		if(resid == R.string.app_panel_pic) {
			cap = new Capability(getContext().getString(R.string.app_panel_pic),R.drawable.btn_im_add_pic) ;
		}else if(resid == R.string.app_panel_tackpic) {
			cap = new Capability(getContext().getString(R.string.app_panel_tackpic),R.drawable.btn_im_add_photograph);
		}else if(resid == R.string.app_panel_file) {
			cap = new Capability(getContext().getString(R.string.app_panel_file),R.drawable.capability_file_icon);
		}
		// The string resource id doubles as the entry id, so callers can match an entry against
		// R.string constants.
		cap.setId(resid);
		return cap ;
	}
	
	private Context getContext() {
		// Filled lazily, so a null context at construction is retried from ECBase on first use.
		if(this.mContext == null) {
			this.mContext = ECBase.getContext() ;
		}
		return this.mContext ;
	}
}
