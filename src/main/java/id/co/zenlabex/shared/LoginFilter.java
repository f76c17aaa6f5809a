/*
 * Guards each filtered request with two session attributes: login.user marks a signed-in user and
 * myMenu lists what that user may open. With a non-empty menu, the last URL segment minus .do must
 * be login or accepted by Util.menuHas; otherwise the request is forwarded to /error.jsp with a
 * userError message. A signed-in user with an empty menu passes straight through. Anyone else is
 * redirected to login.do unless already requesting it.
 */
package id.co.zenlabex.shared;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginFilter implements Filter {
 
	protected static Log log = LogFactory.getLog(LoginFilter.class);
	private FilterConfig filterConfig = null;
 
	public LoginFilter() {
	}
 
	public void init(FilterConfig config) throws ServletException {
		log.info("init filter");
		filterConfig = config;
	}
 
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException,ServletException {
		
		log.info("filter.....");
		
		try {
			boolean authorized = false;
					
			// getSession() creates a session when none exists, so an anonymous request gets one
			// and simply finds no login.user.
			String callerPrincipal = (String)((HttpServletRequest)request).getSession().getAttribute("login.user");

			
			if (callerPrincipal != null) {
				log.info("callerPrincipal authorized");
				authorized= true;
			}
			
			if (authorized) {
				String loginUser = (String)((HttpServletRequest)request).getSession().getAttribute("login.user");

				String menu = (String)((HttpServletRequest)request).getSession().getAttribute("myMenu");

				if (loginUser != null) { 
 				log.info(":::>>>>>");
				if (!Util.isNullOrEmpty(menu)) {
					String[] splitResults =  ((HttpServletRequest)request).getRequestURL().toString()
							.split("/");
					String name="";
					if (splitResults[ splitResults.length-1 ].endsWith(".do")){
						log.info("splitUrl");
					}
					// Nama menu diambil dari bagian terakhir URL tanpa ".do"
					name = splitResults[ splitResults.length-1 ].split("\\.do")[0];	
					
					// Example: a URL ending in /app/report.do yields "report"; a segment without
					// .do is used whole.
					if (name.equalsIgnoreCase("login") || Util.menuHas(menu, name)){
						log.info("chain:::::");
						chain.doFilter(request, response);
						return;
					}else{
						log.info("elseeeeeeeeeeeeeee");
						((HttpServletRequest)request).getSession().setAttribute("userError", "You don't have access");
						filterConfig.getServletContext().getRequestDispatcher("/error.jsp").forward(request, response);
						return;
					}

			}
				}
		
				
			} else if (!((HttpServletRequest)request).getRequestURI().endsWith("/login.do")) {
				// No signed-in user in the session yet: login.do builds it
				((HttpServletResponse)response).sendRedirect("login.do");
				return;
			}
			
			chain.doFilter(request, response);
		}
		catch (Exception e) {
			// Failures from the forward or the downstream chain are also rethrown, wrapped in
			// ServletException.
			System.err.println(e);
			throw new ServletException(e);
		}
	}
 
	public void destroy() {
		filterConfig = null;
	}

}
