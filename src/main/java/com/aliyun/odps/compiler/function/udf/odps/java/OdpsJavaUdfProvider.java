/*
 * Loads a function's Java class from its JAR resources and hands it to a chain of loaders.
 * initialize builds the chain: the Hive loader when Hive compatible, the Flink loader when
 * odps.sql.enable.flink.udf is true, and the ODPS loader last. It must run before loadFunctions.
 * loadFunctions adds the JARs to one shared class loader, loads the class by its class path, and
 * keeps the first non-null loader result. The class loader persists across calls until close
 * releases it.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.UdfNoOverloadsException;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;
import com.aliyun.odps.compiler.function.udf.OdpsUdfProvider;
import com.aliyun.odps.compiler.function.udf.flink.java.FlinkJavaUdfLoader;
import com.aliyun.odps.compiler.function.udf.hive.java.HiveJavaUdfLoader;
import com.aliyun.odps.compiler.log.FunctionResolveDiag;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class OdpsJavaUdfProvider implements OdpsUdfProvider {
    private Logger logger;
    /**
     * List order is priority order; the ODPS loader is always last.
     */
    private List<JavaUdfLoader> udfLoaders;
    /**
     * Created lazily and shared by every loadFunctions call, so JAR URLs accumulate across
     * functions.
     */
    private UdfClassLoader classLoader;

    /**
     * Exists to make URLClassLoader's protected addURL callable from the provider.
     */
    public static class UdfClassLoader extends URLClassLoader {
        public UdfClassLoader(ClassLoader parent) {
            super(new URL[0], parent);
        }

        @Override
        public void addURL(URL url) {
            super.addURL(url);
        }
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
        logger = context.getLogger();

        udfLoaders = new ArrayList<>();
        if (context.isHiveCompatible()) {
            udfLoaders.add(new HiveJavaUdfLoader());
        }
        if (Boolean.parseBoolean(context.getProperties().getProperty(
                "odps.sql.enable.flink.udf"))) {
            udfLoaders.add(new FlinkJavaUdfLoader());
        }

        udfLoaders.add(new OdpsJavaUdfLoader());

        for (JavaUdfLoader loader : udfLoaders) {
            loader.initialize(context);
        }
    }

    @Override
    public List<? extends JavaUdfFunction> loadFunctions(Function metaFunction) {
        List<File> jarFiles = new ArrayList<>();
        for (Resource res : metaFunction.getResources()) {
            // Only JAR resources contribute to the class path; other resource types are ignored.
            if (res.getType() != Resource.Type.JAR) {
                continue;
            }

            File resFile = new File(res.getLocalPath());
            jarFiles.add(resFile);
            logger.log(new FunctionResolveDiag("got jar resource: "
                    + resFile.getPath()));
        }

        String name = metaFunction.getName();
        String classPath = metaFunction.getClassPath();

        Class<?> clazz = null;
        LoadedFunctions<?> functions = null;

        // Errors are mapped as follows: IOException becomes an io error, and linkage, version and
        // runtime failures become fail.class after the stack trace is logged. A class not found
        // after the retry returns null instead of raising an error.
        try {
            clazz = tryLoadClassFromJar(classPath, jarFiles);
        } catch (IOException ioe) {
            throw new UdfResolveException("function.udf.io.exception", name, ioe.getMessage());
        } catch (NoClassDefFoundError | UnsupportedClassVersionError | RuntimeException ex) {
            StringWriter sw = new StringWriter();
            try (PrintWriter pw = new PrintWriter(sw)) {
                ex.printStackTrace(pw);
            }
            logger.log(new FunctionResolveDiag("encounter runtime exception: " + sw));
            throw new UdfResolveException("function.udf.fail.class", classPath, name, ex.getMessage());
        } catch (ClassNotFoundException ignore) {
            return null;
        }
        try {
            // Each loader returns null for classes it does not handle, so the first non-null
            // result wins.
            for (JavaUdfLoader udfLoader : udfLoaders) {
                functions = udfLoader.loadFunctions(clazz, metaFunction);
                if (functions != null) {
                    break;
                }
            }
            // The error names only the JAR file name, e.g. a class loaded from /tmp/x/udf.jar is
            // reported as "udf.jar".
            if (functions == null) {
                String fileName = clazz.getProtectionDomain().getCodeSource().getLocation().getFile();
                String baseName = Paths.get(fileName).getFileName().toString();
                throw new UdfResolveException("function.udf.invalid.class", classPath, baseName, name);
            }
        } catch (NoClassDefFoundError ndfe) {
            throw new UdfResolveException("function.udf.fail.class", classPath, name, ndfe.getMessage());
        }

        // An empty result means a loader accepted the class but produced no usable overloads; its
        // warnings travel with the exception.
        if (functions.isEmpty()) {
            throw new UdfNoOverloadsException(name, classPath, functions.getWarnings());
        } else {
            return (List<? extends JavaUdfFunction>) functions;
        }
    }

    /**
     * Appends this function's JARs to the shared loader before looking up the class. A
     * ClassNotFoundException from the retry propagates to the caller.
     */
    private Class<?> tryLoadClassFromJar(String classPath, List<File> jarFiles)
            throws IOException, ClassNotFoundException {
        if (this.classLoader == null) {
            this.classLoader = new UdfClassLoader(OdpsJavaUdfProvider.class.getClassLoader());
        }

        for (File jarFile : jarFiles) {
            URL url = jarFile.toURI().toURL();
            this.classLoader.addURL(url);
        }

        try {
            return this.classLoader.loadClass(classPath);
        } catch (ClassNotFoundException ex) {
            // retry once with a fresh class loader holding the same URLs
            logger.log(new FunctionResolveDiag("class " + classPath + " not found in resources, retrying..."));
            // The URLs are captured before the field is replaced, and the replacement becomes the
            // shared loader for later calls.
            URL[] extras = this.classLoader.getURLs();
            this.classLoader = new UdfClassLoader(OdpsJavaUdfProvider.class.getClassLoader());
            for (URL extra : extras) {
                this.classLoader.addURL(extra);
            }
            return this.classLoader.loadClass(classPath);
        }
    }

    @Override
    public void close() throws IOException {
        // Null when loadFunctions never loaded a class.
        if (classLoader != null) {
            classLoader.close();
        }
    }
}
