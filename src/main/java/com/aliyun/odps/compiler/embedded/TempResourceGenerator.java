/*
 * Defines the two-step contract for turning embedded code into a temporary resource: initialize
 * with context, scratch directory, name, source and parse info, then generate. The nested
 * TempResource describes a result backed by a local file, and create picks the generator for a
 * language.
 */
package com.aliyun.odps.compiler.embedded;

import com.aliyun.odps.compiler.ParseTreeInfo;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.ScratchDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

public interface TempResourceGenerator {

    void initialize(CompilerContext ctx, ScratchDir scratchDir,
                    String fileName, String src,
                    ParseTreeInfo pt);

    Resource generate();

    /**
     * Describes a generated local file with no owner or comment, and always reports it as
     * temporary.
     */
    class TempResource implements Resource {
        private Type type;
        private String project;
        private String name;
        private Date createTime;
        private String localPath;

        public TempResource(Type type, String project, String name, String localPath) {
            this.type = type;
            this.project = project;
            this.name = name;
            this.localPath = localPath;
            // The time taken here is also returned as the last-modified time.
            this.createTime = new Date();
        }

        @Override
        public String getComment() {
            return null;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public InputStream getInputStream() {
            try {
                return new FileInputStream(new File(localPath));
            } catch (FileNotFoundException e) {
                throw new RuntimeException(localPath + " not exists.");
            }
        }

        @Override
        public String getLocalPath() {
            return localPath;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getProject() {
            return project;
        }

        @Override
        public String getOwner() {
            return null;
        }

        @Override
        public Date getCreationTime() {
            return createTime;
        }

        @Override
        public Date getLastModifiedTime() {
            return createTime;
        }

        @Override
        public boolean isTemp() {
            return true;
        }
    }

    /**
     * Matching is exact and case-sensitive, using the same strings the generators return from
     * getType; anything else, including null, throws.
     */
    static TempResourceGenerator create(String language) {
        if ("JAVA".equals(language)) {
            return new JavaTempResourceGenerator();
        } else if ("PYTHON".equals(language)) {
            return new PythonTempResourceGenerator();
        }
        throw new UnsupportedOperationException(language + "not supported.");
    }
}
