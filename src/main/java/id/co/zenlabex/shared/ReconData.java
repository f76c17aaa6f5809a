package id.co.zenlabex.shared;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pairs an id with a row of values and an insertion-ordered map filled through setMap.
 */
public class ReconData {
	private int id;
	private String[] values;
	private Map map;
	
	public ReconData(int id, String[] values) {
		super();
		this.id = id;
		this.values = values;
		this.map = new LinkedHashMap();
	}

	public String[] getValues() {
		return values;
	}

	public int getId() {
		return id;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ReconData){
			ReconData f = (ReconData) obj;
			String[] values2 = f.getValues();
			if (values.length != values2.length) {
				return false;
			}
			for (int i = 0; i < values.length; i++) {
				if (!values[i].equals(values2[i])) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	
	/*A constant hash code is valid: equal objects always share it,
	 * and lookups fall back to equals().
	 * */
	@Override
	public int hashCode() {
		return 0;
	}
	
	/**
	 * A repeated key replaces its old value but keeps its first position.
	 */
	public void setMap(String key, String value){
		map.put(key, value);
	}
	
	public Map getMap(){
		return this.map;
	}
	
}
