/*
 * Contract for saving temporary storage entries and finding one by file name and folder through
 * two lookup variants.
 */
package id.co.zenlabex.btn.rekon.dao;

import id.co.zenlabex.btn.rekon.domain.TempStorage;

public interface ITempStorageDao {
	void save(TempStorage tempStorage);
	TempStorage findTempStorageByNameAndFolder(String fileName, String folder);
	TempStorage findTempStorageByNameAndFolderWithData(String fileName, String folder);
}
