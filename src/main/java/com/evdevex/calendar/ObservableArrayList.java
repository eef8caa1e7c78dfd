/*
 * An ArrayList that, after each overridden mutation (two add forms, set, addAll, clear and both
 * remove forms), calls every registered listener with what changed and then asks the attached
 * SfCalendar to refresh. The listener list is created lazily. While it is null, no callback fires
 * and no refresh happens either, because the refresh call sits inside the same null check. addAll
 * and remove(Object) notify only when the underlying ArrayList call reports a change. The other
 * overrides notify after any call that returns normally.
 */
package com.evdevex.calendar;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableArrayList<E> extends ArrayList<E> {

	public interface OnCollectionChangedListener {
		abstract public void onSetObject(int index, Object object);
		abstract public void onAddIndex(int index, Object object);
		abstract public void onAddObject(Object object);
		abstract public void onAddAll(int index);
		abstract public void onRemoveIndex(int index, Object object);
		abstract public void onRemoveObject(Object object);
		abstract public void onClearList();
	}

	/**
	 * Package-private calendar that is refreshed after the listeners run. If it is left null,
	 * listeners still fire but nothing is refreshed.
	 */
	SfCalendar sfCalendar;
	private ArrayList<OnCollectionChangedListener> onCollectionChangedListener;

	/**
	 * Despite its name, this adds a listener rather than replacing one. A listener already present
	 * by equals is skipped, so each listener is called once per change.
	 */
	public void setOnCollectionChangedListener(
			OnCollectionChangedListener collectionChangedListener) {
		if (onCollectionChangedListener == null)
			onCollectionChangedListener = new ArrayList<ObservableArrayList.OnCollectionChangedListener>();
		if (!onCollectionChangedListener.contains(collectionChangedListener))
			onCollectionChangedListener.add(collectionChangedListener);
	}

	@Override
	public void add(int location, E object) {
		// The list changes before any listener runs, so listeners already see the new element at
		// location.
		super.add(location, object);
		if (onCollectionChangedListener != null) {
			for (OnCollectionChangedListener listener : onCollectionChangedListener
					) {
				listener
						.onAddIndex(location, object);
			}
			if (sfCalendar != null)
				sfCalendar.refresh();
		}

	}

	@Override
	public E set(int index, E object) {
		if (onCollectionChangedListener != null) {
			// obj is the element that was replaced. Listeners receive the new object, while the
			// caller gets the old one back.
			E obj = super.set(index, object);
			for (OnCollectionChangedListener listener : onCollectionChangedListener) {
				listener.onSetObject(index, object);
			}
			if (sfCalendar != null)
				sfCalendar.refresh();
			return obj;
		} else {
			return super.set(index, object);
		}
	}

	@Override
	public boolean add(E object) {
		super.add(object);
		if (onCollectionChangedListener != null) {
			for (OnCollectionChangedListener listener : onCollectionChangedListener) {
				listener.onAddObject(object);
			}
			if (sfCalendar != null)
				sfCalendar.refresh();
		}
		// ArrayList.add always returns true, so ignoring the result of super.add changes nothing.
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean result = super.addAll(collection);
		if (result && onCollectionChangedListener != null) {
			for (OnCollectionChangedListener listener : onCollectionChangedListener) {
				// Always -1 here, because the appended items come with no start position.
				listener.onAddAll(-1);
			}
			if (sfCalendar != null)
				sfCalendar.refresh();
		}
		return result;
	}

	@Override
	public void clear() {
		super.clear();
		if (onCollectionChangedListener != null) {
			for (OnCollectionChangedListener listener : onCollectionChangedListener) {
				listener.onClearList();
			}
			if (sfCalendar != null)
				sfCalendar.refresh();
		}
	}

	@Override
	public E remove(int location) {
		// An out-of-range location throws here, before any listener is told.
		E removedItem = super.remove(location);
		if (onCollectionChangedListener != null) {
			for (OnCollectionChangedListener listener : onCollectionChangedListener) {
				listener.onRemoveIndex(location, removedItem);
			}
			if (sfCalendar != null)
				sfCalendar.refresh();
		}
		return removedItem;
	}

	@Override
	public boolean remove(Object object) {
		// Removes only the first equal element. If nothing matched, listeners are not called and
		// the calendar is not refreshed.
		boolean result = super.remove(object);
		if (result && onCollectionChangedListener != null) {
			for (OnCollectionChangedListener listener : onCollectionChangedListener) {
				listener.onRemoveObject(object);
			}
			if (sfCalendar != null)
				sfCalendar.refresh();
		}
		return result;

	}

}
