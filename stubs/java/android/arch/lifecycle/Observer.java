package android.arch.lifecycle;

/**
 * Stand-in for Observer (android.arch.lifecycle:livedata-core 1.1.1, not served here), which
 * support-fragment 28's loader manager implements: told each new value of a LiveData it observes.
 */
public interface Observer<T> {

	void onChanged(T t);
}
