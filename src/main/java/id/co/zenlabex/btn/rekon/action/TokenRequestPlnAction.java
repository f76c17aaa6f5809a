/*
 * Serves a Struts page for looking up and claiming prepaid token requests, switching on the
 * "action" request parameter. The list step merges rows from the temp table with rows built from
 * message-log entries, and keeps the three search filters in the session between requests. The
 * get_token step decodes the raw bytes of the newest matching outgoing log entry through a codex
 * and returns its fields as XML. The claim_token step stamps either a temp-table row or a log row
 * as claimed and then redirects back to the list. The values a claim writes into V_3/V_4 are the
 * ones the list later copies into A16/A17.
 */
package id.co.zenlabex.btn.rekon.action;

import com.scupid.util.BeanUtil;

import id.co.zenlabex.mbplugin.codex.Codex;
import id.co.zenlabex.mbplugin.codex.CodexContext;
import id.co.zenlabex.mbplugin.codex.CodexFactory;
import id.co.zenlabex.service.NameValue;
import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ServiceUtil;
import id.co.zenlabex.service.log.Dlog;
import id.co.zenlabex.service.mwtemp.TempTable;
import id.co.zenlabex.shared.CodexLoader;
import id.co.zenlabex.shared.Util;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class TokenRequestPlnAction extends Action {
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * An action that is missing or unknown shows the list. get_token writes its reply straight to
	 * the response, so forward stays null and Struts forwards nowhere.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		ActionForward forward = null;
		String action = request.getParameter("action");
		response.setHeader("Pragma","no-cache");
		if ("list".equalsIgnoreCase(action)) {
			forward = doList(mapping, form, request, response);
		} else if ("get_token".equalsIgnoreCase(action)) {
			doGetToken(request, response);
		} else if ("claim_token".equalsIgnoreCase(action)) {
			forward = doClaimToken(mapping, form, request, response);
		} else {
			forward = doList(mapping, form, request, response);
		}
		
		return forward;
	}

	/**
	 * Removes the three filter keys, so the next doList that gets no filter parameters finds null
	 * in the session and runs no query.
	 */
	public void clearSession(HttpServletRequest request) throws Exception {
		request.getSession().removeAttribute("tokenRequestPln_idPelanggan_filter");
		request.getSession().removeAttribute("tokenRequestPln_refNo_filter");
		request.getSession().removeAttribute("tokenRequestPln_meterNo_filter");
	}
	
	public ActionForward doList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// This must run before the filters are read; otherwise the session values it removes would
		// be picked up again below.
		if (request.getParameter("clear") != null && "true".equalsIgnoreCase(request.getParameter("clear"))) {
			clearSession(request);
		}
		
		ActionForward forward = null;
		try {
			String param_tokenRequestPln_idPelanggan_filter = request.getParameter("tokenRequestPln_idPelanggan_filter");
			String param_tokenRequestPln_refNo_filter = request.getParameter("tokenRequestPln_refNo_filter");
			String param_tokenRequestPln_meterNo_filter = request.getParameter("tokenRequestPln_meterNo_filter");
			// Only a missing parameter (null) falls back to the session. A parameter sent as an
			// empty string is not null, so it replaces the stored value and clears that filter.
			if (param_tokenRequestPln_idPelanggan_filter == null) param_tokenRequestPln_idPelanggan_filter = (String) request.getSession().getAttribute("tokenRequestPln_idPelanggan_filter");
			if (param_tokenRequestPln_refNo_filter == null) param_tokenRequestPln_refNo_filter = (String) request.getSession().getAttribute("tokenRequestPln_refNo_filter");
			if (param_tokenRequestPln_meterNo_filter == null) param_tokenRequestPln_meterNo_filter = (String) request.getSession().getAttribute("tokenRequestPln_meterNo_filter");
			
			StringBuffer tokenRequestPln_tempTable_filterSb = new StringBuffer();
			StringBuffer tokenRequestPln_dlog_filterSb = new StringBuffer();
			List<NameValue> filterList = new LinkedList<NameValue>();
			NameValue filter = null;
			
			// Each filter becomes a contains match: an input of " 123 " is trimmed and bound as
			// "%123%". Each filter adds a clause to both the temp-table and the log query under
			// the same parameter name, so one filterArray can bind all three queries.
			if (!Util.isNullOrEmpty(param_tokenRequestPln_idPelanggan_filter) && param_tokenRequestPln_idPelanggan_filter.length() > 0) {
				filter = new NameValue();
				filter.setName("idPelanggan");
				filter.setValue("%" + param_tokenRequestPln_idPelanggan_filter.trim() + "%");
				filterList.add(filter);
				
				tokenRequestPln_tempTable_filterSb.append(" AND tempTable.a10 like :idPelanggan ");
				tokenRequestPln_dlog_filterSb.append(" AND dlog.v_28 like :idPelanggan ");
			}
			// The raw untrimmed value is stored, null included, so the form can show it again on
			// the next visit.
			request.getSession().setAttribute("tokenRequestPln_idPelanggan_filter", param_tokenRequestPln_idPelanggan_filter);
			
			if (!Util.isNullOrEmpty(param_tokenRequestPln_refNo_filter) && param_tokenRequestPln_refNo_filter.length() > 0) {
				filter = new NameValue();
				filter.setName("refNo");
				filter.setValue("%" + param_tokenRequestPln_refNo_filter.trim() + "%");
				filterList.add(filter);
				
				tokenRequestPln_tempTable_filterSb.append(" AND tempTable.a09 like :refNo ");
				tokenRequestPln_dlog_filterSb.append(" AND dlog.v_27 like :refNo ");
			}
			request.getSession().setAttribute("tokenRequestPln_refNo_filter", param_tokenRequestPln_refNo_filter);
			
			if (!Util.isNullOrEmpty(param_tokenRequestPln_meterNo_filter) && param_tokenRequestPln_meterNo_filter.length() > 0) {
				filter = new NameValue();
				filter.setName("meterNo");
				filter.setValue("%" + param_tokenRequestPln_meterNo_filter.trim() + "%");
				filterList.add(filter);
				
				tokenRequestPln_tempTable_filterSb.append(" AND tempTable.a07 like :meterNo ");
				tokenRequestPln_dlog_filterSb.append(" AND dlog.v_26 like :meterNo ");
			}
			request.getSession().setAttribute("tokenRequestPln_meterNo_filter", param_tokenRequestPln_meterNo_filter);
			
			List<TempTable> tempTableList = new LinkedList<TempTable>();
			// Only query when at least one filter is set
			if (tokenRequestPln_tempTable_filterSb.length() > 0) {
				NameValue[] filterArray = new NameValue[filterList.size()];
				for (int i = 0; i < filterList.size(); i++) {
					filterArray[i] = filterList.get(i);
				}
				
				ServletContext ctx = getServlet().getServletContext();
				PersistanceServiceInterface psiTemp = ServiceUtil.getDaoClient(ctx);
	
				id.co.zenlabex.service.List tempTableListObj = psiTemp.query("hibernate-mwtemp.cfg.xml",
						"FROM TempTable tempTable "
								+ "WHERE 1=1 AND tempTable.channelFk = 'PLN_PREPAID' "
								+ tokenRequestPln_tempTable_filterSb + " ORDER BY A02 DESC, A01 DESC ", filterArray, 0, 0);
				Object[] tempTableArray = tempTableListObj.getItems();
				
				// Grouping on v_26, v_27 and v_28 folds repeated outgoing entries for the same
				// triple into one row carrying the latest timestamp. Each item is a NameValue[]
				// whose columns follow the SELECT order, which is what nv[0]..nv[3] below rely on.
				id.co.zenlabex.service.List dlogOutListObj = psiTemp.query("hibernate-mwlog.cfg.xml",
						"SELECT MAX(dlog.timestamp), dlog.v_26, dlog.v_27, dlog.v_28 FROM Dlog dlog "
								+ "WHERE 1=1 " + tokenRequestPln_dlog_filterSb.toString() 
								+ " AND dlog.typeDmd like 'iso-8583-syb' AND dlog.dir = 'O' AND dlog.v_7 = '180000' "
								+ " GROUP BY dlog.v_26, dlog.v_27, dlog.v_28 ORDER BY MAX(dlog.timestamp) DESC, dlog.v_26, dlog.v_27, dlog.v_28", filterArray, 0, 0);
				Object[] dlogOutArray = dlogOutListObj.getItems();
				
				// Incoming entries use the same filter; they are matched to outgoing rows in the
				// nested loop below.
				id.co.zenlabex.service.List dlogInListObj = psiTemp.query("hibernate-mwlog.cfg.xml",
						"FROM Dlog dlog WHERE 1=1 " + tokenRequestPln_dlog_filterSb.toString() + " AND dlog.typeDmd = 'iso-8583-syb' AND dlog.dir = 'I' AND dlog.v_7 = '180000' "
								+ " ORDER BY timestamp DESC ", filterArray, 0, 0);
				Object[] dlogInArray = dlogInListObj.getItems();
				
				// Build rows from outgoing requests, enriched by a successful matching response
				List<TempTable> tempTableCombineList = new LinkedList<TempTable>();
				if (dlogOutArray != null) {
					for (int i = 0; i < dlogOutArray.length; i++) {
						NameValue[] nv = (NameValue[]) dlogOutArray[i];
						TempTable tt = new TempTable();
						// The timestamp is split into A01 (HH:mm:ss) and A02 (yyyy-MM-dd). The
						// final sort joins them back together as A02 + A01.
						GregorianCalendar gd = (GregorianCalendar) nv[0].getValue();
						tt.setA01(new SimpleDateFormat("HH:mm:ss").format(gd.getTime()));
						tt.setA02(new SimpleDateFormat("yyyy-MM-dd").format(gd.getTime()));
						tt.setA07((String) nv[1].getValue());
						tt.setA09((String) nv[2].getValue());
						tt.setA10((String) nv[3].getValue());
						
						boolean isAdd = true;
						// The outcome depends on the incoming matches. A row with no matching
						// incoming entry is kept. A match whose v_18 is "00" copies its data and
						// stops the search. A non-"00" match only clears isAdd, and a later "00"
						// match sets it again. So the row is dropped only when every matching
						// incoming entry has a v_18 other than "00".
						if (dlogInArray != null) {
							for (int j = 0; j < dlogInArray.length; j++) {
								Dlog dlogIn = (Dlog) dlogInArray[j];
								if (tt.getA09().equals(dlogIn.getV_27()) && tt.getA07().equals(dlogIn.getV_26())) {
									if ("00".equalsIgnoreCase(dlogIn.getV_18())) {
										// Copies the incoming entry's V_3/V_4 into A16/A17. These
										// are the fields doClaimToken sets to "1" and a claim
										// time, so a claimed log row shows as claimed here. A33
										// keeps the log id.
										tt.setA16(dlogIn.getV_3());
										tt.setA17(dlogIn.getV_4());
										tt.setA33(dlogIn.getId().toString());
										
										String v40 = dlogIn.getV_40();
										// Takes the 20 characters at positions 187 to 206 of v_40.
										// This happens only when the string is longer than 207;
										// shorter values leave A15 unset.
										if (!Util.isNullOrEmpty(v40) && v40.length() > 207) {
											tt.setA15(v40.substring(187, 207));
										}
										
										isAdd = true;
										break;
									} else {
										isAdd = false;
									}
								}
							}
						}
						
						if (isAdd) {
							tempTableCombineList.add(tt);
						}
					}
				}
				
				// Skip log rows whose reference number is already in the temp table
				for (Iterator iterator = tempTableCombineList.iterator(); iterator
						.hasNext();) {
					boolean isFound = false;
					TempTable ttCombine = (TempTable) iterator.next();
					if (tempTableArray != null) {
						for (int i = 0; i < tempTableArray.length; i++) {
							TempTable tempTable = (TempTable) tempTableArray[i];
							// The reference number is compared without regard to case. When the
							// temp table and the log both hold the same reference, only the
							// temp-table row is listed.
							if (tempTable.getA09() != null && tempTable.getA09().equalsIgnoreCase(ttCombine.getA09())) {
								isFound = true;
								break;
							}
						}
					}
					
					if (!isFound && ttCombine != null) {
						tempTableList.add(ttCombine);
					}
				}
				
				// Every temp-table row from the query is listed, after the log-only rows that
				// survived.
				if (tempTableArray != null) {
					for (int i = 0; i < tempTableArray.length; i++) {
						TempTable tempTable = (TempTable) tempTableArray[i];
						tempTableList.add(tempTable);
					}
				}
			}
			
			// Sorts newest first by comparing the strings A02 + A01 in reverse. For log-built
			// rows, the fixed-width "yyyy-MM-dd" plus "HH:mm:ss" text sorts in time order.
			Collections.sort(tempTableList, new Comparator(){ 
		        public int compare(Object o1, Object o2) { 
		        	TempTable p1 = (TempTable) o1; 
		        	TempTable p2 = (TempTable) o2; 
		            return (p2.getA02() + p2.getA01()).compareTo(p1.getA02() + p1.getA01()); 
		           } 
			}); 
			
			// With no filter set, no query runs and this list is empty.
			request.setAttribute("tokenRequestPlnList", tempTableList);
			request.setAttribute("focus", "<script type='text/javascript' language='javascript'>document.forms.tokenRequestPln.tokenRequestPln_idPelanggan_filter.focus();</script>");
			
			forward = mapping.findForward("list");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.sendRedirect("./");
		}
		return forward;
	}

	/**
	 * Answers an AJAX-style request with text/xml. The body is one of: an empty string, a
	 * <message> of decoded fields, "Token not exist!" or "Problem Occurred!".
	 */
	public void doGetToken(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter pw = null;
		try {
			ServletContext ctx = getServlet().getServletContext();
			PersistanceServiceInterface psi = ServiceUtil.getDaoClient(ctx);
			response.setContentType("text/xml");	
			pw = response.getWriter();
			
			log.info("meterNo :: " + request.getParameter("meterNo"));
			log.info("refNo :: " + request.getParameter("refNo"));
			log.info("idPelanggan :: " + request.getParameter("idPelanggan"));
			String meterNo = request.getParameter("meterNo");
			String refNo = request.getParameter("refNo");
			String idPelanggan = request.getParameter("idPelanggan");
			
			// Without a meterNo nothing is queried and the body is left empty. refNo and
			// idPelanggan may still be null and get bound as the text inside the quotes.
			if (Util.isNullOrEmpty(request.getParameter("meterNo"))) {
				pw.write("");
			} else {
				// Here the parameters go to the query as one string of name="value" pairs
				// separated by semicolons, not as a NameValue array.
				String dlog_filterStr = "meterNo=\"" + meterNo + "\";refNo=\"" + refNo + "\";idPelanggan=\"" + idPelanggan + "\"";
				
				// ORDER BY id DESC puts the newest matching outgoing entry first, and only item 0
				// is read below.
				id.co.zenlabex.service.List dlogList = psi.query("hibernate-mwlog.cfg.xml",
						"FROM Dlog "
								+ "WHERE typeDmd = 'iso-8583-syb' AND dir = 'O' AND v_26 = :meterNo AND v_27 = :refNo AND v_28 = :idPelanggan"
								+ " ORDER BY id DESC", dlog_filterStr, 0, 1);
				
				if (dlogList != null && dlogList.getItems() != null && dlogList.getItems().length > 0) {
					CodexFactory cf = CodexLoader.getCodexFactory(getServlet().getServletContext());
					Dlog dlog = (Dlog) dlogList.getItems(0);
					Codex c = null;
					// The codex is chosen by the type of the log entry's typeDmd. An unregistered
					// type leads to the "Problem Occurred!" branch.
					c = cf.getCodex(dlog.getTypeDmd().getType());
					
					if (c != null) {
						byte[] b = dlog.getRaw();
						log.info("b size " + b.length);
						log.info(">>>> " + BeanUtil.dumpBean(b));
						ByteBuffer buf = ByteBuffer.wrap(b);
						Map<String, Object> msg = new LinkedHashMap<String, Object>();
						// decode fills msg from the buffer. The LinkedHashMap keeps the fields in
						// decode order, so the XML lists them in that order.
						c.decode(new CodexContext(), msg, buf);
						StringBuilder xml = new StringBuilder("<message>");
						for (Map.Entry<String, Object> field : msg.entrySet()) {
							// Each field value is passed through String.valueOf and escaped for
							// XML 1.0 before it becomes the text of its <field> element.
							xml.append("<field id=\"").append(field.getKey()).append("\">").append(StringEscapeUtils.escapeXml10(String.valueOf(field.getValue()))).append("</field>");
						}
						pw.write(xml.append("</message>").toString());
					} else {
						log.error("Codex [" + dlog.getTypeDmd().getType() + "] not found");
						pw.write("Problem Occurred!");
					}
				} else {
					log.warn("Dlog with meterNo[" + meterNo + "], refNo[" + refNo + "], idPelanggan[" + idPelanggan + "] not found");
					pw.write("Token not exist!");
				}
			}
    	} catch (Exception e) {
    		log.error(e.getMessage(), e);
    		pw.write("Problem Occurred!");
    	} finally {
    		pw.close();
    	}
	}
	
	/**
	 * A tempTableId takes precedence. Only when it is empty is dlogId used and the log entry
	 * updated instead. Both paths write "1" plus the current time as dd/MM/yyyy HH:mm.
	 */
	public ActionForward doClaimToken(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		ActionForward forward = null;
		
		ActionMessages errors = new ActionMessages();
		try {
			String tempTableId = request.getParameter("tempTableId");
			ServletContext ctx = getServlet().getServletContext();
			PersistanceServiceInterface psi = ServiceUtil.getDaoClient(ctx);
			
			// Long.parseLong throws on an id that is non-numeric or, on the dlog path, missing.
			// The catch below reports that as a general error.
			if (!Util.isNullOrEmpty(tempTableId)) {
				TempTable tempTable = (TempTable) psi.queryById("hibernate-mwtemp.cfg.xml", 
						"TempTable", Long.parseLong(tempTableId), null);
		
				if (tempTable != null) {
					tempTable.setA16("1");
					tempTable.setA17(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
					psi.saveOnly("hibernate-mwtemp.cfg.xml", tempTable, null);

					// The redirect happens only when the record was found. An id with no record
					// leaves errors empty and returns a null forward without redirecting.
					response.sendRedirect("tokenRequestPln.do?action=list");
				}
			} else {
				String dlogId = request.getParameter("dlogId");
				Dlog dlog = (Dlog) psi.queryById("hibernate-mwlog.cfg.xml", 
						"Dlog", Long.parseLong(dlogId), null);
		
				if (dlog != null) {
					dlog.setV_3("1");
					dlog.setV_4(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
					psi.saveOnly("hibernate-mwlog.cfg.xml", dlog, null);

					response.sendRedirect("tokenRequestPln.do?action=list");
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general", e.getMessage()));
		}
		// On failure the errors are saved, and the list is rebuilt from the session filters (the
		// request carries none of them), so the messages show on the list page.
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			forward = doList(mapping, form, request, response);
		}
		return forward;
	}
	
}
