package com.elnono.config;

/**
 * DO NOT MAKE CHANGES TO THIS FILE
 * Add/Update any configuration settings to the Config file, instead.
 */
public class ConfigDefault {

	/**
	 * Config extends this class. A constant redeclared there only hides the one here, so code
	 * reading ConfigDefault directly still sees these values.
	 */
	static public final boolean PRODUCTION_MODE = true;

	static public final String CRASH_REPORT_EMAIL = "crash-reports@cardservice.example";
	static public final String SERVER_URL = "https://www.cardservice.example";

	static public final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

}
