/*
 * Four operations driven by a RekonCommand.
 */
package id.co.zenlabex.btn.rekon.service;

import id.co.zenlabex.btn.rekon.domain.RekonCommand;
import id.co.zenlabex.btn.rekon.service.impl.NoSuchReportException;

public interface IRekonService {
	void upload(RekonCommand cmd);
	void download(RekonCommand cmd);
	void generate(RekonCommand cmd);
	/**
	 * This is the only operation that declares a checked exception.
	 */
	void runSattlement(RekonCommand cmd) throws NoSuchReportException;
}
