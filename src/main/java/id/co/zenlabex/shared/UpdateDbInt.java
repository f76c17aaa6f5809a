package id.co.zenlabex.shared;

import java.util.Map;

public interface UpdateDbInt {

    /**
     * Returns whether the update succeeded. The overload also takes an extra params map.
     */
    boolean updateDb(String name, String value, String key, String table, String column, String jdbcConnection);
    boolean updateDb(String name, String value, String key, String table, String column, String jdbcConnection, Map params);
}
