/*
 * Forwards every log item to the wrapped logger and also records a JSON object on the given
 * stream. The constructor opens the top-level object. Items whose category starts with "DATA." are
 * serialized at once as named members, while other items and all group items are held in a list
 * until close. close writes that list as one "log" array, then ends and closes the object. If
 * opening fails, the writer is dropped, so every put, flush and close write does nothing while
 * forwarding goes on.
 */
package com.aliyun.odps.compiler.log;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Non-DATA items are buffered and written on close under one "log" key, while DATA.* items
 * are written at once under their message key.
 */
public class PlaybackLogger extends DecoratorLogger {

  static class DefaultLogItemSerializer implements
                                        LogItemSerializer<LogItem> {

    @Override
    public JsonElement serialize(LogItem item) {
      JsonObject jsonItem = new JsonObject();
      jsonItem.add("time", new JsonPrimitive(item.getTimeMillis()));
      TokenPosition pos = item.getPos();
      if (pos != null) {
        String posStr = pos.getLine() + ":" + pos.getCol();
        jsonItem.add("pos", new JsonPrimitive(posStr));
      }
      jsonItem.add("level", new JsonPrimitive(item.getLevel().getSeverity()));
      jsonItem.add("key", new JsonPrimitive(item.getMessageKey()));
      JsonArray jsonParams = new JsonArray();
      for (Object p : item.getParams()) {
        jsonParams.add(new JsonPrimitive(p == null ? "" : p.toString()));
      }
      jsonItem.add("params", jsonParams);
      return jsonItem;
    }
  }

  /**
   * Null after a failed open and after close; every writing method checks it first.
   */
  private JsonWriter jsonWriter;
  private Gson gson;
  private List<LogItem> items = new ArrayList<>();
  private final DefaultLogItemSerializer defaultLogItemSerializer = new DefaultLogItemSerializer();

  /**
   * Holds only the latest failure from writing a DATA item; earlier ones are overwritten.
   */
  private Throwable unexpectedError;

  /**
   * On IOException the half-built writer is closed and nulled, so the logger still forwards items
   * but writes no JSON.
   */
  public PlaybackLogger(Logger lowLevelLogger, OutputStream fileSink) {
    super(lowLevelLogger);

    IOException ie = null;
    try {
      jsonWriter = new JsonWriter(new OutputStreamWriter(fileSink));
      gson = new Gson();
      jsonWriter.beginObject();
    } catch (IOException e) {
      ie = e;
    }

    if (ie != null) {
      if (jsonWriter != null) {
        try {
          jsonWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      jsonWriter = null;

    }

  }
  @Override
  public final void log(LogItem item) {
    super.log(item);

    String category = item.getCategory();
    // DATA items are written in the order they are logged, so they land before the "log" member
    // that close adds last.
    if (!category.startsWith("DATA.")) {
      items.add(item);
    } else {
      try {
        put(item.getMessageKey(), serialize(item));
      } catch (Throwable e) {
        // Kept so that callers can report it through getUnexpectedError().
        unexpectedError = e;
      }
    }
  }

  /**
   * Items that implement LogItemSerializer produce their own JSON; all others use the default
   * shape.
   */
  private JsonElement serialize(LogItem logItem) {
    if (logItem instanceof LogItemSerializer) {
      LogItemSerializer serializer = (LogItemSerializer) logItem;
      return serializer.serialize(serializer);
    } else {
      return defaultLogItemSerializer.serialize(logItem);
    }
  }

  @Override
  public final void log(LogItemGroup e) {
    super.log(e);
    // Group members are buffered whatever their category, so even DATA ones end up in the "log"
    // array.
    Collections.addAll(items, e.getItems());
  }

  /**
   * Serializes the buffered items at call time, all under the single key "log"; an empty buffer
   * gives an empty map, so no "log" member is written.
   */
  public Map<String, JsonArray> getItems() {
    Map<String, JsonArray> itemMap = Maps.newHashMap();
    String logCategory = "log";

    for (LogItem logItem : items) {
      JsonArray itemArray = itemMap.getOrDefault(logCategory, new JsonArray());
      itemArray.add(serialize(logItem));
      itemMap.put(logCategory, itemArray);
    }
    return itemMap;
  }

  public void put(String key, Object value) throws IOException {
    if (jsonWriter != null) {
      jsonWriter.name(key);
      // Uses Gson reflection on the value's runtime class.
      gson.toJson(value, value.getClass(), jsonWriter);
    }
  }

  public void put(String key, JsonElement value) throws IOException {
    if (jsonWriter != null) {
      jsonWriter.name(key);
      gson.toJson(value, jsonWriter);
    }
  }

  public Throwable getUnexpectedError() {
    return unexpectedError;
  }

  /**
   * Called once, from close, so that "log" is written only once in the JSON object.
   */
  private void dump() throws IOException {
    Map<String, JsonArray> itemMap = getItems();
    if (itemMap != null) {
      for (String key : itemMap.keySet()) {
        put(key, itemMap.get(key));
      }
    }
    // Clearing the buffer means a second close writes no second "log" member.
    items.clear();
  }

  public void flush() throws IOException {
    if (jsonWriter != null) {
      jsonWriter.flush();
    }
  }

  /**
   * dump must run before endObject so that "log" sits inside the object; the finally block closes
   * and nulls the writer even if writing fails, which turns later calls into no-ops.
   */
  public void close() throws IOException {
    try {
      dump();
      flush();
      if (jsonWriter != null) {
        jsonWriter.endObject();
      }
    } finally {
      if (jsonWriter != null) {
        jsonWriter.close();
        jsonWriter = null;
      }
    }
  }
}
