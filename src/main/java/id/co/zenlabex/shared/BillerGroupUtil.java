/*
 * Reads the biller groups of one biller through the persistence service and follows their parent
 * links. It produces either a flat list of maps in depth-first order, each with a dash-joined long
 * name, or an HTML table with activate, inactivate and edit links. Each walk loads the groups
 * once, then rescans the whole array for every parent's children, so the work grows with the
 * square of the group count. checkParentIsDescendant instead queries one level at a time to tell
 * whether a candidate parent lies below a group.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ePayment.NhBillerGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BillerGroupUtil {

	protected static Log log = LogFactory.getLog(BillerGroupUtil.class);

	public static List<Map<String,Object>> getBillerGroupList(PersistanceServiceInterface psi, String nhAppUserBiller) throws Exception {
		
		List<Map<String,Object>> billerGroupMapList = new LinkedList<Map<String,Object>>();
		try {
			// Only ACTIVE groups are fetched. An active child whose parent is inactive is
			// therefore left out, because the walk starts from roots and only descends through
			// parents that were loaded.
			String nhBillerGroup_filterStr = "biller="+nhAppUserBiller+";status="+"ACTIVE";
			id.co.zenlabex.service.List billerGroupList = psi.query("hibernate-mwapp.cfg.xml", "FROM NhBillerGroup WHERE biller.code = :biller AND status = :status", nhBillerGroup_filterStr, 0, 0);
			if (billerGroupList.getItems() != null) {
				Object [] billerGroupArray = billerGroupList.getItems();
				NhBillerGroup billerGroup = null; 
				for (int i=0; i<billerGroupArray.length; i++) {
					billerGroup = (NhBillerGroup)billerGroupArray[i];
					// Roots are groups with no parent. Each root is added before its whole
					// subtree, which gives the list its depth-first order.
					if (billerGroup.getParent() == null) {
						Map<String,Object> billerGroupMap = new HashMap<String,Object>();
						billerGroupMap.put("id", billerGroup.getId());
						billerGroupMap.put("code", billerGroup.getCode());
						billerGroupMap.put("name", billerGroup.getName());
						// A root's long name is just its own name; each level below appends " - "
						// and its own name.
						billerGroupMap.put("longName", billerGroup.getName());
						billerGroupMapList.add(billerGroupMap);
						getBillerGroupChildren(billerGroupMapList, billerGroupArray, billerGroup.getId(), billerGroup.getName());
					}
				}
			}
			return billerGroupMapList;
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Adds every group whose parent id equals parentId, then recurses into it. For example, a root
	 * Utilities with child Power and grandchild Prepaid gives the long names "Utilities",
	 * "Utilities - Power" and "Utilities - Power - Prepaid".
	 */
	private static void getBillerGroupChildren(List<Map<String,Object>> billerGroupMapList, Object [] billerGroupArray, Long parentId, String parentLongName) throws Exception {
		for (int i=0; i<billerGroupArray.length; i++) {
			NhBillerGroup billerGroup = (NhBillerGroup)billerGroupArray[i];
			// Ids are compared as long values, not with ==, because two Long objects holding the
			// same value need not be the same object.
			if (billerGroup.getParent() != null && billerGroup.getParent().getId().longValue() == parentId.longValue()) {
				Map<String,Object> billerGroupMap = new HashMap<String,Object>();
				billerGroupMap.put("id", billerGroup.getId());
				billerGroupMap.put("code", billerGroup.getCode());
				billerGroupMap.put("name", billerGroup.getName());
				billerGroupMap.put("longName", parentLongName + " - " + billerGroup.getName());
				billerGroupMapList.add(billerGroupMap);
				getBillerGroupChildren(billerGroupMapList, billerGroupArray, billerGroup.getId(), parentLongName + " - " + billerGroup.getName());
			}
		}
	}
	
	/**
	 * Unlike the list, this loads groups of every status. Inactive rows are shaded #FEACAC and get
	 * an activate link, active rows get an inactivate link, and every row has an edit link.
	 */
	public static String getBillerGroupTree(PersistanceServiceInterface psi, String biller) throws Exception {
		
		StringBuffer sb = new StringBuffer();
		try {
			String nhBillerGroup_filterStr = "biller="+biller;
			id.co.zenlabex.service.List billerGroupList = psi.query("hibernate-mwapp.cfg.xml", "FROM NhBillerGroup WHERE biller.code = :biller", nhBillerGroup_filterStr, 0, 0);
			// When the query returns no item array, the result is an empty string rather than an
			// empty table.
			if (billerGroupList.getItems() != null) {
				Object [] billerGroupArray = billerGroupList.getItems();
				NhBillerGroup billerGroup = null;
				sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#CCCCCC\">");
				for (int i=0; i<billerGroupArray.length; i++) {
					billerGroup = (NhBillerGroup)billerGroupArray[i];
					if (billerGroup.getParent() == null) {
						if ("ACTIVE".equalsIgnoreCase(billerGroup.getStatus())) { 
							sb.append("<tr bgcolor=\"#FFFFFF\"><td>");
						}
						else { 
							sb.append("<tr bgcolor=\"#FEACAC\"><td>");
						}
						// Code and name are HTML-escaped for the cell. The code is escaped for
						// JavaScript inside the onclick handlers, because it sits in a quoted
						// script string within an HTML attribute.
						sb.append(escapeHtml(billerGroup.getCode()) + " - " + escapeHtml(billerGroup.getName()));
						sb.append("</td><td align=\"center\">");
						if ("ACTIVE".equalsIgnoreCase(billerGroup.getStatus())) { 
							sb.append("<a href=\"#\" ><img src=\"./images/delete.png\" border=\"0\" onclick=\"javascript:doInactivate('"+escapeJs(billerGroup.getCode())+"');\" alt=\"inactivate\"></a>");
						}
						else {
							sb.append("<a href=\"#\" ><img src=\"./images/activate.gif\" border=\"0\" onclick=\"javascript:doActivate('"+escapeJs(billerGroup.getCode())+"');\" alt=\"activate\"></a>");
						}
						sb.append("<a href=\"#\" ><img src=\"./images/edit.png\" border=\"0\" onclick=\"javascript:doEdit('"+escapeJs(billerGroup.getCode())+"');\" alt=\"edit\"></a>");
						sb.append("</td></tr>");
						// Roots start at level 0; the child method raises the level before
						// indenting.
						getBillerGroupChildrenTree(sb, billerGroupArray, billerGroup.getId(), 0);
					}
				}
				sb.append("</table>");
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e.getMessage(), e);
		}
		return sb.toString();
	}
	
	/**
	 * level is a local copy: it goes up by one before a child's row and back down after that
	 * child's subtree, so siblings get the same depth.
	 */
	private static void getBillerGroupChildrenTree(StringBuffer sb, Object [] billerGroupArray, Long parentId, long level) throws Exception {
		for (int i=0; i<billerGroupArray.length; i++) {
			NhBillerGroup billerGroup = (NhBillerGroup)billerGroupArray[i];
			if (billerGroup.getParent() != null && billerGroup.getParent().getId().longValue() == parentId.longValue()) {
				if ("ACTIVE".equalsIgnoreCase(billerGroup.getStatus())) { 
					sb.append("<tr bgcolor=\"#FFFFFF\"><td>");
				}
				else { 
					sb.append("<tr bgcolor=\"#FEACAC\"><td>");
				}
				level++;
				// Indents by one block of 15 non-breaking spaces per level: a root's child gets
				// one block, a grandchild two.
				for (int j=0;j<level;j++) {
					sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				}
				sb.append(escapeHtml(billerGroup.getCode()) + " - " + escapeHtml(billerGroup.getName()));
				sb.append("</td><td align=\"center\">");
				if ("ACTIVE".equalsIgnoreCase(billerGroup.getStatus())) { 
					sb.append("<a href=\"#\" ><img src=\"./images/delete.png\" border=\"0\" onclick=\"javascript:doInactivate('"+escapeJs(billerGroup.getCode())+"');\" alt=\"inactivate\"></a>");
				}
				else {
					sb.append("<a href=\"#\" ><img src=\"./images/activate.gif\" border=\"0\" onclick=\"javascript:doActivate('"+escapeJs(billerGroup.getCode())+"');\" alt=\"activate\"></a>");
				}
				sb.append("<a href=\"#\" ><img src=\"./images/edit.png\" border=\"0\" onclick=\"javascript:doEdit('"+escapeJs(billerGroup.getCode())+"');\" alt=\"edit\"></a>");
				sb.append("</td></tr>");
				getBillerGroupChildrenTree(sb, billerGroupArray, billerGroup.getId(), level);
				level--;
			}
		}
	}
	
	/**
	 * String.valueOf turns a null value into the text "null", so a null code or name prints as
	 * that word instead of failing.
	 */
	private static String escapeHtml(String value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Keeps ASCII letters and digits; every other char becomes a backslash, the letter u and its
	 * four-digit hex code. For example '-' is 0x2d and comes out as u002d after the backslash, so
	 * quotes and angle brackets cannot close the string or the attribute.
	 */
	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				out.append(c);
			}
			else {
				String hex = Integer.toHexString(c);
				out.append("\\u");
				// Left-pads the hex with zeros to four digits; a char is at most 0xFFFF, so four
				// digits always suffice.
				for (int k=hex.length(); k<4; k++) out.append('0');
				out.append(hex);
			}
		}
		return out.toString();
	}
	
	/**
	 * Tells whether parentId is a child, grandchild or deeper descendant of id by querying the
	 * direct children of id and recursing into each one. A true result means placing id under
	 * parentId would form a loop.
	 */
	public static boolean checkParentIsDescendant(PersistanceServiceInterface psi, Long id, Long parentId) throws Exception {
		
		try {
			String nhBillerGroup_filterStr = "parent="+id;
			// Runs one query per visited group, so the cost grows with the number of groups below
			// id.
			id.co.zenlabex.service.List billerGroupList = psi.query("hibernate-mwapp.cfg.xml", "FROM NhBillerGroup WHERE parent.id = :parent", nhBillerGroup_filterStr, 0, 0);
			if (billerGroupList.getItems() != null) {
				Object [] billerGroupArray = billerGroupList.getItems();
				NhBillerGroup billerGroup = null; 
				for (int i=0; i<billerGroupArray.length; i++) {
					billerGroup = (NhBillerGroup)billerGroupArray[i];
					// Returns at the first match, searching depth first.
					if (billerGroup.getId().longValue() == parentId.longValue()) {
						return true;
					}
					//mencari di kedalaman berikutnya
					if (checkParentIsDescendant(psi, billerGroup.getId(), parentId)) return true;
				}
			}
			else {
				// A null item array means no children, so the answer is false; an empty array
				// falls through to the final false.
				return false;
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e.getMessage(), e);
		}
		return false;
	}
	
}
