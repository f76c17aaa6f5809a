package id.co.zenlabex.shared;

import id.co.zenlabex.service.PersistanceServiceInterface;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import id.co.zenlabex.service.mwapp.SysParam;

/**
 * Shared helpers of the screens: dates typed in the forms, SQL quoting and the menu of a user.
 */
public class Util {

	/** Date format of the date fields on the screens. */
	public static final String DATE_PATTERN = "dd/MM/yyyy";

	/** SYS_PARAM name of the rows that list, per role (CODE), the paths the role may open. */
	public static final String MENU_PARAM = "MENU";

	public static boolean isNullOrEmpty(String value) {
		// A value of only spaces counts as empty.
		return value == null || value.trim().length() == 0;
	}

	public static Date format(String value, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Non-lenient, so an out-of-range day or month throws ParseException instead of rolling
		// over. Text after a valid date is ignored.
		sdf.setLenient(false);
		return sdf.parse(value);
	}

	public static String sqlEscapeQuote(String value) {
		// Doubles each single quote, so "it's" becomes "it''s" for use inside an SQL literal.
		return value == null ? null : value.replace("'", "''");
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Builds the menu of the roles: one link per path that the SYS_PARAM row MENU of a role lists
	 * (comma separated). The result is kept in the session as "myMenu", and a ".do" path is
	 * allowed when the menu contains its name.
	 */
	public static String getMenu(PersistanceServiceInterface psi, HttpServletRequest request, String user, List roles) {
		// The LinkedHashSet keeps the order paths are first seen and drops paths that several
		// roles list.
		Set<String> paths = new LinkedHashSet<String>();
		for (Object role : roles) {
			SysParam menu = (SysParam) psi.queryUnique("hibernate-mwapp.cfg.xml",
					"FROM SysParam WHERE name = :name AND code = :code", "name=" + MENU_PARAM + ";code=\"" + role + "\"");
			// A role with no MENU row, or with an empty value, adds no paths.
			if (menu != null && !isNullOrEmpty(menu.getParamValue())) {
				for (String path : menu.getParamValue().split(",")) {
					if (!isNullOrEmpty(path)) {
						paths.add(path.trim());
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder("<ul class=\"menu\">");
		for (String path : paths) {
			sb.append("<li><a href=\"").append(path).append(".do\">").append(path).append("</a></li>");
		}
		// Logout is always the last entry, even when no path is found.
		sb.append("<li><a href=\"login.do?action=logout\">logout</a></li></ul>");
		return sb.toString();
	}

	/** Whether a menu built by getMenu has an entry for the path (without ".do"): whole paths only. */
	public static boolean menuHas(String menu, String path) {
		// Matching the whole href means path "rekon" does not match a menu that has only
		// "rekonfile.do". A null menu throws NullPointerException.
		return menu.contains("href=\"" + path + ".do\"");
	}

	/** The roles of a user: the same roles that ZenlabexAction gives every signed-in user. */
	public List objRoller(String user) {
		// The user is not consulted; every user gets these two roles.
		List roles = new ArrayList();
		roles.add("mdwadmin");
		roles.add("epaymentadmin");
		return roles;
	}
}
