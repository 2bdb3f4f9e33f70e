/*
 * Drives a scalar UDF of the compute service the way a worker does: setup with a context, one
 * reflective evaluate call per row, then close. run uses one instance for all its rows, so any
 * state the instance keeps carries over from row to row; one runs a single row. The context offers
 * only the configuration Properties. Every resource, volume and file-system accessor throws
 * UnsupportedOperationException, so a UDF that reads such resources fails under this host.
 */
package com.alibaba.dt.adex.common.udf;

import com.aliyun.odps.data.VolumeInfo;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.TableRecordReader;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.volume.FileSystem;

import java.io.BufferedInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Plays the compute service's part for a scalar UDF: setup with the worker's context, the public
 * evaluate method found by name and arity and called once per row, then close.
 */
public final class UdfHost {

    private UdfHost() {
    }

    /** Runs the rows through one UDF instance; each row holds the evaluate arguments. */
    public static List<Object> run(UDF udf, Object[]... rows) throws Exception {
        // Setup always receives an empty configuration, so UDFs run here see no job settings.
        udf.setup(context(new Properties()));
        try {
            List<Object> results = new ArrayList<>();
            for (Object[] row : rows) {
                results.add(evaluate(udf, row));
            }
            return results;
        } finally {
            // close runs even when an evaluate throws. If setup itself throws, close is never
            // reached.
            udf.close();
        }
    }

    /** One row through a fresh instance. */
    public static Object one(UDF udf, Object... args) throws Exception {
        // args is not an Object[][], so Java wraps it as the only row. A lone null argument has to
        // be cast to Object at the call site, or it is passed as a null array.
        return run(udf, args).get(0);
    }

    private static Object evaluate(UDF udf, Object[] args) throws Exception {
        // getMethods lists public methods only, inherited ones included. The first evaluate whose
        // parameter count equals the row length is called; among overloads of the same arity,
        // which one comes first depends on the order getMethods returns, and that order is
        // unspecified.
        for (Method method : udf.getClass().getMethods()) {
            if (method.getName().equals("evaluate") && method.getParameterCount() == args.length) {
                try {
                    // invoke unboxes the arguments and checks their types, and it throws
                    // IllegalArgumentException when one does not fit the parameter type.
                    return method.invoke(udf, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so callers see the UDF's own exception. A
                    // thrown Error stays wrapped in InvocationTargetException.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        // Reached when no public evaluate has as many parameters as the row has values.
        throw new NoSuchMethodException(udf.getClass().getName() + ".evaluate/" + args.length);
    }

    /** The worker context the host gives a function's setup: the job configuration, nothing else. */
    public static ExecutionContext context(Properties conf) {
        return new WorkerContext(conf);
    }

    /**
     * getConfigurations is the only accessor that returns data.
     */
    private static final class WorkerContext extends ExecutionContext {
        private final Properties conf;

        WorkerContext(Properties conf) {
            this.conf = conf;
        }

        @Override
        public Properties getConfigurations() {
            return conf;
        }

        @Override
        public BufferedInputStream readResourceFileAsStream(String resourceName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] readResourceFile(String resourceName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterable<Object[]> readResourceTable(String resourceName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public TableRecordReader getResourceTableReader(String resourceName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName, String relativePath) {
            throw new UnsupportedOperationException();
        }

        @Override
        public VolumeInfo getInputVolumeInfo() {
            throw new UnsupportedOperationException();
        }

        @Override
        public VolumeInfo getInputVolumeInfo(String label) {
            throw new UnsupportedOperationException();
        }

        @Override
        public VolumeInfo getOutputVolumeInfo() {
            throw new UnsupportedOperationException();
        }

        @Override
        public VolumeInfo getOutputVolumeInfo(String label) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FileSystem getInputVolumeFileSystem() {
            throw new UnsupportedOperationException();
        }

        @Override
        public FileSystem getInputVolumeFileSystem(String label) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FileSystem getOutputVolumeFileSystem() {
            throw new UnsupportedOperationException();
        }

        @Override
        public FileSystem getOutputVolumeFileSystem(String label) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FileSystem getTempFileSystem() {
            throw new UnsupportedOperationException();
        }

        /**
         * Does nothing, so UDFs that report that they are alive still run.
         */
        @Override
        public void claimAlive() {
        }
    }
}
