/*
 * Plain static fields that services, screens and tests read and overwrite directly; tests set them
 * before any service is created.
 */
package com.symeza.symeza.cn_sy_10125;

import com.symeza.symeza.cn_sy_10125.model.UserModel;

/**
 * App-wide state: the debug switch, the logged-in user and the push server's address.
 */
public class SymeZaUtil {
	/**
	 * TaxiReceiever logs each broadcast only while this is true, so those logs appear in debug
	 * builds only.
	 */
	public static boolean isDebug = BuildConfig.DEBUG;
	// Null until the login screen sets the user.
	public static UserModel userModel = null;
	// The push server's address; the default is a server on this machine.
	public static String socketUrl = "http://127.0.0.1:9092";

	/**
	 * For example, "31.2" gives 31.2; text that is not a number throws NumberFormatException, and
	 * null throws NullPointerException.
	 */
	public static double stringToDouble(String value) {
		return Double.parseDouble(value);
	}
}
