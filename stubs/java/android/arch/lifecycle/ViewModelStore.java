package android.arch.lifecycle;

import java.util.HashMap;

/**
 * Stand-in for ViewModelStore (android.arch.lifecycle:viewmodel 1.1.1, not served here), which
 * support-fragment 28 keeps for each activity and fragment (its loader manager lives in it) and
 * clears when they are destroyed for good.
 */
public class ViewModelStore {
	private final HashMap<String, ViewModel> mMap = new HashMap<>();

	final void put(String key, ViewModel viewModel) {
		ViewModel oldViewModel = mMap.put(key, viewModel);
		if (oldViewModel != null) {
			oldViewModel.onCleared();
		}
	}

	final ViewModel get(String key) {
		return mMap.get(key);
	}

	/**
	 * Clears the view models held, telling each.
	 */
	public final void clear() {
		for (ViewModel viewModel : mMap.values()) {
			viewModel.onCleared();
		}
		mMap.clear();
	}
}
