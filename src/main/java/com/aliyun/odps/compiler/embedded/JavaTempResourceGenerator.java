/*
 * Compiles embedded Java source with Janino and packs the resulting class files into a jar that
 * becomes a JAR resource. The base class writes the source as name.java into the JAVA scratch
 * directory. compile then builds against the running JVM's class path, writes classes into that
 * same directory, and zips every .class file found beneath it into java_name.jar alongside them.
 * Compile errors go through the base class's error method and make compile return null.
 */
package com.aliyun.odps.compiler.embedded;

import com.aliyun.odps.compiler.meta.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.commons.compiler.Location;

public class JavaTempResourceGenerator extends AbstractTempResourceGenerator {
    @Override
    String getType() {
        return "JAVA";
    }

    @Override
    public String getSourceCodeFileName() {
        // Uses the base class's raw name rather than this class's getResourceFileName, which would
        // add the java_ prefix and the .jar suffix; for name foo the source is foo.java.
        String raw = super.getResourceFileName();
        if (!raw.endsWith(".java")) {
            return raw + ".java";
        }
        return raw;
    }

    @Override
    public String getResourceFileName() {
        // For name foo this gives java_foo.jar, and for foo.jar it gives java_foo.jar without a
        // second suffix.
        String raw = "java_" + super.getResourceFileName();
        if (!raw.endsWith(".jar")) {
            return raw + ".jar";
        }
        return raw;
    }

    @Override
    Resource.Type getResourceType() {
        return Resource.Type.JAR;
    }

    @Override
    public File compile(File sourceFile) {
        // The embedded code compiles against every entry on the compiler process's own class path,
        // so it can reference any class that process can load.
        String classpath = System.getProperty("java.class.path");
        String[] classpathEntries = classpath.split(File.pathSeparator);
        File[] cp = new File[classpathEntries.length];
        for (int i = 0; i < classpathEntries.length; ++i) {
            cp[i] = new File(classpathEntries[i]);
        }
        org.codehaus.janino.Compiler compiler = new org.codehaus.janino.Compiler();

        try {
            compiler.setClassPath(cp);
            // Source path and output both point at baseDir, so the class files land in the
            // directory that createJar later scans.
            compiler.setSourcePath(new File[]{baseDir});
            compiler.setDestinationDirectory(baseDir, true);
            compiler.setCompileErrorHandler(
                    (message, errorLocation) ->
                            error(
                                    "udf.code.compile.error",
                                    errorLocation.getLineNumber() + pt.pos().getLine(),
                                    errorLocation.getColumnNumber(),
                                    "JAVA",
                                    message));
            compiler.compile(new File[]{sourceFile});

            // The jar is also written into baseDir; createJar keeps only .class files, so neither
            // the jar nor the .java source is packed into it.
            File jarFile = Paths.get(baseDir.getAbsolutePath(), getResourceFileName()).toFile();
            createJar(baseDir, jarFile);
            return jarFile;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (CompileException e) {
            // Unlike the handler, this path logs the location unshifted, and uses 0 for line and
            // column when Janino gives no location; returning null makes generate return null.
            Location location = e.getLocation();
            error("udf.code.compile.error",
                    location == null ? 0 : location.getLineNumber(),
                    location == null ? 0 : location.getColumnNumber(),
                    "JAVA",
                    e.getMessage());
            return null;
        }
    }

    /**
     * Packs every .class file found under baseDir, with entry names relative to it.
     */
    static void createJar(File baseDir, File jarFile) throws IOException {
        createJar(baseDir, listFilesRecursive(baseDir), jarFile);
    }


    /**
     * Returns the non-directory files under inputDir, depth first; a plain file yields a
     * one-element list, and a directory that cannot be listed yields an empty list.
     */
    static List<File> listFilesRecursive(File inputDir) {
        if (inputDir.isDirectory()) {
            List<File> ret = new ArrayList<>();
            File[] files = inputDir.listFiles();
            if (files == null) {
                return Collections.EMPTY_LIST;
            }
            for (File file : files) {
                ret.addAll(listFilesRecursive(file));
            }
            return ret;
        }
        return Collections.singletonList(inputDir);
    }

    private static void createJar(File baseDir, List<File> classFiles, File jarFile)
            throws IOException {
        FileOutputStream stream = new FileOutputStream(jarFile);
        JarOutputStream out = new JarOutputStream(stream, new Manifest());

        try {
            for (File classFile : classFiles) {
                if (!classFile.getName().endsWith(".class")) {
                    continue;
                }

                // Strips baseDir and the separator after it, then turns backslashes into slashes
                // as jar entries require, so baseDir/com/x/A.class becomes com/x/A.class; this
                // relies on every file lying under baseDir.
                String eName = classFile.getAbsolutePath()
                        .substring(baseDir.getAbsolutePath().length() + 1)
                        .replace("\\", "/");
                JarEntry jarEntry = new JarEntry(eName);
                jarEntry.setTime(classFile.lastModified());
                out.putNextEntry(jarEntry);

                // Each class file is read whole into a buffer sized from its length.
                int fileSize = (int) classFile.length();
                byte[] buffer = new byte[fileSize];
                FileInputStream in = new FileInputStream(classFile);
                try {
                    in.read(buffer);
                    out.write(buffer);
                } finally {
                    in.close();
                }
            }
        } finally {
            // The jar stream is closed first so it finishes the archive before the underlying file
            // stream is closed.
            out.close();
            stream.close();
        }

    }
}
