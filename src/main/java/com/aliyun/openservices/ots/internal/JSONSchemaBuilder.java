/*
 * Converts between objects and JSON with Gson, routing PartitionDescriptorRangeValue through
 * PartitionDescriptorRangeTypeAdaptor in both directions. fromJson reads the stream as UTF-8, and
 * toJson turns the JSON string into bytes with OTSUtil.dataEncode.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptorRangeTypeAdaptor;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptorRangeValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class JSONSchemaBuilder {

    /**
     * A new Gson is built for every call, so the two methods share no state.
     */
    private static Gson createGsonParser() {
        return new GsonBuilder()
            .registerTypeAdapter(PartitionDescriptorRangeValue.class, new PartitionDescriptorRangeTypeAdaptor())
            .create();
    }

    public static Object fromJson(InputStream input, Class<?> clazz) {
    	Object content = null;
    	try {
    		JsonReader jsonReader = new JsonReader(new InputStreamReader(input, "utf-8"));
            content = createGsonParser().fromJson(jsonReader, clazz);
    	} catch (UnsupportedEncodingException e) {
    		// Every Java platform must support UTF-8, so this unchecked rethrow is not expected to
    		// run.
    		throw new RuntimeException("编码类型不支持：utf-8");
    	}
    	return content;
    }

    public static byte[] toJson(Object obj) {
    	String content = createGsonParser().toJson(obj);
    	return OTSUtil.dataEncode(content);
    }
}
