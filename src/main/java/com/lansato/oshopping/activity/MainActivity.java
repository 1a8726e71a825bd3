/*
 * Runs the app's main screen: a fragment view pager of WebView pages with a footer bar, a splash
 * overlay, and routing for push notifications, deep links, Firebase Dynamic Links and QR scans.
 * onCreate sets up Remote Config, push-token registration and app-info loading, shows the home
 * fragment, then routes the launch intent. onNewIntent routes later intents the same way. The
 * Remote Config fetch and the app-info response each call bindSplashView, and the splash is
 * scheduled for removal only on the second of those calls. One broadcast receiver takes events
 * from pages and the network layer and either opens a sub page, clears the pager, or forwards the
 * event to the pager's fragments.
 */
package com.lansato.oshopping.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.lansato.Manifest;
import com.lansato.R;
import com.lansato.oshopping.activity.push.PushPopupWebviewActivity;
import com.lansato.oshopping.view.footer.constants.FooterConstants;
import com.lansato.oshopping.view.footer.listener.OnFooterItemClickListener;
import com.lansato.oshopping.view.footer.view.FooterView;
import com.lansato.oshopping.view.webview.GlobalWebViewClient;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BarcodeScanActivity;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.QRGuideActivity;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.constants.URLConstants;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.HomeFragment;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.NetworkManager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.StringUtil;
import com.cj.baseframeworks.util.WebUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Index 0 is treated as the main page: the logout, main-page-intent and reload paths all fetch
	 * getFragment(0) and reload its WebView.
	 */
	BaseFragmentViewPager mViewPager;
	FooterView mFooterView;
	/**
	 * Starts as the home fragment, then is replaced on every pager scroll callback.
	 */
	BaseFragment mCurrentFragment;
	/**
	 * Null until the first bindSplashView call creates it. Once it is set, each later call
	 * schedules the splash removal.
	 */
	Handler mFinishSplashHandler;

	/**
	 * Registered system-wide in setReceiver; onReceive(Intent) also feeds intents into it
	 * directly.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Local-only receiver that stores the push token produced on the setGCM background thread.
	 */
	BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Set when the system closes its dialogs, for example on a home-key press, and cleared on
	 * every onPause.
	 */
	boolean bIsHomeKeyEvent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalWebViewClient.setupMainActivity(this);
		//StatusBar
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			setStatusBarColor(this, this.getColor(R.color.key_color_variation));
		}else{
			setStatusBarColor(this, this.getResources().getColor(R.color.key_color_variation));
		}

		analyticEvent("app_open");

		LocaleResource.create(getApplication(), null);
		setContentView(R.layout.activity_main);

		remoteConfig();

		// The token receiver must be registered before initProcess starts setGCM's thread, or the
		// "registrationComplete" broadcast could be sent with no listener.
		GCMRegistBroadcastReceiver();
		initProcess();

		setReceiver();

		mViewPager = findViewById(R.id.container);
		mViewPager.addOnPageChangeListener(this);
		setFragmentViewPager(mViewPager);

		HomeFragment homeFragment = new HomeFragment();
		mCurrentFragment = homeFragment;
		// - 첫페이지 뷰 패스용 코드.
		mViewPager.showFragment(homeFragment);

		// - 최초 하단 문구.
		mFooterView = findViewById(R.id.layout_footer);

		homeFragment.setFooterView(mFooterView);

		// - 하단 문구 클릭 처리
		mFooterView.setOnFooterItemClickListener(new OnFooterItemClickListener() {
			@Override
			public void onClick(int type, String url) {
				switch (type) {
					case FooterConstants.FOOTER_ID_HOME:
						resetGoHome();
						break;
					case FooterConstants.FOOTER_ID_MENU:
						goMenu();
						break;
					case FooterConstants.FOOTER_ID_SEARCH:
						goSearch();
						break;
					case FooterConstants.FOOTER_ID_WISH:
						goWish();
						break;
					case FooterConstants.FOOTER_ID_MYZONE:
						goMyZone();
						break;
				}
			}
		});

		// The push id is reported as read whenever it is present, before any navigation is
		// decided.
		Intent intent = getIntent();
		String pid = intent.getStringExtra("extra_push_pid");
		if (pid != null && pid.length() > 0) {
			NetworkManager.getInstance(this).netPushRead(pid);
		}
		//push check
		if (intent.hasExtra("extra_push_type")) {
			if (2 == intent.getIntExtra("extra_push_type", 0)) {//푸시 팝업 웹페이지인 경우
				String url = intent.getStringExtra("extra_push_target_url");
				if(!TextUtils.isEmpty(url)){
					Intent i = new Intent(this, PushPopupWebviewActivity.class);
					i.putExtra("extra_push_target_url", url);
					startActivityForResult(i, PushPopupWebviewActivity.REQUEST_CODE);
				}
			} else {
				String url = intent.getStringExtra("extra_push_target_url");
				// Any other push type opens its target URL as a sub page, unless it is the main
				// page, which is already showing as the home fragment.
				if (!WebUtil.isMainPage(this, url)) {
					showSubFragment(url);
				}
			}
		} else {
			// Without push extras, only a VIEW intent with the QR-scan scheme is handled here.
			// Other data URIs are left to the dynamic-link fallback below.
			if( Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction()) ){
				Uri uri = intent.getData();
				if(uri != null){
					if(uri.toString().startsWith("cjogapp://qrscan")){
						goQrcodeScan();
					}
				}
			}
		}

		// Every launch intent is checked for a dynamic link. If none resolves, the intent's raw
		// data string is opened instead, except the QR-scan scheme, which was already handled
		// above.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData data) {
						Uri deepLink = null;
						if (data != null) {
							deepLink = data.getLink();
						}

						if (deepLink != null) {
							showSubFragment(deepLink.toString());
						} else {
							if(getIntent().getSelector() != null){
								CJOGLog.d(getIntent().getSelector().toString());
							}
							String dataString = getIntent().getDataString();
							if(dataString != null && !dataString.startsWith("cjogapp://qrscan")){
								// URLs containing "socialconnect" are sent to an external browser
								// activity, named by explicit package and class, instead of a
								// WebView page.
								if(dataString.contains("socialconnect")){
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataString));
									intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
									intent.putExtra("com.android.browser.application_id","com.android.chrome");
									startActivity(intent);
								}else{
									showSubFragment(dataString);
								}
							}
						}
					}
				});
	}

	/**
	 * A two-phase call. The first call, made while the splash view exists, only starts the spinner
	 * and creates the handler. Every later call cancels any pending message 0 and schedules a new
	 * one after delayTimeMillis. Example: the fetch finishes first and calls with 5000 ms, which
	 * only creates the handler; the app-info response then calls with 10000 ms, so the splash is
	 * removed 10 s after that. If the splash is already gone when the handler is still null,
	 * nothing happens.
	 */
	public void bindSplashView(final int splashView, long delayTimeMillis) {
		final View view = findViewById(R.id.splash);

		if(mFinishSplashHandler != null){
			mFinishSplashHandler.removeMessages(0);
			mFinishSplashHandler.sendEmptyMessageDelayed(0, delayTimeMillis);
		}else if (view != null && mFinishSplashHandler == null) {
			final View loadingView = findViewById(R.id.splash_progress_bar);
			final Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_splash);
			loadingView.startAnimation(rotate);

			// Created from onCreate-driven callbacks, so it is bound to the main looper, and
			// removing the view on message 0 runs on the UI thread.
			mFinishSplashHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					final View splash = findViewById(splashView);
					if (splash != null) {

						ViewGroup parent = (ViewGroup) splash.getParent();
						parent.removeView(splash);
					}
				}
			};
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		bIsHomeKeyEvent = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String pid = intent.getStringExtra("extra_push_pid");
		if (pid != null && pid.length() > 0) {
			NetworkManager.getInstance(this).netPushRead(pid);
		}
		if (intent.hasExtra("extra_push_type")) {
			if (2 == intent.getIntExtra("extra_push_type", 0)) {//푸시 팝업 웹페이지인 경우
				String url = intent.getStringExtra("extra_push_target_url");
				if (!TextUtils.isEmpty(url)) {
					Intent i = new Intent(this, PushPopupWebviewActivity.class);
					i.putExtra("extra_push_target_url", url);
					startActivityForResult(i, PushPopupWebviewActivity.REQUEST_CODE);
				}
			} else {
				String url = intent.getStringExtra("extra_push_target_url");
				if (!WebUtil.isMainPage(this, url)) {
					showSubFragment(url);
				} else {
					// 메인을 호출하는 경우 기본화면이로 나오게
					mViewPager.dismissAllFragment();
					BaseFragment fragment = mViewPager.getFragment(0);
					if (fragment != null) {
						if (fragment.getWebView() != null) {
							fragment.getWebView().reload();
						}
					}
				}

			}
		} else if (intent.getDataString() != null) {
			String url = intent.getDataString();
			if (url.startsWith("http")) {
				if (WebUtil.isMainPage(getApplicationContext(), url)) {

					dismissAllFragment();
					BaseFragment fragment = mViewPager.getFragment(0);
					if (fragment != null) {
						if (fragment.getWebView() != null) {
							fragment.getWebView().reload();
						}
					}
				}else{
					if(url.contains("socialconnect")){
						Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						chromeIntent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
						chromeIntent.putExtra("com.android.browser.application_id","com.android.chrome");
						startActivity(chromeIntent);
					}else{
						showSubFragment(url);
					}
				}
			}else if(url.startsWith("cjogapp://qrscan")){
				goQrcodeScan();
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mFooterView != null) {
			// The footer is rebuilt so its layout follows the new configuration.
			mFooterView.reset();
		}
	}

	@Override
	public BaseFragment showFragment(BaseFragment fragment, boolean forceUpdate) {
		//footer 설정
		if (fragment instanceof HomeFragment) {
			((HomeFragment) fragment).setFooterView(mFooterView);
		} else if (fragment instanceof SubFragment) {
			((SubFragment) fragment).setFooterView(mFooterView);
		}
		return super.showFragment(fragment, forceUpdate);
	}

	@Override
	public void onBackPressed() {
		// Back first unwinds the pager's own page stack. The activity closes only when there is
		// nothing left to go back to.
		if (mViewPager.canGoBack()) {
			mViewPager.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the system-wide receiver is unregistered here. The pager is then told to tear down
		// its fragments.
		unregisterReceiver(mReceiver);
		if(mViewPager != null){
			mViewPager.onDestory();
		}
	}

	// - push receiver
	public void onReceive(Intent intent) {
		// Lets other code inject intents into the same dispatch as real broadcasts. It does
		// nothing before setReceiver has run.
		if (mReceiver != null) {
			mReceiver.onReceive(this, intent);
		}
	}

	/**
	 * The defaults are set before anything is read, so the first reads return XML defaults or
	 * previously activated values. The enable flag read here decides immediately whether
	 * URLConstants uses remote values, before the fetch completes.
	 */
	private void remoteConfig(){
		final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
				.Builder()
				.build();

		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

		final String prevVersionCode = mFirebaseRemoteConfig.getString("version_code");
		final String remoteConfigEnable = mFirebaseRemoteConfig.getString("remote_config_enable");

		if(remoteConfigEnable.equalsIgnoreCase("YES")){
			URLConstants.setRemoteConfig(mFirebaseRemoteConfig);
		}else{
			URLConstants.setRemoteConfig(null);
		}

		// The value is in seconds. Remote values fetched within that window are served from the
		// cache without a network call.
		long cacheExpiration = 600; // 10 min

		mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				// A reload is needed when the enable flag flips or version_code changes. Example:
				// before "NO", after "YES" means reload. Before "YES", after "NO" also means
				// reload. An initial value that is neither YES nor NO does not trigger a reload
				// when the flag turns YES. A failed fetch never reloads.
				boolean bReload = false;
				if (task.isSuccessful()) {
					mFirebaseRemoteConfig.activateFetched();
					String nowRemoteConfigEnable = mFirebaseRemoteConfig.getString("remote_config_enable");
					if(nowRemoteConfigEnable.equalsIgnoreCase("YES")){
						if (remoteConfigEnable.equalsIgnoreCase("NO")){
							//reload
							bReload = true;
						}
						URLConstants.setRemoteConfig(mFirebaseRemoteConfig);
					}else{
						if (remoteConfigEnable.equalsIgnoreCase("YES")){
							//reload
							bReload = true;
						}
						URLConstants.setRemoteConfig(null);
					}
					String nowVersionCode = mFirebaseRemoteConfig.getString("version_code");
					if(!nowVersionCode.equalsIgnoreCase(prevVersionCode)){
						bReload = true;
					}
				}

				if(bReload){
					// The reload clears every sub page, loads the home URL into fragment 0 and
					// reruns initProcess, which starts token registration and app-info loading
					// again.
					dismissAllFragment(true);
					BaseFragment fragment = mViewPager.getFragment(0);
					if (fragment != null) {
						if (fragment.getWebView() != null) {
							fragment.getWebView().loadUrl(URLManager.getWebUrl(MainActivity.this, 1000));
						}
					}
					initProcess();

					// This call only schedules the splash removal if the handler already exists;
					// otherwise the later app-info callback does it.
					bindSplashView(R.id.splash, 10000L);
				}else{
					bindSplashView(R.id.splash, 5000L);
				}
			}
		});
	}

	/**
	 * Assumes fragment 0 exists. A loaded page that fills at least the view height is asked
	 * through JavaScript to go to its main page. A blank or short page is reloaded from the home
	 * URL instead.
	 */
	public void resetGoHome() {
		BaseFragment fragment = mViewPager.getFragment(0);
		WebView webView = fragment.getWebView();
		if(webView==null) return;
		if ((webView.getUrl() != null && webView.getUrl().length() > 0)
				&& webView.getContentHeight()>=webView.getHeight()) {
			webView.loadUrl("javascript:goMainPage();");
		}else{
			webView.loadUrl(URLManager.getWebUrl(getApplicationContext(), 1000));
		}
		goHome();
	}

	@Override
	public void goQrcodeScan() {
		// While the guide preference is on, the guide screen opens first with request code 1012,
		// and onActivityResult starts the scanner only if the guide returns OK.
		if(MallSharedPreference.isEnableQRGuide(this)){
			startActivityForResult(new Intent(this, QRGuideActivity.class), 1012);
		}else {
			IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
			integrator.setCaptureActivity(BarcodeScanActivity.class);
			integrator.setDesiredBarcodeFormats("QR_CODE");
			integrator.setOrientationLocked(true);
			integrator.setBeepEnabled(false);
			integrator.initiateScan();
		}
		// The enter animation applies to whichever activity was just started, guide or scanner.
		overridePendingTransition(R.anim.push_up_enter, 0); // 0 to prevent animating out
	}

	// GCM
	private void setGCM() {
		// Runs on a plain thread because token deletion and token fetch block. The result reaches
		// the UI only through the local broadcast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FirebaseOptions options = new FirebaseOptions.Builder()
							.setProjectId("YOUR_PROJECT_ID")
							.setGcmSenderId("YOUR_GCM_SENDER_ID")
							.setApplicationId("YOUR_FIREBASE_APP_ID")
							.setApiKey("YOUR_API_KEY")
							.build();

					FirebaseApp app;
					// initializeApp throws IllegalStateException when an app named "fcm" already
					// exists, for example when initProcess reruns after a config reload, so the
					// existing instance is reused.
					try {
						app = FirebaseApp.initializeApp(MainActivity.this, options, "fcm");
					} catch (IllegalStateException e) {
						app = FirebaseApp.getInstance("fcm");
					}
					// On the first run after a stored legacy token exists, the instance id is
					// deleted so a fresh token is issued. If deletion fails, the FCM flag stays
					// false and the deletion is retried on the next run.
					if (!MallSharedPreference.isFcm(MainActivity.this) && !TextUtils.isEmpty(MallSharedPreference.getGCMToken(MainActivity.this))) {
						try {
							FirebaseInstanceId.getInstance(app).deleteInstanceId();

							MallSharedPreference.setUseFcm(MainActivity.this, true);
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						MallSharedPreference.setUseFcm(MainActivity.this, true);
					}

					// The token may be null or empty. The receiver ignores empty tokens, so
					// nothing is stored or sent in that case.
					String refreshedToken = FirebaseInstanceId.getInstance(app).getToken();
					LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("registrationComplete").putExtra("intent_extra_token", refreshedToken));

					CJOGLog.d("TOKEN DEVICE ID : " + MallSharedPreference.getUDID(MainActivity.this));
					CJOGLog.d("TOKEN : " + refreshedToken);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void GCMRegistBroadcastReceiver() {
		if (mRegistrationBroadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("registrationComplete");

			mRegistrationBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					if (intent.getAction().equals("registrationComplete")) {

						String token = intent.getStringExtra("intent_extra_token");
						CJOGLog.d(TAG, "token : " + token);
						if (!TextUtils.isEmpty(token)) {
							MallSharedPreference.setGCMToken(context, token);

							// The stored token is sent to the server only after it has been
							// persisted, because netPushToken runs after setGCMToken.
							NetworkManager.getInstance(MainActivity.this).netPushToken();
						}
					}
				}
			};

			LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mRegistrationBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * One receiver handles both app events and the system dialog-close action. Actions are
	 * compared with startsWith, so a longer action string with the same prefix takes the same
	 * branch.
	 */
	private void setReceiver() {
		if (mReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("global.event.ACTION_LOGIN");
			intentFilter.addAction("global.event.ACTION_LOGOUT");
			intentFilter.addAction("global.event.ACTION_POPUP");
			intentFilter.addAction("global.event.ACTION_POINT");
			intentFilter.addAction("global.event.ACTION_CART_COUNT");
			intentFilter.addAction("global.event.ACTION_NOTI_COUNT");
			intentFilter.addAction("global.event.ACTION_IMAGE_UPLOAD");
			intentFilter.addAction("global.event.ACTION_ERROR");
			intentFilter.addAction("global.event.ACTION_SEARCH");
			intentFilter.addAction("global.event.ACTION_EVENT");
			intentFilter.addAction("global.event.ACTION_LOCALE_CHANGED");
			intentFilter.addAction("global.event.ACTION_REQUEST");
			intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);


			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					CJOGLog.d(TAG, "BroadcastReceiver onReceive() action : " + intent.getAction());

					if (intent.getAction().startsWith("global.event.ACTION_SEARCH")) {
						dismissAllFragment();
						String url = intent.getStringExtra("url");
						showSubFragment(url);
					} else if (intent.getAction().startsWith("global.event.ACTION_EVENT")) {
						dismissAllFragment();
						String url = intent.getStringExtra("extra_webview_url");
						showSubFragment(url);
					} else if (intent.getAction().startsWith("global.event.ACTION_LOGOUT")) {
						// Logout clears every sub page and forwards the event only to fragment 0,
						// not to the whole pager.
						dismissAllFragment(true);
						BaseFragment fragment = mViewPager.getFragment(0);
						if(fragment != null){
							fragment.onReceive(context, intent);
						}
					} else if (intent.getAction().startsWith("global.event.ACTION_REQUEST")) {
						NetworkManager.getInstance(MainActivity.this).netPushInfo();
					} else if (intent.getAction().startsWith(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
						bIsHomeKeyEvent = true;
					} else {
						if (intent.getAction().startsWith("global.event.ACTION_LOGIN")) {
							NetworkManager.getInstance(MainActivity.this).netAccountLinkage();
						}else if(intent.getAction().startsWith("global.event.ACTION_LOCALE_CHANGED")){
							mFooterView.onLocaleChanged();
						}
						// Login, popup, point, cart, notification, upload, error and locale events
						// all end up here and are forwarded to every page through the pager. Login
						// and locale changes first trigger account linkage or a footer text
						// refresh.
						mViewPager.onReceive(context, intent);
					}
				}
			};

			CJOGLog.d(TAG, "BroadcastReceiver registerReceiver() ");
			// Registered with the C2D_MESSAGE permission, so only senders holding that permission
			// can deliver these actions.
			registerReceiver(mReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);
		}
	}

	/**
	 * Token registration starts at once on its own thread. The other startup requests wait for the
	 * app-info response, because they are issued from its callback.
	 */
	private void initProcess() {

		// GCM 등록
		setGCM();
		NetworkManager.getInstance(this).netAppInfo(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				NetworkManager.getInstance(MainActivity.this).netCategoryMenu();
				NetworkManager.getInstance(MainActivity.this).netGuideSearchInfo();
				NetworkManager.getInstance(MainActivity.this).netPushToken();
				NetworkManager.getInstance(MainActivity.this).netCartCount();

				if (MallSharedPreference.getIsLogin(MainActivity.this)) {
					NetworkManager.getInstance(MainActivity.this).netAccountLinkage();
				}

				// Second splash call. It schedules removal if the Remote Config callback has
				// already created the handler.
				bindSplashView(R.id.splash, 10000L);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Only scroll callbacks update the current fragment. Selection and state changes are
		// ignored.
		mCurrentFragment = mViewPager.getFragment(position);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The push popup returns the page to open in the "url" extra, and only on RESULT_OK.
		if(requestCode == PushPopupWebviewActivity.REQUEST_CODE){
			if( Activity.RESULT_OK == resultCode){
				String extra_url = data.getStringExtra("url");
				showSubFragment(extra_url);
			}
			return;
		}

		if(requestCode == IntentIntegrator.REQUEST_CODE){
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (result != null) {
				if(result.getContents() != null){
					// Scanned http(s) content is first checked as a dynamic link. The resolved
					// deep link wins; otherwise the scanned URL itself is opened.
					if (result.getContents().startsWith("http")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getContents()));

						FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
								.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
									@Override
									public void onSuccess(PendingDynamicLinkData data) {
										Uri deepLink = null;
										if (data != null) {
											deepLink = data.getLink();
										}

										if (deepLink != null) {
											showSubFragment(deepLink.toString());
										}else{
											showSubFragment(result.getContents());
										}
									}
								}).addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure(@NonNull Exception e) {
										if (result.getContents().startsWith("http")) {
											showSubFragment(result.getContents());
										}else{
											showSubFragment(URLManager.getWebUrl(MainActivity.this, 1009) + StringUtil.urlEncoder(result.getContents(), "UTF-8"));
										}
									}
								});
					}else{
						// Non-URL scan content is URL-encoded as UTF-8 and appended to the page
						// URL that URLManager returns for 1009. Example: "A B" becomes "A+B" or
						// "A%20B", depending on the encoder.
						showSubFragment(URLManager.getWebUrl(MainActivity.this, 1009) + StringUtil.urlEncoder(result.getContents(), "UTF-8"));
					}
				}
			}

		}else if(requestCode == 1012){
			// Request 1012 is the QR guide. Confirming it launches the scanner with the same
			// settings as goQrcodeScan.
			if ( resultCode == Activity.RESULT_OK) {
				IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
				integrator.setCaptureActivity(BarcodeScanActivity.class);
				integrator.setDesiredBarcodeFormats("QR_CODE");
				integrator.setOrientationLocked(true);
				integrator.setBeepEnabled(false);
				integrator.initiateScan();
			}
		}
		// Reached for every request code except the push popup, which returns early.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
