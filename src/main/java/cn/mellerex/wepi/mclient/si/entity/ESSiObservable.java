/*
 * Observable that wakes all of its registered observers through a single trigger call.
 */
package cn.mellerex.wepi.mclient.si.entity;

import java.util.Observable;

public class ESSiObservable extends Observable
{
	public void trigger() {
		// Without setChanged first, notifyObservers would skip every observer.
		setChanged();
		notifyObservers();
	}
}
