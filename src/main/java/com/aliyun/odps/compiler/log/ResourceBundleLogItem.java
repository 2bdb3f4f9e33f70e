/*
 * A log item whose message format comes from a resource bundle, looked up by the full key
 * "category.key". It stores the level, start and end positions, params and creation time, and
 * toString renders it through LogItemMessage.
 */
package com.aliyun.odps.compiler.log;

import java.util.ResourceBundle;

public class ResourceBundleLogItem implements LogItem {
  LogLevel level;
  TokenPosition pos;
  String category;
  String messageKey;
  Object[] params;
  long timeMillis;
  TokenPosition endPos;
  ResourceBundle bundle;

  public ResourceBundleLogItem(ResourceBundle bundle, LogLevel level, String category,
                           String key, Object... params) {
    // Without a position, TokenPosition.DUMMY is used for both start and end.
    this(bundle, level, TokenPosition.DUMMY,
         category, key, params);
  }

  public ResourceBundleLogItem(ResourceBundle bundle, LogLevel level, TokenPosition pos,
                           String category, String key, Object... params) {
    // One position serves as both start and end.
    this(bundle, level, pos, pos, category, key, params);
  }

  public ResourceBundleLogItem(ResourceBundle bundle, LogLevel level, TokenPosition pos, TokenPosition endPos,
                           String category, String key, Object... params) {
    this.level = level;
    this.pos = pos;
    this.endPos = endPos;
    this.category = category;
    // For example, category "DATA" and key "x" give "DATA.x". getFormat looks up this same full
    // key, so bundle entries must use it.
    this.messageKey = category + "." + key;
    this.params = params;
    this.timeMillis = System.currentTimeMillis();
    this.bundle = bundle;
  }

  @Override
  public LogLevel getLevel() {
    return level;
  }

  @Override
  public long getTimeMillis() {
    return timeMillis;
  }

  @Override
  public TokenPosition getPos() {
    return pos;
  }

  @Override
  public TokenPosition getEndPos() {
    return endPos;
  }

  @Override
  public String getCategory() {
    return category;
  }

  @Override
  public String getMessageKey() {
    return messageKey;
  }

  @Override
  public Object[] getParams() {
    return params;
  }

  @Override
  public String getFormat() {
    // ResourceBundle.getString throws MissingResourceException when the key is absent.
    return bundle.getString(messageKey);
  }


  @Override
  public String toString() {
    return LogItemMessage.getMessage(this);
  }
}
