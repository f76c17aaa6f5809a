package id.co.zenlabex.shared;

import java.util.Locale;

/**
 * "in" is the code java.util.Locale uses for Indonesian, with region ID.
 */
public class Constant {

	/** Locale of the screens, kept in the session as "currentLocale". */
	public static Locale locale = new Locale("in", "ID");
}
