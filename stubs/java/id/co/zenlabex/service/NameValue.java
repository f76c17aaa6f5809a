/*
 * Replacement for the maker's persistence service (a separate server): a named value, used for
 * query parameters and for the columns of a projection row.
 */
package id.co.zenlabex.service;

public class NameValue implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
