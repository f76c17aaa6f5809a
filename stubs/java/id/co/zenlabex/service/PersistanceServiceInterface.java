/*
 * Replacement for the maker's persistence service (a separate server): the calls that the web
 * application makes. The first argument names the Hibernate configuration, and so the database.
 * A filter string is "name=value;name=\"value\"", bound to the named parameters of the HQL.
 */
package id.co.zenlabex.service;

public interface PersistanceServiceInterface {

	Object queryById(String cfg, String entityName, Object id, NameValue[] skip);

	List query(String cfg, String hql, NameValue[] params, int start, int max);

	List query(String cfg, String hql, String filter, int start, int max);

	Object queryUnique(String cfg, String hql, NameValue[] params);

	Object queryUnique(String cfg, String hql, String filter);

	Object saveOnly(String cfg, Object entity, NameValue[] skip);
}
