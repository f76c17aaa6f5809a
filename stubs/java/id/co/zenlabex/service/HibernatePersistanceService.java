/*
 * Replacement for the maker's persistence service (a separate server): Hibernate over the same
 * H2 database as the rest of the application, one SessionFactory per configuration name. The
 * connection of a configuration is the DSN that its property "rekon.dsn" names in
 * sqlconnection.properties.
 */
package id.co.zenlabex.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.metamodel.EntityType;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;
import org.hibernate.query.QueryParameter;
import org.hibernate.type.AbstractStandardBasicType;
import org.hibernate.type.Type;

public class HibernatePersistanceService implements PersistanceServiceInterface {

	private final Map<String, SessionFactory> factories = new HashMap<String, SessionFactory>();

	private synchronized SessionFactory factory(String cfg) {
		SessionFactory sf = factories.get(cfg);
		if (sf == null) {
			Configuration configuration = new Configuration().configure(cfg);
			String dsn = configuration.getProperty("rekon.dsn");
			Properties db = new Properties();
			InputStream in = getClass().getClassLoader().getResourceAsStream("sqlconnection.properties");
			try {
				db.load(in);
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			configuration.setProperty("hibernate.connection.driver_class", db.getProperty(dsn + ".driver"));
			configuration.setProperty("hibernate.connection.url", db.getProperty(dsn + ".url"));
			configuration.setProperty("hibernate.connection.username", db.getProperty(dsn + ".user"));
			configuration.setProperty("hibernate.connection.password", db.getProperty(dsn + ".password", ""));
			sf = configuration.buildSessionFactory();
			factories.put(cfg, sf);
		}
		return sf;
	}

	public Object queryById(String cfg, String entityName, Object id, NameValue[] skip) {
		SessionFactory sf = factory(cfg);
		Session session = sf.openSession();
		try {
			for (EntityType<?> type : sf.getMetamodel().getEntities()) {
				if (type.getName().equals(entityName)) {
					return session.get(type.getJavaType(), (Serializable) id);
				}
			}
			throw new IllegalArgumentException("Unknown entity " + entityName + " in " + cfg);
		} finally {
			session.close();
		}
	}

	public List query(String cfg, String hql, NameValue[] params, int start, int max) {
		return query(cfg, hql, toMap(params), start, max);
	}

	public List query(String cfg, String hql, String filter, int start, int max) {
		return query(cfg, hql, parseFilter(filter), start, max);
	}

	public Object queryUnique(String cfg, String hql, NameValue[] params) {
		return unique(cfg, hql, toMap(params));
	}

	public Object queryUnique(String cfg, String hql, String filter) {
		return unique(cfg, hql, parseFilter(filter));
	}

	public Object saveOnly(String cfg, Object entity, NameValue[] skip) {
		Session session = factory(cfg).openSession();
		Transaction tx = session.beginTransaction();
		try {
			Object saved = session.merge(entity);
			tx.commit();
			return saved;
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	private List query(String cfg, String hql, Map<String, Object> params, int start, int max) {
		Session session = factory(cfg).openSession();
		try {
			Query<?> query = bind(session.createQuery(hql), params);
			query.setFirstResult(start);
			if (max > 0) {
				query.setMaxResults(max);
			}
			java.util.List<?> rows = query.list();
			Object[] items = new Object[rows.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = rows.get(i) instanceof Object[] ? toRow((Object[]) rows.get(i)) : rows.get(i);
			}
			return new List(items);
		} finally {
			session.close();
		}
	}

	private Object unique(String cfg, String hql, Map<String, Object> params) {
		Session session = factory(cfg).openSession();
		try {
			return bind(session.createQuery(hql), params).uniqueResult();
		} finally {
			session.close();
		}
	}

	/** Binds the values that the query names, a String converted to the type the HQL expects. */
	private Query<?> bind(Query<?> query, Map<String, Object> params) {
		for (String name : query.getParameterMetadata().getNamedParameterNames()) {
			if (!params.containsKey(name)) {
				throw new IllegalArgumentException("No value for parameter " + name);
			}
			Object value = params.get(name);
			QueryParameter<?> parameter = query.getParameterMetadata().getQueryParameter(name);
			Type type = parameter.getHibernateType();
			if (value instanceof String && type instanceof AbstractStandardBasicType) {
				value = ((AbstractStandardBasicType<?>) type).fromString((String) value);
			}
			query.setParameter(name, value);
		}
		return query;
	}

	private static NameValue[] toRow(Object[] row) {
		NameValue[] nv = new NameValue[row.length];
		for (int i = 0; i < row.length; i++) {
			nv[i] = new NameValue();
			nv[i].setName(String.valueOf(i));
			nv[i].setValue(row[i]);
		}
		return nv;
	}

	private static Map<String, Object> toMap(NameValue[] params) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (params != null) {
			for (NameValue nv : params) {
				map.put(nv.getName(), nv.getValue());
			}
		}
		return map;
	}

	/** Parses name=value;name="value" (a quoted value may hold ';' and '\"' as '\\"'). */
	static Map<String, Object> parseFilter(String filter) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		int i = 0;
		int n = filter == null ? 0 : filter.length();
		while (i < n) {
			int eq = filter.indexOf('=', i);
			if (eq < 0) {
				throw new IllegalArgumentException("No '=' in filter: " + filter);
			}
			String name = filter.substring(i, eq).trim();
			StringBuilder value = new StringBuilder();
			i = eq + 1;
			if (i < n && filter.charAt(i) == '"') {
				for (i++; i < n && filter.charAt(i) != '"'; i++) {
					if (filter.charAt(i) == '\\' && i + 1 < n) {
						i++;
					}
					value.append(filter.charAt(i));
				}
				if (i >= n) {
					throw new IllegalArgumentException("Unclosed quote in filter: " + filter);
				}
				i = filter.indexOf(';', i);
			} else {
				int end = filter.indexOf(';', i);
				value.append(filter.substring(i, end < 0 ? n : end).trim());
				i = end;
			}
			map.put(name, value.toString());
			if (i < 0) {
				break;
			}
			i++;
		}
		return map;
	}
}
