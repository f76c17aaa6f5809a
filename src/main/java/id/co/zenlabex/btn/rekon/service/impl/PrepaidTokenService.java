/*
 * Spring service that looks up a prepaid token by passing the three identifiers straight to an
 * injected DAO. It adds no checks or transformation.
 */
package id.co.zenlabex.btn.rekon.service.impl;

import id.co.zenlabex.btn.rekon.dao.IPrepaidTokenDao;
import id.co.zenlabex.btn.rekon.domain.PrepaidToken;
import id.co.zenlabex.btn.rekon.service.IPrepaidTokenService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("prepaidTokenService")
public class PrepaidTokenService implements IPrepaidTokenService{
	/** logger */
	protected final Log log = LogFactory.getLog(getClass());

	private IPrepaidTokenDao prepaidTokenDao;
	
	/**
	 * Injected by setter. If search runs before this is called, it throws a NullPointerException.
	 */
	@Autowired
	public void setPrepaidTokenDao(IPrepaidTokenDao prepaidTokenDao) {
		this.prepaidTokenDao = prepaidTokenDao;
	}
	
	@Override
	public PrepaidToken search(String accountNumber, String meterNumber, String refNumber) {
		return prepaidTokenDao.search(accountNumber, meterNumber, refNumber);
	}

}
