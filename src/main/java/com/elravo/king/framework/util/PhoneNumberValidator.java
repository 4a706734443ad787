/*
 * Checks that the whole string is either 11 digits starting with 1, or a 1–4 digit prefix, a
 * hyphen and 6–12 digits.
 */
package com.elravo.king.framework.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberValidator {
	public static boolean isPhoneNumber(String phoneNumber){
		Pattern p = Pattern.compile("1\\d{10}|[0-9]{1,4}-\\d{6,12}");
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}

}
