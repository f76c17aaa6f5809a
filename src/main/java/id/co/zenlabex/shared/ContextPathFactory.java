/*
 * Maps a path inside the web application to its file system path through the servlet context.
 */
package id.co.zenlabex.shared;

import javax.servlet.ServletContext;

public class ContextPathFactory {

	public static String getContextPath(ServletContext ctx, String param) {
		return ctx.getRealPath(param);
	}
	
}
