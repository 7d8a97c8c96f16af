/*
 * Static facade over native config storage, where each lookup or write is scoped by a project ID.
 * The native methods take the project explicitly, and the Java overloads without one fill in
 * PROJECT_INTL. The typed getConfig overloads read the string form through the native getConfig,
 * convert it in Java and fall back to the caller's default. getBool and getString are separate
 * native calls, each with its own project-scoped form.
 */
package com.fenvitix.api.config;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

public class INTLConfig {
	public static final String ADJUST_LOGIN_EVENT_TOKEN_ANDROID = "ADJUST_LOGIN_EVENT_TOKEN_ANDROID";
	public static final String ADJUST_REGISTER_EVENT_TOKEN_ANDROID = "ADJUST_REGISTER_EVENT_TOKEN_ANDROID";
	public static final String ADJUST_CHANNEL_START_EVENT_TOKEN_ANDROID = "ADJUST_CHANNEL_START_EVENT_TOKEN_ANDROID";
	public static final String ANALYTICS_AUTH_REPORT_ENABLE = "ANALYTICS_AUTH_REPORT_ENABLE";
	public static final String AIHELP_ALWAYS_SHOW_HUMAN_SUPPORT = "AIHELP_ALWAYS_SHOW_HUMAN_SUPPORT";

	public static final int DEFAULT_AUTH_OVERTIME = 45;

	public static final String PROJECT_INTL = "INTL";
	public static final String PROJECT_APAS = "APAS";

	public static native void setProjectID(String projectID);

	public static native boolean setConfig(HashMap<String, String> cfg, String projectID);

	public static boolean setConfig(HashMap<String, String> cfg) {
		return setConfig(cfg, PROJECT_INTL);
	}

	public static native String getConfig(String key, String defaultVal, String projectID);

	public static String getConfig(String key, String defaultVal) {
		return getConfig(key, defaultVal, PROJECT_INTL);
	}

	/**
	 * Only the exact string "1" counts as true, so a stored "true" returns false; the default is
	 * sent down as "1" or "0", which maps back to the same boolean.
	 */
	public static boolean getConfig(String key, boolean defaultVal) {
		return "1".equals(getConfig(key, defaultVal ? "1" : "0"));
	}

	public static int getConfig(String key, int defaultVal) {
		// If the stored value is not a number, this returns defaultVal. For example, "abc" with a
		// default of 45 gives 45.
		int result = defaultVal;
		try {
			// A null from the lookup also ends in the catch, because Integer.parseInt throws
			// NumberFormatException for null.
			result = Integer.parseInt(getConfig(key, String.valueOf(defaultVal)));
		} catch (NumberFormatException e) {
			INTLLog.d("catch exception : " + e.getMessage());
		}
		return result;
	}

	public static long getConfig(String key, long defaultVal) {
		// As with the int form, an unparsable value yields defaultVal.
		long result = defaultVal;
		try {
			result = Long.parseLong(getConfig(key, String.valueOf(defaultVal)));
		} catch (NumberFormatException e) {
			INTLLog.d("catch exception : " + e.getMessage());
		}
		return result;
	}

	public static native boolean getBool(String key, boolean defaultValue, String projectID);

	/**
	 * Uses the native boolean lookup directly, unlike getConfig(String, boolean), which compares
	 * the string value with "1".
	 */
	public static boolean getBool(String key, boolean defaultValue) {
		return getBool(key, defaultValue, PROJECT_INTL);
	}

	public static native String getString(String key, String defaultValue, String projectID);

	public static String getString(String key, String defaultValue) {
		return getString(key, defaultValue, PROJECT_INTL);
	}

	public static native boolean isINTLProductionEnvironment();

	public static native String getJSSDKCommonWebDomainUrl(String appId);

	public static native String getTwitterUrl();
}
