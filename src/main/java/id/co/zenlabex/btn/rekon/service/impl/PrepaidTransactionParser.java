/*
 * Spring-registered parser implementation. parse writes one info log line and reads or changes no
 * other state.
 */
package id.co.zenlabex.btn.rekon.service.impl;

import id.co.zenlabex.btn.rekon.service.IPrepaidTransactionParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * 
 * Implementation for Prepaid Transaction Parser
 *
 */
@Service("prepaidTransactionParser")
public class PrepaidTransactionParser implements IPrepaidTransactionParser{
	
	/** logger */
	protected final Log log = LogFactory.getLog(getClass());
	
	@Override
	public void parse() {
		// The logged text is fixed, and no input is read.
		log.info("parese executed");
		
	}

}
