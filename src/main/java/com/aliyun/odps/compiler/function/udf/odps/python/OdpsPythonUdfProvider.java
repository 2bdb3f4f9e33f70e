/*
 * Loads a Python function definition from the Python resources attached to a catalog function,
 * delegating the parsing to the loader. initialize must be called before loadFunctions, which
 * reads the context's properties and logger.
 */
package com.aliyun.odps.compiler.function.udf.odps.python;

import com.aliyun.odps.compiler.TypeError;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.OdpsUdfProvider;
import com.aliyun.odps.compiler.log.FunctionResolveDiag;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class OdpsPythonUdfProvider implements OdpsUdfProvider {
  FunctionExecutionContext context;

  Logger logger;
  PyOdpsUdfLoader loader;

  public OdpsPythonUdfProvider(String scratchDir) {
    loader = new PyOdpsUdfLoader(scratchDir);
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
    logger = context.getLogger();
    loader.initialize(context);
  }

  @Override
  public List<? extends OdpsPythonUdfFunction> loadFunctions(Function metaFunction) {
    OdpsPythonUdfFunction fun = null;
    UdfResolveException err = null;

    Properties compileProperties = context.getProperties();

    // Resources are tried in order, skipping non-Python ones, and the first one that yields a
    // function stops the search.
    for (Resource res : metaFunction.getResources()) {
      if (res.getType() != Resource.Type.PY) {
        continue;
      }
      File resFile = new File(res.getLocalPath());
      logger.log(new FunctionResolveDiag(
          "python resource file path: " + res.getLocalPath()));
      try {
        fun = loader.load(metaFunction, resFile.getAbsolutePath(), compileProperties);
      } catch (TypeError te) {
        // Type errors are only logged and the next resource is tried; resolve errors are kept, the
        // latest one overwriting earlier ones.
        logger.log(te);
      } catch (UdfResolveException ure) {
        err = ure;
      }

      if (fun != null) {
        break;
      }
    }

    if (fun == null) {
      if (err != null) {
        // With no function found, the last resolve error is rethrown; without one, null is
        // returned, for example when there is no Python resource.
        throw err;
      } else {
        return null;
      }
    }

    return Collections.singletonList(fun);
  }

  @Override
  public void close() throws IOException {}
}
