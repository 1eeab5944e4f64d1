package com.zalrerex.citycop.common_classes;

import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Back-end addresses and values sent with every request. The addresses hang off the
 * citycop.backend system property, the back end on this machine by default.
 */
public class Constants {

	private static final String BASE_URL = System.getProperty("citycop.backend", "http://localhost:8580/");

	public static final String URL = BASE_URL + "V270/index.php";

	public static final String URL_save_location = BASE_URL + "V270/index.php";

	// Root of the chat tables; the messages are under tables/ToDoItem.
	public static final String chatURL = BASE_URL;

	private static final String VERSION = "2.7.2";

	private static final int BUILD = 2720;

	public static String getVersion() {
		return VERSION;
	}

	public static int getBuild() {
		return BUILD;
	}

	/**
	 * Device local time, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentDatetime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * Same ids as "language_check": 1 Spanish, 2 English, 3 Portuguese. Any other device language
	 * gives English.
	 */
	public static int getLanguage() {
		String language = Locale.getDefault().getLanguage();
		if (language.equals("es")) {
			return 1;
		} else if (language.equals("pt")) {
			return 3;
		}
		return 2;
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isUsernameValid(String username) {

		// Same rule as SignUp: the whole name must be word characters.
		String regex = "[\\w]*";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(username);
		return matcher.matches();
	}
}
