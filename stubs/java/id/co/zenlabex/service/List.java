/*
 * Replacement for the maker's persistence service (a separate server): one page of a query's
 * results.
 */
package id.co.zenlabex.service;

public class List implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private Object[] items;

	public List(Object[] items) {
		this.items = items;
	}

	public Object[] getItems() {
		return items;
	}

	public Object getItems(int index) {
		return items[index];
	}
}
