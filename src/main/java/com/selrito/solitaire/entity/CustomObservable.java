package com.selrito.solitaire.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that can be extended by custom CustomObservable classes.
 *
 */
public class CustomObservable {
	boolean changed = false;
	final transient List<CustomObserver> observers = new ArrayList<CustomObserver>();

	/**
	 * Constructs a new instance of {@code CustomObservable} with no {@code CustomObservers} and the
	 * changed flag set to {@code false}.
	 */
	public CustomObservable() {
	}

	/**
	 * Adds {@code CustomObserver} {@code CustomObserver} to the list of CustomObservers if it's not
	 * already there. <br>
	 * 如果{@code CustomObserver}都不存在这个列表。则将此CustomObserver添加
	 * @param observer {@code CustomObserver} to add to the list of CustomObservers
	 *
	 * @throws NullPointerException
	 *             if the parameter {@code CustomObserver} is null.
	 *
	 * <i>public。任何类都可以访问。</i>
	 */
	public void addObserver(CustomObserver observer) {
		if (observer == null) {
			throw new NullPointerException("CustomObserver == null");
		}
		// Check and add run under one lock, so an observer is never registered twice. The check
		// uses equals.
		synchronized (this) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	/**
	 * Clears the changed flag for this {@code CustomObservable}. After calling
	 * {@code clearChanged()}, {@code hasChanged()} will return {@code false}.
	 * <i>Protected。同一个Package内，以及子类可以访问</i>
	 */
	protected void clearChanged() {
		changed = false;
	}

	/**
	 * Returns the number of CustomObservers registered to this {@code CustomObservable}.
	 * @return the number of CustomObservers.
	 *
	 * <br>
	 * <i>public，任何类都可以访问。</i>
	 */
	public int countCustomObservers() {
		return observers.size();
	}

	/**
	 * Removes {@code CustomObserver} {@code CustomObserver} from the list of CustomObservers.
	 * @param observer {@code CustomObserver} to be removed from the list of CustomObservers
	 *
	 * <br>
	 * <i>public，任何类都可以访问。</i>
	 */
	public synchronized void deleteCustomObserver(CustomObserver observer) {
		// Does nothing if the observer is absent. Since add prevents duplicates, one removal is
		// enough.
		observers.remove(observer);
	}

	/**
	 * Removes all the CustomObservers from the list of CustomObservers.
	 *
	 * <br>
	 * <i>public。任何类都可以访问。</i>
	 */
	public synchronized void deleteCustomObservers() {
		observers.clear();
	}

	/**
	 * Returns whether or not this {@code CustomObservable} has changed. This {@code CustomObservable} only
	 * notifies registered CustomObservers if this method returns  {@code true}.
	 * @return {@code true} if this {@code CustomObservable} has changed, {@code false} otherwise.
	 *
	 * <br>
	 * <i>public</i>
	 */
	public boolean hasChanged() {
		return changed;
	}

	/**
	 * If {@code hasChanged()} returns {@code true}, calls the
	 * {@link CustomObserver#update update()} method for every CustomObserver in the
	 * list of CustomObservers using the specified argument. Afterwards calls {@code clearChanged()}.
	 * @param arg the argument to pass to {@code update()}.
	 *
	 * <br>
	 * <i>public</i>
	 */
	public void notifyObservers(Object arg) {
		CustomObserver[] arrayLocal;

		// Check, clear and snapshot happen under the lock. The flag is cleared before observers
		// run, so a setChanged made inside update leads to a later notification instead of being
		// lost.
		synchronized (this) {
			if (!hasChanged())
				return;
			clearChanged();
			arrayLocal = new CustomObserver[observers.size()];
			observers.toArray(arrayLocal);
		}
		// Runs on a copy, outside the lock, so observers may add or remove observers during
		// update. An observer removed meanwhile still gets this round. An exception from one
		// observer skips the rest, and the flag is already cleared.
		for (CustomObserver observer : arrayLocal) {
			observer.update(this, arg);
		}
	}

	/**
	 * If {@code hasChanged()} returns {@code true}, calls the
	 * {@link CustomObserver#update update()} method for every {@code CustomObserver} in the
	 * list of CustomObservers using {@code null} as the argument. Afterwards calls
	 * {@code clearChanged()}.
	 *
	 * <br>
	 * <i>public</i>
	 */
	public void notifyObservers() {
		notifyObservers(null);
	}

	/**
	 * Sets the changed flag for this {@code CustomObservable}. After calling
	 * {@code setChanged()}, {@code hasChanged()} will return {@code true}.
	 *
	 * <br>
	 * <i>protected</i>
	 */
	protected void setChanged() {
		// Notifies no one by itself; notifyObservers must follow.
		changed = true;
	}
}
