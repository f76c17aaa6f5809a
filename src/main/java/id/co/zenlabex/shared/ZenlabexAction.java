/*
 * Struts front servlet that sets the session timeout and checks menu access before handing a
 * request to normal Struts processing. For a signed-in user it compares the action name taken from
 * the URL with the menu text kept in the session under myMenu. When that attribute is empty, it
 * builds the menu through Util.getMenu and stores it with the user and the role list. Requests
 * with no signed-in user go to the error page if the session holds userError, and otherwise go on
 * to Struts.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ServiceUtil;
import id.co.zenlabex.service.ePayment.AppSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;

public class ZenlabexAction extends ActionServlet {
	private static final long serialVersionUID = 5206645546596454785L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		
		log.info("doGet");
		log.info("------------------------- SENA ------------------------------");

		// Runs before any access check, so a missing or unreadable timeout setting fails the
		// request outright.
		initSessionTimeout(request, response);
		String callerPrincipal = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : null;
		log.info("--------- callerPrincipal = " + callerPrincipal);
		
        if ( callerPrincipal != null) {
	        	
	        String menu = (String)request.getSession().getAttribute("myMenu");
	        if(!Util.isNullOrEmpty(menu)){
	        	
	        	log.info(" request.getRequestURL().toString()"+request.getRequestURL().toString());
	        	// The action name is the last URL segment without .do, so a URL ending in
	        	// /report.do gives report. A segment without .do leaves the name empty. Because
	        	// split drops a trailing empty piece, a URL ending in a slash is judged by the
	        	// segment before it.
	        	String[] splitResults = request.getRequestURL().toString().split("/");
		        for(int i=0;i<splitResults.length;i++){
		        	log.info("splitResults ::"+splitResults[i]);
		        }
		        
		        String name ="";
		        
		        // login.do always passes through, whatever the menu holds.
		        if(!"login.do".equals(splitResults[splitResults.length - 1])){
		        	log.info("doget NOT equal....");
		        	if(splitResults[splitResults.length - 1].endsWith(".do")){
		        		name = splitResults[splitResults.length - 1].split("\\.do")[0];
		        	}
		        	
		        	log.info("doget name from '' : "+name);
		        	if(Util.menuHas(menu, name)){
		        		 super.doGet(request, response);
		        	}else{
		        		 // The error text stays in the session and nothing here removes it, so
		        		 // later requests in that session without a signed-in user are also sent
		        		 // to the error page.
		        		 request.getSession().setAttribute("userError", "You don't have access");
		        		 // A client redirect relative to the current URL, where doPost forwards on
		        		 // the server instead.
		        		 response.sendRedirect("error.jsp");
		        	} 
		        }else{
		        	log.info("doget equal....");
		        	super.doGet(request, response);
		        } 
	        }else{
	        	log.info("masuk sini ya???");
	        	if(Util.isNullOrEmpty(menu)){
	        		 	ServletContext ctx = this.getServletContext();
	        		 	PersistanceServiceInterface psiConfig = null;
	                
	                try {
	                    // If the DAO client cannot be obtained, the trace is printed and null is
	                    // passed on to Util.getMenu.
	                    psiConfig = ServiceUtil.getDaoClient(ctx);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	        		 
	            	callerPrincipal = request.getUserPrincipal().getName();
	                // The role list is fixed to these two names and stored in the session next to
	                // the menu.
	                List objRoleCaller = new ArrayList();
	                objRoleCaller.add("mdwadmin");
                    objRoleCaller.add("epaymentadmin");
	                
	                if (callerPrincipal != null) {
	                    log.info("START MENU ZENLABEX ACTION");
	                	String menu2 = Util.getMenu(psiConfig, request, callerPrincipal, objRoleCaller);
	                    log.info("END MENU ZENLABEX ACTION");
	                	try{
	    	            	  HttpSession session = request.getSession ();
	    	          	        session.setAttribute ("login.user", callerPrincipal);
	    	          	        session.setAttribute ("objRoleCaller", objRoleCaller);
	    	          	        session.setAttribute ("myMenu", menu2);
	    	            	}catch (Exception e) {
	    	          		  log.info(e);
	    	          	  }
	                    
	                }
	        	 }
	        	 // The request that builds the menu goes on to Struts without the menu check; the
	        	 // check applies from the next request onward.
	        	 super.doGet(request, response);
	        }
        }else{
        
        		log.info("MASUK ERROR ");
            	String error = (String)request.getSession().getAttribute("userError");
            	if(!Util.isNullOrEmpty(error)){
            		response.sendRedirect("error.jsp");
            	}else{
            		log.info("doGet");
            		super.doGet(request, response);
            	}
        }	
        
    
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		log.info("doPost invoke zenlabex action");
		initSessionTimeout(request, response);
		String callerPrincipal = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : null;
		log.info("--------- callerPrincipal = " + callerPrincipal);
		
        if ( callerPrincipal != null) {
	        	
	        String menu = (String)request.getSession().getAttribute("myMenu");
	        
	        if(!Util.isNullOrEmpty(menu)){
	        	
	          	String[] splitResults = request.getRequestURL().toString().split("/");
		        String name ="";
		        
		        if(!"login.do".equals(splitResults[splitResults.length - 1])){
		        	log.info("dopost NOT equal....");
		        	if(splitResults[splitResults.length - 1].endsWith(".do")){
		        		name = splitResults[splitResults.length - 1].split("\\.do")[0];
		        	}
		        	
		        	log.info("dopost name from '' : "+name);
		        	if(Util.menuHas(menu, name)){
		        		 super.doGet(request, response);
		        	}else{
		        		 request.getSession().setAttribute("userError", "You don't have access");		        	 
		        		 // Forwards on the server to /error.jsp, keeping the original request and
		        		 // URL, where doGet sends a redirect instead.
		        		 getServletConfig().getServletContext().getRequestDispatcher("/error.jsp").forward(request, response);	        	 
		        	} 
		        }else{
		        	log.info("dopost equal....");
		        	super.doGet(request, response);
		        } 
	        	
	        }else{
	        	log.info("masuk menu kosong==null");
	        // Unlike doGet, doPost first requires login.user in the session; without it the
	        // request is forwarded to the login page and processing stops.
	        callerPrincipal = (String)request.getSession().getAttribute("login.user");
	        if(callerPrincipal==null){
	        	log.info("MASUK sendRedirect after session user == null");
	        	 getServletConfig().getServletContext().getRequestDispatcher("/login.jsp").forward(request, response);
	        	 return;
	        }else if(Util.isNullOrEmpty(menu)){
	        		 	ServletContext ctx = this.getServletContext();
	        		 	PersistanceServiceInterface psiConfig = null;
	                
	                try {
	                    psiConfig = ServiceUtil.getDaoClient(ctx);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                callerPrincipal = request.getUserPrincipal().getName();
	                log.info("callerPrincipal from"+callerPrincipal);
	                List objRoleCaller = new ArrayList();
	                objRoleCaller.add("mdwadmin");
                    objRoleCaller.add("epaymentadmin");
	                
	                if ( callerPrincipal != null ) {
	                      log.info("START MENU ZENLABEX ACTION");
	                      String menu2 = Util.getMenu(psiConfig, request, callerPrincipal, objRoleCaller);  
	                      log.info("END MENU ZENLABEX ACTION");
	                    try{
	    	            HttpSession session = request.getSession ();
	    	          	session.setAttribute ("login.user", callerPrincipal);
	    	          	session.setAttribute ("objRoleCaller", objRoleCaller);
	    	          	session.setAttribute ("myMenu", menu2);
	    	          }catch (Exception e) {
	    	          	 log.info(e);
	    	          }          	
	                }
	        }
	        
	        	 // Reached only when login.user was present; as in doGet, the menu check starts
	        	 // from the next request.
	        	 super.doPost(request, response);
        }
        }else{
        
		log.info("MASUK ERROR POST");
            	String error = (String)request.getSession().getAttribute("userError");
            	if(!Util.isNullOrEmpty(error)){
            		getServletConfig().getServletContext().getRequestDispatcher("/error.jsp").forward(request, response);
            	}else{
            		log.info("doPost");
            		super.doPost(request, response);
            	}
        }	        
    }
	
	   /**
	    * Creates the session if needed and sets its idle limit, in seconds, to the
	    * WEB_SESSION_TIMEOUT setting plus 120, so 900 becomes 1020. The raw value, without the
	    * extra 120, goes into the request attribute. A missing setting, a non-numeric value or a
	    * DAO failure all surface as RuntimeException.
	    */
	   public void initSessionTimeout(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
		   
		   HttpSession session =  request.getSession(true);
		   
		   ServletContext ctx = this.getServletContext();
		   try {
		         
		         PersistanceServiceInterface psiEpay = ServiceUtil.getDaoClient(ctx);
		         AppSetting appSetting = (AppSetting)psiEpay.queryById("hibernate-mwapp.cfg.xml", 
		                                                                          AppSetting.class.getSimpleName(),"WEB_SESSION_TIMEOUT",null);
		         if(appSetting==null){
			         throw new RuntimeException("There is no WEB_SESSION_TIMEOUT in application setting");
		         }
		         
		         session.setMaxInactiveInterval(Integer.parseInt(appSetting.getSettingValue()) + 120);
		         request.setAttribute("WEB_SESSION_TIMEOUT", appSetting.getSettingValue());			   
		   } catch (Exception e) {
		       throw new RuntimeException(e.getMessage(),e);
		  }
	   }    

}
