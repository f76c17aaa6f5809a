/*
 * Checked exception with a fixed message, declared by IRekonService.runSattlement.
 */
package id.co.zenlabex.btn.rekon.service.impl;

public class NoSuchReportException extends Exception{
	//Version UID
	private static final long serialVersionUID = -8674670532889774542L;
	
	public NoSuchReportException(){
		super("There is no report");
	}
}
