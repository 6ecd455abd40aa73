/*
 * Abstract base whose subclasses supply a View; the constructor ignores its context.
 */
package cn.mellerex.wepi.mclient.si.view.creator;

import android.content.Context;
import android.view.View;

public abstract class BaseCreator {
	
	public BaseCreator(Context context) {
		
	}
	
	public abstract View getView();
}
