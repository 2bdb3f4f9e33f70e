/*
 * Foreign server defined by a CREATE SERVER statement. create copies the statement's name, wrapper
 * name and options into a DdlServer, whose constructor lower-cases the server name.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.CreateServerStatement;
import com.aliyun.odps.compiler.OptionItem;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Server;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DdlServer implements Server {
  String name;
  String owner;
  Date createTime;
  Map<String, String> parameters;
  String fdwName;

  public DdlServer(String name, String owner, Date createTime, String fdwName, Map<String, String> parameters) {
    assert name != null;
    this.name = name.toLowerCase();
    this.owner = owner;
    this.createTime = createTime;
    this.fdwName = fdwName;
    this.parameters = parameters;
  }

  /**
   * Options are stored in statement order, and a repeated key keeps its last value. The wrapper
   * name is lower-cased, the owner is empty and no creation time is recorded.
   */
  public static DdlServer create(Odps odps, CreateServerStatement t) {
    String name = t.getName().name();
    Map<String, String> params = new LinkedHashMap<String, String>();
    if (t.getOptions() != null) {
      for (OptionItem option : t.getOptions()) {
        params.put(option.getKey().name(), option.getValue().value());
      }
    }

    return new DdlServer(name, "", null, t.getFdwName().name().toLowerCase(), params);
  }


  //TODO 是否应该放在Tenant中 ?
  @Override
  public Map<String, String> getParameters() {
    return parameters;
  }

  /**
   * Servers belong to no project. DdlOdps registers them with the current tenant.
   */
  @Override
  public String getProject() {
    return null;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getOwner() {
    return owner;
  }

  @Override
  public String getFdwName() {
    return fdwName;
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
