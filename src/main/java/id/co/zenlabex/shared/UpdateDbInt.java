/*
 * Declares boolean updateDb over a start and end date with two dsn and query pairs, optionally
 * plus a params Map.
 */
package id.co.zenlabex.shared;

import java.util.Map;

public interface UpdateDbInt {

    boolean updateDb(String startDate, String endDate, String dsn1, String queryLine1, String dsn2, String queryLine2);
    boolean updateDb(String startDate, String endDate, String dsn1, String queryLine1, String dsn2, String queryLine2, Map params);
}
