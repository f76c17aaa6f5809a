/*
 * Copies a JavaBean by creating a new instance of its class and setting on it every property that
 * BeanUtils describes. It recurses into bean-valued properties and arrays of beans. Every bean
 * class reached needs a public no-argument constructor and a setter for each readable property,
 * since each described property is set on the copy.
 */
package id.co.zenlabex.shared;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Java tidak support yg namanya deepcopy untuk pass by argument
 * 
 *
 */
public class CopyObject {

	protected static Log log = LogFactory.getLog(CopyObject.class);
	
	public static Object deepCopy(Object bean) throws Exception {
		
		// Class.newInstance needs an accessible no-argument constructor and passes on any
		// exception that constructor throws.
		Object object = bean.getClass().newInstance();
		Map map = BeanUtils.describe(bean);
		// describe includes a "class" entry from getClass(), which has no setter, so it is removed
		// before copying.
		map.remove("class");
		Iterator i = map.keySet().iterator();
		Object obj = null;
		while (i.hasNext()) {
			String key = (String)i.next();
			log.info("key >> "+key);
			// Values are read again with PropertyUtils because describe turns every value into a
			// String.
			obj = PropertyUtils.getProperty(bean,key);
			log.info("obj >> "+obj);
			if (obj instanceof Object[]) {
				if (obj != null) {
					Object [] arrObj = (Object [])obj;
					// The element class name is cut out of the array class name:
					// "[Ljava.lang.String;" gives "java.lang.String".
					String name = arrObj.getClass().getName().substring(arrObj.getClass().getName().indexOf("[L")+2, arrObj.getClass().getName().indexOf(";"));
					log.info("name >> "+name);
					Class cls = Class.forName(name);
					Object arr = Array.newInstance(cls, arrObj.length);
					for (int j=0;j<arrObj.length;j++) {
						// Each bean element is copied recursively, so a null element or a cycle between
						// beans will fail; elements of a java.* class (String, Integer, ...) are shared.
						Array.set(arr, j, name.startsWith("java.") ? arrObj[j] : deepCopy(arrObj[j]));
					}
					PropertyUtils.setProperty(object,key,arr);
				}
				else {
					PropertyUtils.setProperty(object,key,null);
				}
			}
			else {
				if (obj != null) {
					// Immutable types, and the listed Calendar, Date, byte[] and collection values,
					// are shared by reference, not copied.
					if (obj instanceof Calendar) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Date) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof BigDecimal) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Long) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Integer) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Double) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Float) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Boolean) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Short) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Byte) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Short) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Character) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof BigInteger) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof String) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof byte[]) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else if (obj instanceof Collection || obj instanceof Map) {
						PropertyUtils.setProperty(object,key,obj);
					}
					else {
						// Any other value is treated as a bean and copied recursively, so its
						// class also needs a no-argument constructor.
						PropertyUtils.setProperty(object,key,deepCopy(obj));
					}
				}
				else {
					// A null property stays null on the copy.
					PropertyUtils.setProperty(object,key,null);
				}
			}
		}
		return object;
		
	}
			
}
