/*
 * Process-wide singleton that broadcasts a path to every registered callback; FGridViewChild
 * attaches on bind and detaches on unbind.
 */
package cn.mellerex.wepi.mclient.si.view.widget.photoAlbum;

import java.util.ArrayList;

public class MessageObservable {

	public interface itemCallbac{
		void handmsg(String path);
	}

	private static MessageObservable mMsgCallbackManager = null;

	public static MessageObservable getInstance() {
		if (mMsgCallbackManager == null) {
			mMsgCallbackManager = new MessageObservable();
		}
		return mMsgCallbackManager;
	}

	private final ArrayList<itemCallbac> mObservers = new ArrayList<itemCallbac>();

	public void attach(itemCallbac observer) {
		mObservers.add(observer);
	}

	public void detach(itemCallbac observer) {
		// ArrayList.remove drops only the first matching entry.
		mObservers.remove(observer);
	}

	/**
	 * Callbacks run in registration order, and a view attached twice is called twice.
	 */
	public void notifyObservers(String path) {
		for (itemCallbac logicController : mObservers) {
			logicController.handmsg(path);
		}
	}

}
