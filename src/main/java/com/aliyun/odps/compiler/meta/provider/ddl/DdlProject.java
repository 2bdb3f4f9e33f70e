/*
 * A project in the DDL metadata tree. It owns a schema container seeded with a "default" schema,
 * and its project-level table, function and resource access goes to that schema. Parameters are
 * kept in a mutable map, from which getHboPlan reads a JSON object of plan strings keyed by
 * signature.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resources;
import com.aliyun.odps.compiler.meta.Schemas;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * project
 */
public class DdlProject implements Project {
  final DdlOdps odps;
  final String name;
  Map<String, String> params = new LinkedHashMap<String, String>();
  private final DdlSchemas schemas;

  DdlProject(DdlOdps odps, String name, String resourceBaseDir) {
    assert odps != null;
    assert name != null;
    assert resourceBaseDir != null;
    this.odps = odps;
    this.name = name;
    this.schemas = new DdlSchemas(odps);
    // Runs after name is assigned, because DdlSchema asks this project for its name to find the
    // resource directory.
    this.schemas.create(new DdlSchema(odps, this, "default", resourceBaseDir));
  }


  @Override
  public Schemas getSchemas() {
    return schemas;
  }

  @Override
  public Tables getTables() {
    return schemas.get("default").getTables();
  }
  @Override
  public Functions getFunctions() {
    return schemas.get("default").getFunctions();
  }
  @Override
  public Resources getResources() {
    return schemas.get("default").getResources();
  }
  @Override
  public Iterable<Table> listTables(Iterable<String> tableType) {
    // Ignores the requested table types and returns a new empty list.
    return Lists.newArrayList();
  }

  @Override
  public Map<String, String> getParameters() {
    return params;
  }

  /**
   * Parses odps.hbo.plan on every call. For example, {"s1":"p"} with signature s1 gives a plan
   * whose key is s1 and whose text is p. A missing parameter or signature returns null, and
   * malformed JSON makes Gson throw.
   */
  @Override
  public HboPlan getHboPlan(String signature) {
    String s = params.get("odps.hbo.plan");
    if (s == null) {
      return null;
    }

    Gson gson = new Gson();
    Map<String, String> map = gson.fromJson(s, Map.class);
    String hboStr = map.get(signature);
    if(hboStr == null) {
      return null;
    } else {
      return new HboPlan() {
        @Override
        public String getKey() {
          return signature;
        }

        @Override
        public String getPlan() {
          return hboStr;
        }
      };
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getProject() {
    return name;
  }

  @Override
  public String getOwner() {
    return null;
  }

  @Override
  public Date getCreationTime() {
    return null;
  }

  @Override
  public Date getLastModifiedTime() {
    return null;
  }
}
