/*
 * Converts any object to a JSON string with a new default Gson on each call, keeping no state.
 */
package id.co.zenlabex.shared;

import com.google.gson.Gson;

public class JsonHelper {
    public JsonHelper() {
        super();
    }

    public static String toJsonString(Object object) {
    	Gson gson = new Gson();
		return gson.toJson(object);
	}


}
