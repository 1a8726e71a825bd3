package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for LiveData (android.arch.lifecycle:livedata-core 1.1.1, not served here), with the
 * members support-fragment 28 calls (a fragment's view lifecycle owner, the loader manager's
 * loaders): a value holder whose observers, bound to a lifecycle, get each new value while their
 * lifecycle is at least started; onActive()/onInactive() tell when it gains its first active
 * observer or loses its last.
 */
public abstract class LiveData<T> {
	private static final int START_VERSION = -1;

	private final Map<Observer<? super T>, LifecycleBoundObserver> mObservers = new LinkedHashMap<>();
	private int mActiveCount = 0;
	private T mData;
	private int mVersion = START_VERSION;

	/**
	 * Adds the observer for as long as the owner's lifecycle is not destroyed.
	 */
	public void observe(LifecycleOwner owner, Observer<? super T> observer) {
		if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
			return;
		}
		// Unlike LiveData, which throws IllegalArgumentException, this stub ignores an observer
		// already added under another owner.
		if (mObservers.containsKey(observer)) {
			return;
		}
		LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, observer);
		mObservers.put(observer, wrapper);
		owner.getLifecycle().addObserver(wrapper);
	}

	public void removeObserver(Observer<? super T> observer) {
		LifecycleBoundObserver removed = mObservers.remove(observer);
		if (removed == null) {
			return;
		}
		removed.mOwner.getLifecycle().removeObserver(removed);
		removed.activeStateChanged(false);
	}

	public boolean hasActiveObservers() {
		return mActiveCount > 0;
	}

	/**
	 * Called when the number of active observers goes from 0 to 1.
	 */
	protected void onActive() {
	}

	/**
	 * Called when the number of active observers goes from 1 to 0.
	 */
	protected void onInactive() {
	}

	/**
	 * No main-thread check, unlike LiveData, which throws IllegalStateException off the main
	 * thread.
	 */
	protected void setValue(T value) {
		mVersion++;
		mData = value;
		for (LifecycleBoundObserver observer : new ArrayList<>(mObservers.values())) {
			considerNotify(observer);
		}
	}

	public T getValue() {
		return mData;
	}

	private void considerNotify(LifecycleBoundObserver observer) {
		if (!observer.mActive || observer.mLastVersion >= mVersion) {
			return;
		}
		observer.mLastVersion = mVersion;
		observer.mObserver.onChanged(mData);
	}

	private class LifecycleBoundObserver implements GenericLifecycleObserver {
		final LifecycleOwner mOwner;
		final Observer<? super T> mObserver;
		boolean mActive;
		int mLastVersion = START_VERSION;

		LifecycleBoundObserver(LifecycleOwner owner, Observer<? super T> observer) {
			mOwner = owner;
			mObserver = observer;
		}

		@Override
		public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
			Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
			if (state == Lifecycle.State.DESTROYED) {
				removeObserver(mObserver);
				return;
			}
			activeStateChanged(state.isAtLeast(Lifecycle.State.STARTED));
		}

		void activeStateChanged(boolean newActive) {
			if (newActive == mActive) {
				return;
			}
			mActive = newActive;
			boolean wasInactive = mActiveCount == 0;
			mActiveCount += mActive ? 1 : -1;
			if (wasInactive && mActive) {
				onActive();
			}
			if (mActiveCount == 0 && !mActive) {
				onInactive();
			}
			if (mActive) {
				considerNotify(this);
			}
		}
	}
}
