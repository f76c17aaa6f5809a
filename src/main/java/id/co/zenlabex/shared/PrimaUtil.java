package id.co.zenlabex.shared;

import java.util.LinkedList;
import java.util.List;

/**
 * Shared constants: two fixed labels and a public, mutable list of three status codes, filled when
 * the class loads.
 */
public class PrimaUtil {
	
	public static final String PENERIMA = "PENERIMA";
	public static final String TRANSFER = "TRANSFER";
	
	public static List<String> STATUS_PRIMA = new LinkedList<String>();
	
	static{
		STATUS_PRIMA.add("APP");
		STATUS_PRIMA.add("D/C");
		STATUS_PRIMA.add("D/F");
	}
}
