package com.cj.baseframeworks.constants;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Schemes, hosts and cookie domains of the shop for each server mode, read by URLManager.
 * The hosts are built-in placeholders unless setRemoteConfig hands in a remote config, whose
 * values then replace them.
 */
public class URLConstants {

	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	/**
	 * These are used whenever the remote config gives no value.
	 */
	private static final String DEFAULT_DOMAIN_REAL = "www.example.com";
	private static final String DEFAULT_DOMAIN_STAGING = "staging.example.com";
	private static final String DEFAULT_DOMAIN_DEV = "dev.example.com";

	/**
	 * The leading dot makes a cookie set for the domain reach its subdomains too.
	 */
	private static final String DEFAULT_COOKIE_DOMAIN_REAL = ".example.com";
	private static final String DEFAULT_COOKIE_DOMAIN_STAGING = ".example.com";
	private static final String DEFAULT_COOKIE_DOMAIN_DEV = ".example.com";

	/**
	 * These fields are mutable and rewritten by setRemoteConfig. A value read before that call
	 * holds the built-in host.
	 */
	public static String DOMAIN_REAL = DEFAULT_DOMAIN_REAL;
	public static String DOMAIN_STAGING = DEFAULT_DOMAIN_STAGING;
	public static String DOMAIN_DEV = DEFAULT_DOMAIN_DEV;

	public static String COOKIE_DOMAIN_REAL = DEFAULT_COOKIE_DOMAIN_REAL;
	public static String COOKIE_DOMAIN_STAGING = DEFAULT_COOKIE_DOMAIN_STAGING;
	public static String COOKIE_DOMAIN_DEV = DEFAULT_COOKIE_DOMAIN_DEV;

	/**
	 * Takes the hosts from the remote config (keys domain_real, domain_staging, domain_dev,
	 * cookie_domain_real, cookie_domain_staging, cookie_domain_dev); a key without a value keeps
	 * its built-in default. null restores all the built-in defaults.
	 */
	public static void setRemoteConfig(FirebaseRemoteConfig remoteConfig) {
		// Every field is rewritten on each call, so a key dropped from the config falls back to
		// its default instead of keeping an earlier value.
		DOMAIN_REAL = getValue(remoteConfig, "domain_real", DEFAULT_DOMAIN_REAL);
		DOMAIN_STAGING = getValue(remoteConfig, "domain_staging", DEFAULT_DOMAIN_STAGING);
		DOMAIN_DEV = getValue(remoteConfig, "domain_dev", DEFAULT_DOMAIN_DEV);

		COOKIE_DOMAIN_REAL = getValue(remoteConfig, "cookie_domain_real", DEFAULT_COOKIE_DOMAIN_REAL);
		COOKIE_DOMAIN_STAGING = getValue(remoteConfig, "cookie_domain_staging", DEFAULT_COOKIE_DOMAIN_STAGING);
		COOKIE_DOMAIN_DEV = getValue(remoteConfig, "cookie_domain_dev", DEFAULT_COOKIE_DOMAIN_DEV);
	}

	private static String getValue(FirebaseRemoteConfig remoteConfig, String key, String defaultValue) {
		if (remoteConfig == null) {
			return defaultValue;
		}

		String value = remoteConfig.getString(key);
		// The remote config returns an empty string for a key it does not hold, so that case keeps
		// the default.
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}
}
