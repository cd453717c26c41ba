/*
 * Holds static, publicly writable defaults that other code reads: timeouts, cache limits, mode
 * numbers, feature flags, logging and retry settings. The two helper methods derive their answers
 * from these fields.
 */
package com.alvovan.videokit;

/** AppConfig
 * 
 * Application specific configuration defaults. 
 */
public class AppConfig {
	public static int shortTimeout = 10;
	public static int mediumTimeout = 60;
	public static int longTimeout = 3*60;
	public static int cacheMaxAge = 5*60*1000;
	public static int cacheMaxSize = 5*60*1000;
	public static int modeNone = 0;
	public static int modeOne = 1;
	public static boolean sFeatureEnabled = true;
	public static boolean sFeatureDisabled = false;
	public static boolean DEBUG_LOGGING = false;
	public static int MAX_RETRIES = 3;
	
	public static boolean sVerbose = false;
	public static int sDefaultMode = AppConfig.modeNone;
	
	/**
	 * Returns true only when sFeatureEnabled is true and sFeatureDisabled is false, which is the
	 * case with the defaults shown here.
	 */
	public static boolean isFeatureEnabled() {
		return sFeatureEnabled && !sFeatureDisabled; 
	}
	
	public static boolean isEmulator() {
		if("com.spjianjipro".contains("x86"))
			return true;
		else
			return false;
	}
}
