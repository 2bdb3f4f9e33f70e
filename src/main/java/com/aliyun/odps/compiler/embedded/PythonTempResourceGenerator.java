/*
 * Publishes embedded Python source unchanged as a PY resource: the resource name gets a .py
 * suffix, the inherited source name equals it, and compile returns the dumped file itself.
 */
package com.aliyun.odps.compiler.embedded;

import com.aliyun.odps.compiler.meta.Resource;

import java.io.File;

public class PythonTempResourceGenerator extends AbstractTempResourceGenerator {
    @Override
    String getType() {
        return "PYTHON";
    }

    @Override
    public String getResourceFileName() {
        String raw = super.getResourceFileName();
        if (!raw.endsWith(".py")) {
            return raw + ".py";
        }
        return raw;
    }

    @Override
    Resource.Type getResourceType() {
        return Resource.Type.PY;
    }

    @Override
    File compile(File src) {
        return src;
    }
}
