/*
 * Fixed English messages for the user, kept as string constants. They cover device-form validation
 * (name, host, port, username and password), failures when reaching the DVR (access, login,
 * connection limit, capture, missing administrator rights), and app-level notices about the
 * database, network and lite version. Some messages contain "\n" to split them over two lines.
 */
package com.syvalin.DIGIiMobile;

public class TouchCMSMessage {
	/**
	 * This first group covers checks on a device's entered settings before it is saved or used.
	 */
	public static final String ExceedDeviceLimit = "Exceeded maximum device number.";
	public static final String EmptyDeviceName = "Please fill in the name of the DVR.";
	public static final String EmptyHost = "Please fill in the host address.";
	public static final String InvalidPort = "The port of the host address must be a number.";
	public static final String EmptyUsername = "Please fill in your username.";
	public static final String EmptyPassword = "Please fill in your password.";

	/**
	 * The second group covers results of talking to the DVR.
	 */
	public static final String AccessFailed = "Failed to access the DVR.";
	public static final String AuthenticationFailed = "Invalid username or password.";
	public static final String ExceedConnectionLimit = "Connection exceeds limits.\nTry again later.";
	public static final String CaptureFailed = "Failed to capture the image.";
	public static final String Forbidden = "The administrator password is required.\n" +
			"Please login as administrator then try again.";

	/**
	 * The last group covers app-wide errors and status notices.
	 */
	public static final String DatabaseError = "Failed to operate the database.";
	public static final String CellularNetworkNotAllowed = "Cellular network is not allowed.\nYou can allow cellular network at Application Settings.";
	public static final String NetworkNotRechable = "Network is not reachable.\nPlease check your network settings and try to start again.";
	public static final String TryToAccess = "Try to access the DVR...";
	public static final String NotSupported = "It is not supported in lite version.";
}
