/*
 * Pages through prepaid transaction rows in mwlog.dlog, selected by the fixed code in PREPAID_CODE
 * matched against V_3. A caller can take the count first and then request successive pages by
 * offset and length. Both queries filter on the same code, so the count describes the rows that
 * paging can reach. The mapper keeps only each row's ID and its RAW blob, copied out as a byte
 * array.
 */
package id.co.zenlabex.btn.rekon.dao.impl;

import id.co.zenlabex.btn.rekon.dao.IPrepaidTransactionDao;
import id.co.zenlabex.btn.rekon.domain.PerpaidTransaction;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository("prepaidTransactionDao")
public class PrepaidTransactionDao extends SimpleJdbcDaoSupport implements	IPrepaidTransactionDao {
	
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Shared by the count and the page query; they stay consistent only while both filter on this
	 * one value.
	 */
	private static String PREPAID_CODE = "381020";
	private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
			
	@Autowired
	public PrepaidTransactionDao(@Qualifier("mwlogDataSource") DataSource dataSource) {
		super.setDataSource(dataSource);
		this.namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	@Override
	public List<PerpaidTransaction> findUnparsedTransaction(int offset, int length) {
		// One page: length rows from offset, in the order of ID.
		String sql = "select * from mwlog.dlog where V_3 = :prepaid_code order by ID offset :offset rows fetch first :length rows only";
		Map namedParameters = new HashMap();
		namedParameters.put("prepaid_code", PREPAID_CODE);
		// With length 100, offset 0 returns the first 100 rows by ID, offset 100 the next 100, and
		// an offset at or past the count returns an empty list.
		namedParameters.put("offset", offset);
		namedParameters.put("length", length);
		return namedParameterJdbcTemplate.query(sql, namedParameters, new PerpaidTransactionMapper());
	}

	@Override
	public int countUnparsedTransaction() {
		String sql = "select count(*) from mwlog.dlog where V_3 = :prepaid_code";
		Map namedParameters = Collections.singletonMap("prepaid_code", PREPAID_CODE);
		// queryForInt returns the single count value, which is zero when no row carries the code.
		return namedParameterJdbcTemplate.queryForInt(sql, namedParameters);
	}

	private static class PerpaidTransactionMapper implements RowMapper<PerpaidTransaction> {

		@Override
		public PerpaidTransaction mapRow(ResultSet rs, int rowNum)
				throws SQLException {
			PerpaidTransaction transaction = new PerpaidTransaction();
			transaction.setId(rs.getLong("ID"));
			Blob rawBlob = rs.getBlob("RAW");
			// Blob positions start at 1, and the int cast limits the copy to blobs of at most
			// Integer.MAX_VALUE bytes.
			transaction.setRaw(rawBlob.getBytes(1, (int) rawBlob.length()));
			
			return transaction;
		}
		
	}

}
