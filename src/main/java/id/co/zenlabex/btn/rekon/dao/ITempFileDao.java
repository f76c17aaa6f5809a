/*
 * Contract for finding one stored temporary file by its directory and file name.
 */
package id.co.zenlabex.btn.rekon.dao;

import id.co.zenlabex.btn.rekon.domain.TempFile;

public interface ITempFileDao {
	TempFile searchByDirectoryAndFileName(String directory, String fileName);
}
