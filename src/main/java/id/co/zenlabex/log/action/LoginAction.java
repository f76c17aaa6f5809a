/*
 * Struts action that runs after container authentication. It sets the default theme and locale in
 * the session, clears earlier login attributes, and then either logs out or stores the user's
 * roles and menu and forwards. The success or failure forward depends only on whether the
 * session's "userError" is empty after doLoginOk. The principal comes from
 * request.getUserPrincipal(), so the request must already be authenticated. doLogout is a separate
 * path that invalidates the session and forwards to "logout".
 */
package id.co.zenlabex.log.action;

import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ServiceUtil;
import id.co.zenlabex.shared.Constant;
import id.co.zenlabex.shared.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginAction extends Action {
	protected Log log = LogFactory.getLog(this.getClass());
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		ActionForward forward = null;
		
		String action = request.getParameter("action");
		// Asks clients and proxies not to cache this response.
		response.setHeader("Pragma", "no-cache");
		
		String themes=(String)request.getSession().getAttribute("user.themes");
		
		// The theme is set to "default" only when it is missing or empty; an existing theme is
		// kept.
		if(Util.isNullOrEmpty(themes)) {
			themes = "default";
			request.getSession().setAttribute("user.themes", themes);
		}
		
		request.getSession().setAttribute("currentLocale", Constant.locale );
		// getUserPrincipal() returns null for an unauthenticated request, and the resulting
		// NullPointerException escapes execute.
		String callerPrincipal = request.getUserPrincipal().getName();
		
		// Both branches clear the session, so stale login.user, userError and myMenu values are
		// removed before every login.
		if( callerPrincipal != null){
			clearSession(request);
		}else{
			clearSession(request);
		}
		
		//logout
		if ("logout".equalsIgnoreCase(action)){
			request.getSession().invalidate();
			response.sendRedirect("login.do");
			return null;
		}
		
		forward = doLoginOk(mapping,form,request,response);
		
		return forward;
	}
	
	/**
	 * Removes only these three attributes; the theme, locale and objRoleCaller stay in the
	 * session.
	 */
	public void clearSession(HttpServletRequest request)throws Exception{
		request.getSession().removeAttribute("login.user");
		request.getSession().removeAttribute("userError");
		request.getSession().removeAttribute("myMenu");
	}
	
	public ActionForward doLoginOk(ActionMapping mapping, ActionForm form,
			HttpServletRequest request
			, HttpServletResponse response) throws Exception{
		// A "clear" parameter equal to "true", in any case, clears the login attributes again
		// before the menu is rebuilt.
		if(request.getParameter("clear") !=null && "true".equalsIgnoreCase(request.getParameter("clear")) ){
			clearSession(request);
		}
		
		ActionForward forward = null;
		try {
			log.info("remote address == "+request.getRemoteAddr());
			logAddress();
			ServletContext ctx = this.getServlet().getServletContext();
			PersistanceServiceInterface psiConfig = ServiceUtil.getDaoClient(ctx);
			
			String callerPrincipal = request.getUserPrincipal().getName();
			log.info("User Login ::::::::::::::::::::::::::::::::::::::::::::::::" +callerPrincipal);
			
			Util util=new Util();
			List objRoleCaller=util.objRoller(callerPrincipal);
			if(callerPrincipal !=null){
				log.info("START MENU LOGIN ACTION");
				// The menu built for the principal and roles is stored as "myMenu" below, along
				// with login.user and objRoleCaller.
				String menu= Util.getMenu(psiConfig, request, callerPrincipal, objRoleCaller);
				log.info("END MENU LOGIN ACTION");
				try{
					HttpSession session = request.getSession();
					session.setAttribute("login.user", callerPrincipal);
					session.setAttribute("objRoleCaller", objRoleCaller);
					session.setAttribute("myMenu", menu);
				}catch(Exception e){
					log.info(e);
				}
			}else{
				request.getSession().setAttribute("userError","This user does not exist");
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.getSession().setAttribute("userError","Null User");
		}
		// The forward depends only on this session attribute, and an empty or absent value means
		// success.
		if(Util.isNullOrEmpty((String)request.getSession().getAttribute("userError"))){
			forward = mapping.findForward("success");
		}else{
			forward = mapping.findForward("failure");
		}
		return forward;
	}
	
	private void logAddress() throws UnknownHostException {
		// An UnknownHostException here propagates to doLoginOk's catch and fails the login; only
		// the canonical-name lookup below is caught locally.
		InetAddress address = InetAddress.getLocalHost();
		log.info("address.getHostAddress() == " +address.getHostAddress());
		log.info("address.getHostName() == " +address.getHostName());

		try {
			log.info("address.getLocalHost() == " +InetAddress.getLocalHost().getCanonicalHostName());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public ActionForward doLogout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request
			, HttpServletResponse response) throws Exception{
			
		
		ActionForward forward = null;
		// On any exception the error is printed and null is returned, so no forward is taken.
		try {
			log.info("after set strust LOGOUT");
			request.getSession().invalidate();
			forward = mapping.findForward("logout");
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return forward;
	}
	
}
