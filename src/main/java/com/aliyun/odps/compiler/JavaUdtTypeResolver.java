/*
 * Resolves class names written in SQL to UDT struct types by loading Java classes through a
 * private class loader whose path grows with each JAR resource added. initialize must run before
 * resolve: it creates the loader, registers the JARs named in the session resources property, and
 * turns the session import list into wildcard packages and single-class mappings. resolve then
 * tries the qualified name, nested-class forms, explicit imports, the default package and wildcard
 * imports, in that order. close releases the loader.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaUdfProvider;
import com.aliyun.odps.compiler.log.FunctionResolveDiag;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.ResourceReference;
import com.aliyun.odps.compiler.meta.provider.metamanager.ResourceDownloadException;
import com.aliyun.odps.compiler.type.JavaArrayType;
import com.aliyun.odps.compiler.type.LanguageExtension;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.UdtStructType;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class JavaUdtTypeResolver implements UdtTypeResolver, Closeable {

  private OdpsJavaUdfProvider.UdfClassLoader classLoader = null;
  private TypeConversion typeConversion;
  /**
   * Packages from wildcard imports; java.lang is appended last, so user imports are searched
   * first.
   */
  private List<String> defaultImports = new ArrayList<>();
  /**
   * Maps a simple class name to its package, filled from single-class imports.
   */
  private Map<String, String> classMap = new HashMap<>();

  private LanguageExtension<Type, Class> languageExtension;
  private CompilerContext context;

  @Override
  public void initialize(CompilerContext context) {
    this.context = context;
    classLoader = new OdpsJavaUdfProvider.UdfClassLoader(JavaUdtTypeResolver.class.getClassLoader());
    typeConversion = context.getTypeConversion();
    languageExtension = typeConversion.getLanguageExtension(TypeConversion.Language.JAVA);
    String property = context.getProperties().getProperty("odps.sql.session.resources");
    if (property != null) {
      BadResourceFormatException.BadResourceFormatExceptionBuilder builder = BadResourceFormatException.builder();
      // References are resolved against the default project. Malformed entries are collected in
      // the builder and logged once, after all valid ones are registered.
      List<ResourceReference> resourceReferences =
          MetaInfoGen
              .getResourceReferences(context.getDefaultProject(), Collections.singletonList(new StringLiteral(property)),
                                     builder);
      for (ResourceReference res : resourceReferences) {
        addUdtResource(res.getProject(), res.getName());
      }
      if (builder.any()) {
        context.getLogger().log(builder.build());
      }
    }
    property = context.getProperties().getProperty("odps.sql.session.java.imports");
    if (property != null) {
      String[] split = property.split(",");
      for (String s : split) {
        s = s.trim();
        if (s.endsWith(".*")) {
          // "com.example.*" becomes package "com.example".
          defaultImports.add(s.substring(0, s.length() -2));
        } else {
          // "com.example.Point" maps Point to com.example. Entries with no dot past the first
          // character, including empty ones, are skipped.
          int dot = s.lastIndexOf(".");
          if (dot > 0) {
            classMap.put(s.substring(dot + 1), s.substring(0, dot));
          }
        }
      }
    }
    defaultImports.add("java.lang");
  }

  @Override
  public UdtStructType resolve(String packageName, String className) {
    // Null until initialize has run.
    if (classLoader == null) {
      return null;
    }
    // Each trailing "[]" is peeled off recursively and wrapped as an array type, so "Point[][]"
    // becomes an array of an array of Point.
    if (className.endsWith("[]")) {
      return JavaArrayType.create(languageExtension,
                                  resolve(packageName, className.substring(0, className.length() - 2)));
    }
    if (packageName != null) {
      UdtStructType struct = getClass(packageName, className);
      if (struct != null) {
        return struct;
      }
      // On a miss, the last package segment is treated as an outer class. "a.b.Outer" with Inner
      // retries as package "a.b" with "Outer$Inner", then as "a" with "b$Outer$Inner", and finally
      // takes the unqualified path.
      String[] split = packageName.split("\\.");
      if (split.length > 1) {
        StringBuilder sb = new StringBuilder(packageName.length());
        for (int i = 0; i < split.length - 1; i++) {
          if (i > 0) {
            sb.append(".");
          }
          sb.append(split[i]);
        }
        return resolve(sb.toString(), split[split.length - 1] + "$" + className);
      } else {
        // "Character.UnicodeBlock" arrives as package Character and becomes the unqualified
        // "Character$UnicodeBlock", which the java.lang default import finds.
        return resolve(null, packageName + "$" + className);
      }
    } else {
      packageName = classMap.get(className);
      // An explicit import is final: its result, even null, is returned without trying other
      // packages.
      if (packageName != null) {
        return getClass(packageName, className);
      }

      UdtStructType struct = getClass(null, className);
      if (struct != null) {
        return struct;
      }
      for (String defaultImport : defaultImports) {
        struct = getClass(defaultImport, className);
        if (struct != null) {
          return struct;
        }
      }
    }
    return null;
  }

  private void addUdtResource(String projectName, String res) {
    addUdtResource(context.getResourceResolver().resolve(projectName, res));
  }

  @Override
  public boolean addUdtResource(Resource resolve) {
    if (resolve == null) {
      return false;
    }
    if (resolve.getType() != Resource.Type.JAR) {
      resolve.getLocalPath();
      return false;
    }
    // The resource is recorded before its path is added, so getResources includes it even when
    // loading fails below.
    resources.add(resolve);
    try {
      classLoader.addURL(new File(resolve.getLocalPath()).toURI().toURL());
      return true;
    } catch (ResourceDownloadException ex) {
      context.getLogger()
          .log(new TypeError(Token.EOF,
                             "download.resource.fail",
                             resolve.getName(),
                             ex.getMessage()));
    } catch (MalformedURLException e) {
      context.getLogger().log(
          new FunctionResolveDiag("error loading resource " + resolve.getName() + ": bad local path " +
                                  resolve.getLocalPath()));
    }
    return false;
  }

  private Set<Resource> resources = new HashSet<>();

  @Override
  public Set<Resource> getResources() {
    return resources;
  }

  public UdtStructType getClass(String packageName, String className) {
    try {
      // Only ClassNotFoundException maps to null; linkage errors from a class that exists but
      // cannot be loaded propagate.
      Class<?> aClass = classLoader.loadClass(packageName == null? className: packageName + "." + className);
      LanguageExtension<Type, Class> languageExtension =
          typeConversion.getLanguageExtension(TypeConversion.Language.JAVA);
      return languageExtension.getStaticContext(aClass);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  @Override
  public void close() throws IOException {
    if (classLoader != null) {
      classLoader.close();
    }
  }
}
