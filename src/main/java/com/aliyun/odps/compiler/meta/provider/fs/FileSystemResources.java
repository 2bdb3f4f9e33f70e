/*
 * Persists the resources of one project directory under its "resources" folder. Each resource gets
 * a small DDL file named after it, plus a copy of its bytes under a subfolder named by its
 * resource type. store writes both, load wraps a DDL file back into a FileSystemResource, and
 * delete removes the copied bytes before the base class removes the entity.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.Identifier;
import com.aliyun.odps.compiler.StringLiteral;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileSystemResources extends FileSystemEntities<Resource> implements Resources {

    final String project;

    static final int BUFFER_SIZE = 8192;

    FileSystemResources(FileSystemOdps odps, File projectDir) {
        super(odps, new File(projectDir, "resources"), false);
        // The project name is the directory's own name, so ".../myproj" gives "myproj".
        project = projectDir.getName();
    }

    @Override
    String getEntityFileName(String name) {
        return name + ".ddl";
    }

    @Override
    String getEntityName(File entityFile) {
        // Reverses getEntityFileName, so "udf.jar.ddl" yields "udf.jar". Any file without the
        // ".ddl" suffix gives null.
        String fileName = entityFile.getName();
        if (!fileName.endsWith(".ddl")) {
            return null;
        }
        return fileName.substring(0, fileName.length() - ".ddl".length());
    }

    @Override
    void store(FileSystemOdps odps, Resource resource, File ddlFile)
            throws IOException {

        Resource.Type type = resource.getType();
        String resourceTypeStr = resource.getType().name();

        // TABLE resources are named by an identifier that is quoted only when needed. Other types
        // use a string literal of "TYPE/name", so a FILE named a.txt becomes the literal of
        // "FILE/a.txt".
        String ddl = "add " + resourceTypeStr + ' ' +
                (type == Resource.Type.TABLE?
                        Identifier.quoteIfNecessary(resource.getName()):
                        StringLiteral.toLiteralString(resourceTypeStr + '/' + resource.getName())) + ';';
        {
            PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(ddlFile), "UTF-8"));
            try {
                w.write(ddl);
            } finally {
                if (w != null) {
                    w.close();
                }
            }
        }

        // The bytes land in resources/<TYPE>/<name>, next to the DDL files rather than inside
        // them.
        File resourceTypeDir = getResourceTypeDir(resource.getType());
        File resourceFile = new File(resourceTypeDir, resource.getName());
        OutputStream output = null;
        try {
            output = new FileOutputStream(resourceFile);
            downloadResource(resource, output);
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Copies the resource stream in BUFFER_SIZE (8192-byte) chunks until read returns -1, then
     * closes both streams, including the caller's out.
     */
    void downloadResource(Resource resource, OutputStream out)
            throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        InputStream in = null;

        try {
            in = resource.getInputStream();
            int received = 0;

            while ((received = in.read(buf)) != -1) {
                out.write(buf, 0, received);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * mkdir creates only the last level, so the resources folder itself must already exist. Its
     * boolean result is not checked.
     */
    File getResourceTypeDir(Resource.Type type) throws IOException {
        File resourceTypeDir = new File(entitiesDir, type.name());
        if (!resourceTypeDir.exists()) {
            resourceTypeDir.mkdir();
        }
        return resourceTypeDir;
    }

    @Override
    FileSystemResource load(FileSystemOdps odps, String name, File entityFile) {
        return new FileSystemResource(odps, project, name, entityFile);
    }

    @Override
    public void delete(String name) {
        Resource res = get(name);
        // The local copy is deleted first, while get can still find the resource, and only then
        // does the base class drop the entity.
        new File(res.getLocalPath()).delete();
        super.delete(name);
    }
}
