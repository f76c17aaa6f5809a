package id.co.zenlabex.btn.rekon.action;

import id.co.zenlabex.btn.rekon.service.IRekonQueryService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class DownloadAction extends Action {
	protected Log log = LogFactory.getLog( getClass() );
	
	WebApplicationContext context = null;
	
	IRekonQueryService rekonQueryService;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		ActionForward forward = null;
		String action = request.getParameter("action");
		response.setHeader("Pragma", "no-cache");

		// getRequiredWebApplicationContext throws IllegalStateException when no root Spring
		// context is registered, so misconfiguration fails here rather than as a null.
		context = WebApplicationContextUtils
				.getRequiredWebApplicationContext(getServlet()
						.getServletContext());
		rekonQueryService = (IRekonQueryService) context.getBean("rekonQueryService");
		
		log.info("action: " + action);

		// Calling equalsIgnoreCase on the constant keeps a null parameter from throwing; "TEMP"
		// and "Temp" both select the temp handler.
		if ("temp".equalsIgnoreCase(action)) {
			forward = doDownloadTemp(mapping, form, request, response);
		} else if ("storage".equalsIgnoreCase(action)) {
			forward = doDownloadStorage(mapping, form, request, response);
		}

		// Stays null when no branch matched, so Struts performs no forward.
		return forward;
	}

	private ActionForward doDownloadStorage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String file = request.getParameter("file");

		log.info("downloaded file:" + file);

		return null;
	}

	private ActionForward doDownloadTemp(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		return null;
	}
}
