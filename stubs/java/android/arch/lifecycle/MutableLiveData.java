package android.arch.lifecycle;

/**
 * Stand-in for MutableLiveData (android.arch.lifecycle:livedata-core 1.1.1, not served here), which
 * support-fragment 28 sets to a fragment's view lifecycle owner: LiveData whose value anyone may set.
 */
public class MutableLiveData<T> extends LiveData<T> {

	@Override
	public void setValue(T value) {
		super.setValue(value);
	}
}
