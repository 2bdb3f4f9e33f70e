/*
 * Resolves a foreign server name for the current tenant into its server metadata paired with the
 * data wrapper selected by the server's fdw name. The mapping is read-only, and initialize must be
 * called before resolve so that the context and the wrapper resolver exist.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.fdw.BuiltInForeignDataWrapperResolver;
import com.aliyun.odps.compiler.fdw.ForeignDataWrapper;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Tenant;

public class OdpsForeignServerResolver implements ForeignServerResolver {

  private CompilerContext context;
  private BuiltInForeignDataWrapperResolver fdwResolver;

  @Override
  public ServerTypeInfo resolve(String key) {
    Tenant currentTenant = context.getOdps().getTenants().getCurrentTenant();
    // An unknown key yields null rather than an exception.
    Server server = currentTenant.getServers().get(key);
    if (server != null) {
      ForeignDataWrapper fdw = fdwResolver.lookup(server.getFdwName());
      return new ServerTypeInfo(server, fdw);
    } else {
      return null;
    }
  }

  @Override
  public ServerTypeInfo putIfAbsent(String key, ServerTypeInfo tableType) {
    // Servers come from tenant metadata, so adding or removing entries through this resolver is
    // refused.
    throw new UnsupportedOperationException();
  }

  @Override
  public ServerTypeInfo remove(String key) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void initialize(CompilerContext context) {
    this.context = context;
    this.fdwResolver = new BuiltInForeignDataWrapperResolver();
    fdwResolver.initialize(context);
  }
}
