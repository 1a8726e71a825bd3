package android.arch.lifecycle;

/**
 * Stand-in for ViewModel (android.arch.lifecycle:viewmodel 1.1.1, not served here), which
 * support-fragment 28's loader manager extends: an object kept in a ViewModelStore and told when
 * the store is cleared.
 */
public abstract class ViewModel {

	/**
	 * Called when the store holding this view model is cleared.
	 */
	protected void onCleared() {
	}
}
