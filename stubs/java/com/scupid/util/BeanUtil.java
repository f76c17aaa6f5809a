/*
 * Stand-in for com.scupid.util.BeanUtil, a third-party library that is not served: only
 * dumpBean, which the code calls to log a bean; it hands on to commons-lang3's reflection dump.
 */
package com.scupid.util;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class BeanUtil {

	public static String dumpBean(Object bean) {
		if (bean == null || bean instanceof String || bean instanceof Number || bean instanceof java.util.Map
				|| bean instanceof java.util.Collection) {
			return String.valueOf(bean);
		}
		return ReflectionToStringBuilder.toString(bean, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
