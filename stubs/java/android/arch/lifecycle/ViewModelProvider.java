package android.arch.lifecycle;

/**
 * Stand-in for ViewModelProvider (android.arch.lifecycle:viewmodel 1.1.1, not served here), which
 * support-fragment 28's loader manager uses: gives the store's view model of a class, made by the
 * factory when the store holds none.
 */
public class ViewModelProvider {
	private static final String DEFAULT_KEY = "android.arch.lifecycle.ViewModelProvider.DefaultKey";

	/**
	 * Makes view models.
	 */
	public interface Factory {

		<T extends ViewModel> T create(Class<T> modelClass);
	}

	private final ViewModelStore mViewModelStore;
	private final Factory mFactory;

	public ViewModelProvider(ViewModelStore store, Factory factory) {
		mViewModelStore = store;
		mFactory = factory;
	}

	@SuppressWarnings("unchecked")
	public <T extends ViewModel> T get(Class<T> modelClass) {
		// Local or anonymous classes get a key here; ViewModelProvider throws.
		String key = DEFAULT_KEY + ":" + modelClass.getCanonicalName();
		ViewModel viewModel = mViewModelStore.get(key);
		if (modelClass.isInstance(viewModel)) {
			return (T) viewModel;
		}
		T created = mFactory.create(modelClass);
		mViewModelStore.put(key, created);
		return created;
	}
}
