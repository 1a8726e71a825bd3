package android.arch.lifecycle;

/**
 * Stand-in for ViewModelStoreOwner (android.arch.lifecycle:viewmodel 1.1.1, not served here), which
 * support-fragment 28 implements: a scope that owns a ViewModelStore.
 */
public interface ViewModelStoreOwner {

	ViewModelStore getViewModelStore();
}
