/*
 * Checks form sign-in, refusal of paths outside the menu, logout, and sign-in after a direct
 * request made with a fresh session.
 */
package id.co.zenlabex.shared;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import id.co.zenlabex.WebClient;

public class LoginIT {

	@Test
	public void signInShowsMenuRefusesOtherPathsAndLogsOut() throws Exception {
		String menu = WebClient.login();
		assertTrue(menu, menu.contains("Signed in as admin"));
		assertTrue(menu, menu.contains("login.do?action=logout"));

		String refused = WebClient.get("notInMenu.do");
		assertTrue(refused, refused.contains("You don't have access"));
		// rek.do is the start of the screen paths, yet it is still refused.
		String part = WebClient.get("rek.do");
		assertTrue(part, part.contains("You don't have access"));

		String afterLogout = WebClient.get("login.do?action=logout");
		assertTrue(afterLogout, afterLogout.contains("j_security_check"));
	}

	@Test
	public void aSessionWithoutItsUserIsLedToLoginFirst() throws Exception {
		((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
		WebClient.get("notInMenu.do");
		String page = WebClient.post("j_security_check", "j_username=admin&j_password=admin");
		assertTrue(page, page.contains("Signed in as admin"));
	}
}
