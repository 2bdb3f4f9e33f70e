/*
 * Resolves user-defined functions by first making sure each resource of the function is available
 * locally, then asking a chain of providers in order until one returns functions. The chain starts
 * with Java, Python and SQL providers, and initialize appends one more per factory in the shared
 * static registry, so factories must be registered before initialize. A few built-in names backed
 * by resources are skipped, and close closes each provider in the chain.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.OdpsUdfProvider;
import com.aliyun.odps.compiler.function.udf.OdpsUdfProviderFactory;
import com.aliyun.odps.compiler.function.udf.UdfFunction;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaUdfProvider;
import com.aliyun.odps.compiler.function.udf.odps.python.OdpsPythonUdfProvider;
import com.aliyun.odps.compiler.function.udf.odps.sql.OdpsSqlUdfProvider;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.provider.metamanager.ResourceDownloadException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDefinedFunctionProvider implements OdpsUdfProvider {

    /**
     * Insertion-ordered, so providers are tried in the order added: the three built-in kinds
     * first, then factory-created ones.
     */
    private Set<OdpsUdfProvider> udfProviders = new LinkedHashSet<OdpsUdfProvider>();

    UserDefinedFunctionProvider(String scratchDir, CompilerContext compilerContext) {
        this.udfProviders.add(new OdpsJavaUdfProvider());
        this.udfProviders.add(new OdpsPythonUdfProvider(scratchDir));
        this.udfProviders.add(new OdpsSqlUdfProvider(compilerContext));
    }

    /**
     * Static and shared by every instance; factories registered here are used by any later
     * initialize call.
     */
    private static Set<OdpsUdfProviderFactory> registeredUdfProvider = new LinkedHashSet<OdpsUdfProviderFactory>();

    public static void registerUdfProvider(OdpsUdfProviderFactory udfProvider) {
        registeredUdfProvider.add(udfProvider);
    }

    /**
     * Maps lower-case function names to the class path that marks them as built-ins carrying
     * resources.
     */
    public final static Map<String, String> builtinFunctionWithResources = new HashMap<String, String>();

    static {
        builtinFunctionWithResources.put("uniform", "com.aliyun.odps.udf.UDFUniform");
        builtinFunctionWithResources.put("udf_normalize",
                                         "com.aliyun.odps.udf.UDFNormalize");
        builtinFunctionWithResources.put("segment", "com.aliyun.odps.udf.UDFSegment");
        builtinFunctionWithResources.put("synonym", "com.aliyun.odps.udf.UDFSynonym");
    }

    @Override
    public List<? extends UdfFunction> loadFunctions(Function odpsFun) {
        List<Resource> odpsResources = odpsFun.getResources();
        for (Resource r : odpsResources) {
            // A null entry ends resolution with a null result before any later resource is
            // checked.
            if (r == null) {
                return null;
            }
            try {
                // make sure the resource is available locally
                r.getLocalPath();
            } catch (ResourceDownloadException ex) {
                // A download failure becomes a resolve error naming the resource, and no provider
                // is tried.
                throw new UdfResolveException("download.resource.fail", r.getName(),
                                              ex.getMessage());
            }
        }

        if (isBuiltinFunctionWithResources(odpsFun)) {
            // no need to resolve built-in functions with resources
            return null;
        }

        // try each provider in order; the first one returning functions wins
        List<? extends UdfFunction> functions = null;
        UdfResolveException resolveException = null;
        // A provider that returns null or throws passes control to the next one; only the last
        // exception thrown is kept.
        for (OdpsUdfProvider udfProvider : udfProviders) {
            try {
                functions = udfProvider.loadFunctions(odpsFun);
                if (functions == null) {
                    continue;
                }
                break;
            } catch (UdfResolveException ure) {
                resolveException = ure;
            }
        }
        if (functions == null) {
            // When no provider threw, a generic load failure naming the class path and function is
            // raised instead, so this path never returns null.
            if (resolveException == null) {
                resolveException = new UdfResolveException("function.udf.load.fail",
                                                           odpsFun.getClassPath(),
                                                           odpsFun.getName());
            }
            throw resolveException;
        }

        return functions;
    }

    private static boolean isBuiltinFunctionWithResources(Function odpsFun) {
        // The name is lower-cased before lookup and the class path compared ignoring case, so a
        // function named Uniform with class path com.aliyun.odps.udf.udfuniform matches.
        String className = builtinFunctionWithResources
            .get(odpsFun.getName().toLowerCase());
        return className != null && className.equalsIgnoreCase(odpsFun.getClassPath());
    }

    @Override
    public void close() throws IOException {
        if (udfProviders != null) {
            for (OdpsUdfProvider udfProvider : udfProviders) {
                udfProvider.close();
            }
        }

    }

    @Override
    public void initialize(FunctionExecutionContext context) {
        for (OdpsUdfProvider udfProvider : udfProviders) {
            udfProvider.initialize(context);
        }

        // Each call creates and initializes a fresh provider from every registered factory and
        // appends it after the built-ins.
        for (OdpsUdfProviderFactory providerFactory : registeredUdfProvider) {
            OdpsUdfProvider provider = providerFactory.create();
            provider.initialize(context);
            udfProviders.add(provider);
        }
    }
}
