/*
 * Layers temporary resources over another ResourceTypeResolver. resolve checks the temporary map
 * first, keyed by upper-cased project:name, and falls back to the inner resolver. create stores
 * the resource and also hands it to the task resource manager taken from the compile command's
 * query context, so initialize must run before create.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Resource;

import java.util.HashMap;
import java.util.Map;

public class TempResourceTypeResolver implements ResourceTypeResolver {

  private ResourceTypeResolver innerResover;
  private Map<String, Resource> tempResources;
  private Logger logger;
  private TaskResourceManager taskResourceManager;

  public TempResourceTypeResolver(ResourceTypeResolver innerResover) {
    this.innerResover = innerResover;
    this.tempResources = new HashMap<>();
  }

  @Override
  public Resource resolve(String project, String resource) {
    Resource r = tempResources.get(getName(project, resource));
    if (r != null) {
      return r;
    }

    return innerResover.resolve(project, resource);
  }

  @Override
  public void create(Resource resource) {
    String name = getName(resource.getProject(), resource.getName());
    if (tempResources.containsKey(name)) {
      // A duplicate is logged at the EOF token position and then overwritten by the put below.
      logger.log(new TypeError(Token.EOF, "resource.already.defined", resource.getName()));
    }
    tempResources.put(name, resource);
    taskResourceManager.addTempResource(resource);
  }

  @Override
  public void initialize(CompilerContext ctx) {
    innerResover.initialize(ctx);
    logger = ctx.getLogger();
    taskResourceManager = ctx.getCompileCommand().getQueryContext().getTaskResourceManager();
  }

  private String getName(String project, String resourceName) {
    return (project + ":" + resourceName).toUpperCase();
  }
}
