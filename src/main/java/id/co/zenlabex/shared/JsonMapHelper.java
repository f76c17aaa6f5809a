/*
 * Same conversion as JsonHelper: a fresh default Gson turns the given object into JSON text.
 */
package id.co.zenlabex.shared;

import com.google.gson.Gson;

public class JsonMapHelper {
    public JsonMapHelper() {
        super();
    }

    public static String toJsonString(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }


}
