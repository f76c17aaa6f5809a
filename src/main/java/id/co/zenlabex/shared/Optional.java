package id.co.zenlabex.shared;

import java.util.LinkedList;
import java.util.List;

/**
 * Wraps a NameValueView list that starts empty; setList replaces it with the given list.
 */
public class Optional {
	private List<NameValueView> list = new LinkedList<NameValueView>();

	/**
	 * @return the list
	 */
	public List<NameValueView> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<NameValueView> list) {
		this.list = list;
	}
	
	
}
