/*
 * Contract for counting unparsed prepaid transactions and reading them a page at a time.
 */
package id.co.zenlabex.btn.rekon.dao;

import id.co.zenlabex.btn.rekon.domain.PerpaidTransaction;

import java.util.List;

public interface IPrepaidTransactionDao {
	List<PerpaidTransaction> findUnparsedTransaction(int offset, int length);
	int countUnparsedTransaction();
}
