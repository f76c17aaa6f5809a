/*
 * Holds two lazily built caches shared by the whole process for the web app. One is a CodexFactory
 * created from db-config.xml under WEB-INF/classes. The other is the biller list read from the
 * AS400 service, which is fetched again once it is more than a minute old.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.mbplugin.codex.CodexFactory;
import id.co.zenlabex.service.ServiceUtil;
import id.co.zenlabex.service.as400.AS400ServiceInterface;
import id.co.zenlabex.service.as400.BillerQuery;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CodexLoader {
	
	protected static Log log = LogFactory.getLog("CodexLoader");
	
	public static CodexFactory cf;
	
	private static BillerQuery [] billers=null;
	private static long billerTS=0;

	public static CodexFactory getCodexFactory(ServletContext ctx) throws Exception {
		if (cf==null) {
			System.out.println("MASUK SERVLET CODEX");
			cf = new CodexFactory(null,"db://"+ctx.getRealPath("/WEB-INF/classes/db-config.xml"));
		}
		return cf;
	}
	
	public static BillerQuery [] loadBiller(ServletContext ctx) throws Exception {
		// The cached billers are reused only while the stored expiry time is still in the future.
		if (billers!=null && billerTS>System.currentTimeMillis()) return billers;
		AS400ServiceInterface psiBiller = ServiceUtil.getAS400Client(ctx);
		billers = psiBiller.queryBiller("hibernate-mwapp.cfg.xml", "");
		// The timestamp holds the expiry time, not the fetch time: the current time plus 60000 ms.
		billerTS=System.currentTimeMillis()+(1*60000); //1 menit expiration
		return billers;
	}
	
}
