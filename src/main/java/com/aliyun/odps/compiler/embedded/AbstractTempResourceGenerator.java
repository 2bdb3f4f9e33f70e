/*
 * Turns a piece of embedded source text into a temporary resource on local disk. A caller first
 * passes the context, scratch directory, optional name, source and parse-tree info to initialize.
 * Then generate refuses to run if a compile command property disables temp resources. Otherwise it
 * creates a per-language directory under the scratch resource directory, rejects names that would
 * escape it, writes the source there and hands that file to the subclass's compile step. The
 * compiled file's absolute path becomes the local path of a TempResource, while a null compile
 * result makes generate return null.
 */
package com.aliyun.odps.compiler.embedded;

import com.aliyun.odps.compiler.ParseTreeInfo;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.log.TokenPosition;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.ScratchDir;
import com.aliyun.odps.compiler.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class AbstractTempResourceGenerator implements TempResourceGenerator {
    protected ParseTreeInfo pt;
    protected CompilerContext ctx;
    protected ScratchDir scratch;
    /**
     * baseDir stays null until generate runs ensureSourceCodeDir; dump and the subclass compile
     * steps read it, so they only work when called from generate.
     */
    protected File baseDir;
    private String fileName;
    private String src;
    private Logger logger;

    /**
     * Names the per-language subdirectory of the scratch resource directory that holds the source
     * and its outputs.
     */
    abstract String getType();

    abstract Resource.Type getResourceType();

    public String getResourceFileName() {
        return fileName;
    }

    /**
     * Defaults to the resource name, so source and resource are the same file unless a subclass
     * overrides one of the two names.
     */
    public String getSourceCodeFileName() {
        return getResourceFileName();
    }

    @Override
    public void initialize(
            CompilerContext ctx, ScratchDir scratchDir, String fileName, String src,
            ParseTreeInfo pt) {
        this.ctx = ctx;
        this.scratch = scratchDir;
        // A null name falls back to a counter shared by every generator in the JVM: the first
        // unnamed one becomes embedded_0, the next embedded_1.
        this.fileName = fileName == null ? "embedded_" + (SEQ++) : fileName;
        this.src = src;
        this.logger = ctx.getLogger();
        this.pt = pt;
    }

    @Override
    public Resource generate() {
        // Only the exact lowercase string true disables generation; the property defaults to
        // false, and any other value lets it proceed.
        if ("true".equals(
                ctx.getCompileCommand().getProperty(
                        "odps.compiler.temp.resource.disabled",
                        "false"))) {
            throw new RuntimeException("Temp resource generation disabled.");
        }
        // The directory must exist and baseDir must be set before the name checks, because they
        // resolve names against it.
        ensureSourceCodeDir();
        checkInsideBaseDir(getSourceCodeFileName());
        checkInsideBaseDir(getResourceFileName());

        File dump = dump();
        File compiledPath = compile(dump);
        // compile returns null when compilation failed and its errors were logged; that null is
        // passed on instead of a resource.
        if (compiledPath != null) {
            return new TempResource(
                    getResourceType(),
                    "",
                    getResourceFileName(),
                    compiledPath.getAbsolutePath()
            );
        } else {
            return null;
        }
    }

    private void ensureSourceCodeDir() {
        // For the Java generator this is the scratch resource dir plus JAVA, so all sources and
        // outputs of one language share a directory.
        Path path = Paths.get(scratch.getScratchResourceDir(), getType());
        baseDir = path.toFile();

        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
    }

    private void checkInsideBaseDir(String name) {
        // Both paths are normalized so that .. segments fold before the prefix test. With base
        // /s/JAVA, the name ../x becomes /s/x and fails startsWith, and . becomes the base itself
        // and is rejected by equals. The name a/b.py becomes /s/JAVA/a/b.py and passes. An
        // absolute name replaces the base on resolve and passes only if it lies inside.
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new RuntimeException("Invalid temp resource name: " + name);
        }
    }

    abstract File compile(File dumpFile);

    protected File dump() {
        File outputFile = Paths.get(baseDir.getAbsolutePath(), getSourceCodeFileName()).toFile();
        try {
            // createNewFile returns false rather than failing when the file already exists, and
            // that result is ignored, so the write still runs; IO errors are rethrown unchecked.
            outputFile.createNewFile();
            IOUtil.writeFullText(outputFile, this.src);
            return outputFile;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs an ERROR item under the ParseError category, passing the column as both column
     * arguments of TokenPosition and null as its first argument.
     */
    protected void error(String key, int line, int columns, Object... params) {
        logger.log(new CompilerLogItem(LogLevel.ERROR,
                new TokenPosition(
                        null,
                        line,
                        columns,
                        columns
                ),
                "ParseError",
                key,
                params));
    }

    /**
     * Shared by every instance and subclass and incremented once per unnamed initialize call.
     */
    private static long SEQ = 0;
}
