/*
 * Wraps a data task and a list of suggestions as an execution plan that is never DDL and needs no
 * verification. Its readable output is the suggestion list as pretty-printed JSON, which explain
 * returns whatever flags it gets. setSuggestions can be called after construction.
 */
package com.aliyun.odps.compiler.suggestion;

import com.aliyun.odps.compiler.ExecutionPlan;
import com.aliyun.odps.compiler.OdpsDataTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class SuggestionPlan implements ExecutionPlan {
  private static Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private OdpsDataTask dataTask;
  private List<Suggestion> suggestions;

  public SuggestionPlan(OdpsDataTask dataTask) {
    this.dataTask = dataTask;
  }

  public void setSuggestions(List<Suggestion> suggestions) {
    this.suggestions = suggestions;
  }

  @Override
  public String getName() {
    return "SQLSuggest";
  }

  @Override
  public boolean isDdl() {
    return false;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    return toJson();
  }

  @Override
  public void verify() {
  }

  @Override
  public byte[] toByteArray() {
    return new byte[0];
  }

  public String toJson() {
    // Without suggestions the JSON is an empty array rather than "null".
    return suggestions != null ? GSON.toJson(suggestions) : "[]";
  }

  public OdpsDataTask getDataTask() {
    return dataTask;
  }
}
