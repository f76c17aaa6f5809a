/*
 * Tests Util's strict date parsing and quote escaping, the menu that Util.getMenu builds from MENU
 * rows in MWAPP.SYS_PARAM, and SysParamUtil's lookup by code. The two database tests first write
 * their rows through SQLConnection to the data source APP. They use MERGE with KEY (NAME, CODE),
 * so a rerun updates the same rows instead of adding new ones.
 */
package id.co.zenlabex.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import id.co.zenlabex.btn.utils.SQLConnection;
import id.co.zenlabex.service.ServiceUtil;

public class UtilTest {

	private static final String APP = "jdbc/db2/mwapp_rekon_ds";

	@Test
	public void formatReadsTheScreensDatePatternStrictly() throws Exception {
		assertEquals("2026-02-28", new SimpleDateFormat("yyyy-MM-dd").format(Util.format("28/02/2026", Util.DATE_PATTERN)));
		try {
			// 30 February must throw ParseException instead of rolling over into March.
			Util.format("30/02/2026", Util.DATE_PATTERN);
			throw new AssertionError("30 February was accepted");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void sqlEscapeQuoteDoublesQuotesAndKeepsNull() {
		assertEquals("O''Brien ''x''", Util.sqlEscapeQuote("O'Brien 'x'"));
		assertNull(Util.sqlEscapeQuote(null));
	}

	@Test
	public void menuListsThePathsOfEachRoleOnceThroughTheFilterString() throws Exception {
		SQLConnection sql = new SQLConnection();
		// This role holds a ';', and the expected menu shows that its paths are still found. The
		// space after the comma in 'pathA, pathB' does not reach the link.
		sql.setExecuteUpdate(APP, "MERGE INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) KEY (NAME, CODE) VALUES ('MENU', 'role;x', 'pathA, pathB')");
		sql.setExecuteUpdate(APP, "MERGE INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) KEY (NAME, CODE) VALUES ('MENU', 'roleY', 'pathB,pathC')");
		List<String> roles = new ArrayList<String>();
		roles.add("role;x");
		roles.add("roleY");
		roles.add("roleWithoutMenu");
		String menu = Util.getMenu(ServiceUtil.getDaoClient(null), null, "u", roles);
		// pathB belongs to both roles but is listed once. roleWithoutMenu adds nothing. The logout
		// link always closes the list.
		assertEquals("<ul class=\"menu\"><li><a href=\"pathA.do\">pathA</a></li><li><a href=\"pathB.do\">pathB</a></li>"
				+ "<li><a href=\"pathC.do\">pathC</a></li><li><a href=\"login.do?action=logout\">logout</a></li></ul>", menu);
	}

	@Test
	public void sysParamValueIsFoundByCodeAndMissingCodeGivesNull() throws Exception {
		SQLConnection sql = new SQLConnection();
		sql.setExecuteUpdate(APP, "MERGE INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) KEY (NAME, CODE) VALUES ('UTIL_TEST', 'UTIL_TEST_CODE', '42')");
		assertEquals("42", SysParamUtil.getParamValue(ServiceUtil.getDaoClient(null), "UTIL_TEST_CODE"));
		// An unknown code gives null rather than an exception.
		assertNull(SysParamUtil.getParamValue(ServiceUtil.getDaoClient(null), "NO_SUCH_CODE"));
	}
}
