/*
 * Query contract that returns reconciliation file listings and upload log entries. The four info
 * methods return listings grouped under string keys.
 */
package id.co.zenlabex.btn.rekon.service;

import id.co.zenlabex.btn.rekon.domain.FileInfo;
import id.co.zenlabex.btn.rekon.domain.LogActivity;
import id.co.zenlabex.btn.rekon.domain.RekonCommand;
import id.co.zenlabex.btn.rekon.domain.RekonConfig;

import java.util.List;
import java.util.Map;

public interface IRekonQueryService {
	public Map<String, List<FileInfo>> getRekonInfo(RekonCommand command);

	public Map<String, List<FileInfo>> getRekonInfoConfig(RekonCommand command,
			RekonConfig uploadConfig);

	/**
	 * Takes three separate configs: upload, download and settlement.
	 */
	public Map<String, List<FileInfo>> getRekonDepagInfo(RekonCommand command,
			RekonConfig uploadConfig, RekonConfig downloadConfig,
			RekonConfig sattlementConfig);

	public Map<String, List<FileInfo>> getRekonKonvenInfo(
			RekonCommand command, RekonConfig uploadConfig,
			RekonConfig downloadConfig, RekonConfig sattlementConfig);

	public List<FileInfo> getDownloadedFiles(RekonCommand command);

	/**
	 * Config is typed as Object, so the signature does not require any particular config class.
	 */
	public List<FileInfo> getDownloadedFiles(RekonCommand command, Object config);

	/**
	 * This overload takes only a RekonConfig and no command.
	 */
	public List<FileInfo> getDownloadedFiles(RekonConfig config);

	public List<FileInfo> getGeneratedFiles(RekonCommand command);

	public List<LogActivity> getUploadLogs(RekonCommand command);

	public List<FileInfo> getSattlementReports(RekonCommand command);
}
