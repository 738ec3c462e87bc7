package com.selrito.solitaire.entity;

/**
 * update runs on the thread that called notifyObservers, outside the observable's lock. arg is
 * null when the no-argument notifyObservers was used.
 */
public interface CustomObserver {

	/**
	 * This method is called whenever the observed object is changed. An
	 * application calls an CustomObservable object's notifyObservers method to have all
	 * the object's CustomObservers notified of the change.
	 *
	 * @param customObservable the CustomObservable object.
	 *
	 * @param arg an argument passed to the notifyObservers method.
	 */
	public void update(CustomObservable customObservable, Object arg);

}
