// Stand-in for the JSON library type of this name; written from the callers in the tree, handing on to Gson.
package com.alibaba.fastjson;

/**
 * The text is not the JSON that was asked for.
 */
public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
