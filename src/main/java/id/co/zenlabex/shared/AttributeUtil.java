/*
 * Finds an Attribute by name through the persistence service and returns its type field. A null
 * name, an empty name or a name with no match gives null. Failures are logged and rethrown as
 * RuntimeException.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.mwapp.Attribute;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttributeUtil {

	protected static Log log = LogFactory.getLog(AttributeUtil.class);

	public static String getAttributeValue(PersistanceServiceInterface psi, String name) throws Exception {
		String value = null;
		try {
			if (!Util.isNullOrEmpty(name)) {
				// The filter is passed as name=value text matching the :name placeholder in the
				// query.
				String attribute_filterStr = "name="+name;
				Attribute attribute = (Attribute) psi.queryUnique("hibernate-mwapp.cfg.xml", "FROM Attribute WHERE name = :name", attribute_filterStr);
				if (attribute != null) value = attribute.getType();
			}
			return value;
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
