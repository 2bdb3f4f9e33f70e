/*
 * Holds one isolation context per thread for UDF resolution. get lazily creates a default instance
 * and binds it to the calling thread, init replaces that binding, and clear closes the bound
 * instance before unbinding it. The default instance reports itself disabled and not running and
 * fails every restart. It returns commands and class paths unchanged, and null for its name and
 * directories. The resolve sandbox only fetches it when isolation is switched on in the settings.
 */
package com.aliyun.odps.compiler.function.udf;

import java.util.ArrayList;
import java.util.List;

public class AliHyperContext implements AutoCloseable {
    public static final String ODPS_HYPER_IMAGE_KEY = "odps.hyper.image.key";
    public static final String ODPS_HYPER_VPC_IMAGE_KEY = "odps.hyper.vpc.image.key";
    public static final String ODPS_HYPER_MEMORY_KEY = "odps.hyper.memory.key";
    public static final String ODPS_HYPER_MEMORY_DEFAULT = "2048";
    public static final String ODPS_HYPER_CPU_KEY = "odps.hyper.cpu.key";

    private static ThreadLocal<AliHyperContext> ctx = new ThreadLocal<>();

    public static AliHyperContext get() {
        AliHyperContext ret = ctx.get();
        if (ret == null) {
            ret = new AliHyperContext();
            init(ret);
        }
        return ret;
    }

    public static void init(AliHyperContext ctx) {
        AliHyperContext.ctx.set(ctx);
    }

    public static void clear() {
        AliHyperContext ret = ctx.get();
        if (ret != null) {
            ret.close();
        }
        ctx.set(null);
    }

    public boolean enabled() {
        return false;
    }

    public boolean isRunning() {
        return false;
    }

    public boolean restart() {
        return false;
    }

    public List<String> wrapCommand(List<String> args) {
        return wrapCommand(new ArrayList<String>(), args);
    }

    /**
     * Both overloads hand back the caller's own argument list, so anything later appended to the
     * returned list also lands in the list passed in.
     */
    public List<String> wrapCommand(List<String> envs, List<String> args) {
        return args;
    }

    public String getName() {
        return null;
    }

    public String getPythonLibDir() {
        return null;
    }

    public String getResourceDir() {
        return null;
    }

    public String mapClassPath(String path) {
        return path;
    }

    @Override
    public void close() {
    }
}
