/*
 * Builds HTML paging text from a zero-based start offset and a total row count. It produces a
 * "Page x of y" caption and a row of first, previous, next, last and go-to controls. Their
 * handlers call page(offset, size) and doChangePage(size) in the page's script. Each New method
 * matches its plain twin except for page size: 20 instead of 10. Every method writes the shared
 * static totalpage and currentpage before reading them.
 */
package id.co.zenlabex.shared;

public class Pager {

	/**
	 * Shared by all callers; each method overwrites both before use, so they only hold the most
	 * recent call's result.
	 */
	static long totalpage, currentpage;
	private static int maxitemperpagenew = 20;
	private static int maxitemperpage = 10;

	
	public static String generatePaging(int start,long total) {
		total = total -1;
		total = total<0?0:total;
		String pager="";
		
		// Decrementing and clamping total first keeps an exact multiple from adding an empty page.
		// Example with size 10: start 20 and total 35 give total 34, totalpage (34+10)/10 = 4 and
		// currentpage (20+10)/10 = 3, while total 30 gives 3 pages.
		totalpage = ((total+maxitemperpage)/maxitemperpage);
		
		currentpage = ((start+maxitemperpage)/maxitemperpage);
		
		pager = "Page <b>"+ currentpage + "</b> of " + totalpage + " pages.";
		return pager;
	}

	public static String generatePagingItem(int start,long total) {
		total = total -1;
		total = total<0?0:total;
		String pagerItem="";
		if (start == 0) {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnFirstPage\" value=\"&lt;&lt;\" disabled />&nbsp;";
		} else {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnFirstPage\" value=\"&lt;&lt;\" onclick=\"javascript:page(0,"+maxitemperpage+")\" />&nbsp;";
		}

		totalpage = ((total + maxitemperpage) / maxitemperpage);
		currentpage = ((start + maxitemperpage) / maxitemperpage);

		int prev;
		if (start == 0) {
			prev = 0;
		} else {
			prev = start - maxitemperpage;
		}

		int next = start + maxitemperpage;
		// Previous is enabled only from the second page on; prev steps back one page, or stays 0
		// at the start.
		if (start >= maxitemperpage) {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnPrevPage\" value=\"&lt;\" onclick=\"javascript:page(" + prev
					+ ","+maxitemperpage+")\" />&nbsp;";
		} else {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnPrevPage\" value=\"&lt;\" disabled />&nbsp;";
		}
		pagerItem = pagerItem + "&nbsp;";
		// Next stays enabled while the current page is before the last; next is always one page
		// past start.
		if (currentpage < totalpage) {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnNextPage\" value=\"&gt;\" onclick=\"javascript:page(" + next + ","+maxitemperpage+")\" />&nbsp;";
		} else {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnNextPage\" value=\"&gt;\" disabled />&nbsp;";
		}
		// Last is disabled only when start equals the last page's offset, for example 20 with 3
		// pages of 10; an offset off a page boundary leaves it enabled.
		if (start == (totalpage - 1) * maxitemperpage) {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnEndPage\" value=\"&gt;&gt;\" disabled />&nbsp;";
		} else {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnEndPage\" value=\"&gt;&gt;\" onclick=\"javascript:page("
					+ (totalpage - 1) * maxitemperpage + ","+maxitemperpage+")\" />&nbsp;";
		}

		pagerItem = pagerItem
				+ "&nbsp;Page&nbsp;<input type=\"text\" name=\"pageIndex\" onkeyup=\"fillIndex(this);\" maxlength=\"9\" size=\"5\" value=\""
				+currentpage
				+ "\" />";

		// total+1 gives back the caller's count when that count was at least 1.
		pagerItem = pagerItem + "&nbsp;of&nbsp;" + totalpage
				+ "&nbsp;(" + (total + 1) + ")&nbsp;";

		pagerItem = pagerItem
				+ "<input type=\"button\" name=\"btnChangePage\" value=\"Go\" onclick=\"doChangePage("+maxitemperpage+")\" />";
		
		return pagerItem;
	}
	
	
	
	public static String generatePagingNew(int start,long total) {
		total = total -1;
		total = total<0?0:total;
		String pager="";
		
		totalpage = ((total+maxitemperpagenew)/maxitemperpagenew);
		
		currentpage = ((start+maxitemperpagenew)/maxitemperpagenew);
		
		pager = "Page <b>"+ currentpage + "</b> of " + totalpage + " pages.";
		return pager;
	}

	/**
	 * Same rules with 20 per page: start 40 with total 45 gives total 44, then 3 pages, current
	 * page 3.
	 */
	public static String generatePagingItemNew(int start,long total) {
		total = total -1;
		total = total<0?0:total;
		String pagerItem="";
		if (start == 0) {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnFirstPage\" value=\"&lt;&lt;\" disabled />&nbsp;";
		} else {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnFirstPage\" value=\"&lt;&lt;\" onclick=\"javascript:page(0,"+maxitemperpagenew+")\" />&nbsp;";
		}

		totalpage = ((total + maxitemperpagenew) / maxitemperpagenew);
		currentpage = ((start + maxitemperpagenew) / maxitemperpagenew);

		int prev;
		if (start == 0) {
			prev = 0;
		} else {
			prev = start - maxitemperpagenew;
		}

		int next = start + maxitemperpagenew;
		if (start >= maxitemperpagenew) {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnPrevPage\" value=\"&lt;\" onclick=\"javascript:page(" + prev
					+ ","+maxitemperpagenew+")\" />&nbsp;";
		} else {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnPrevPage\" value=\"&lt;\" disabled />&nbsp;";
		}
		pagerItem = pagerItem + "&nbsp;";
		if (currentpage < totalpage) {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnNextPage\" value=\"&gt;\" onclick=\"javascript:page(" + next + ","+maxitemperpagenew+")\" />&nbsp;";
		} else {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnNextPage\" value=\"&gt;\" disabled />&nbsp;";
		}
		if (start == (totalpage - 1) * maxitemperpagenew) {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnEndPage\" value=\"&gt;&gt;\" disabled />&nbsp;";
		} else {
			pagerItem = pagerItem
					+ "<input type=\"button\" name=\"btnEndPage\" value=\"&gt;&gt;\" onclick=\"javascript:page("
					+ (totalpage - 1) * maxitemperpagenew + ","+maxitemperpagenew+")\" />&nbsp;";
		}

		pagerItem = pagerItem
				+ "&nbsp;Page&nbsp;<input type=\"text\" name=\"pageIndex\" onkeyup=\"fillIndex(this);\" maxlength=\"9\" size=\"5\" value=\""
				+currentpage
				+ "\" />";

		pagerItem = pagerItem + "&nbsp;of&nbsp;" + totalpage
				+ "&nbsp;(" + (total + 1) + ")&nbsp;";

		pagerItem = pagerItem
				+ "<input type=\"button\" name=\"btnChangePage\" value=\"Go\" onclick=\"doChangePage("+maxitemperpagenew+")\" />";
		
		return pagerItem;
	}
	
	
}
