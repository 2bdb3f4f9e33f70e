/*
 * Gives user functions a per-thread runtime context backed by native code. initForNative parses a
 * JSON string into identifiers, retry and backup indexes, an optional local resource directory,
 * temp-file options and an encoded table description. It also builds label-to-volume maps and
 * starts the shared STS token refresh loop. Resource reads use the local directory when one was
 * given and the distributed cache otherwise, and the isEE flag picks between two table-reading
 * paths. The temp file system is built on first request, and tearDown stops the token loop and
 * cleans temp files only if that setup ran.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.Record;
import com.aliyun.odps.cache.DistributedCache;
import com.aliyun.odps.cache.DistributedCacheImpl;
import com.aliyun.odps.cache.UDFDistributedCacheImpl;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.counter.Counters;
import com.aliyun.odps.data.VolumeInfo;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.IONativeWrapper;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.NullWritable;
import com.aliyun.odps.io.TempFileManager;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.TableRecordReader;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.runtime.RetryableNativeExecutionError;
import com.aliyun.odps.util.VolumeDesc;
import com.aliyun.odps.util.VolumeUtils;
import com.aliyun.odps.volume.FileSystem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.io.IOUtils;

/* Runtime context for Java UDF & UDAF : run on ODPS */
public class NativeExecutionContext extends ExecutionContext {
    /**
     * Both maps are created by initVolumeInfo only when the matching descriptor list is non-empty,
     * so they stay null when no volumes are reported; the label getters below read them directly.
     */
    protected Map<String, VolumeDesc> label2InputVolume;
    protected Map<String, VolumeDesc> label2OutputVolume;

    /**
     * tempFs and conf stay null until getTempFileSystem runs initTempFile; tearDown uses both
     * being non-null as the sign that temp files may need cleaning.
     */
    protected TempFileSystem tempFs;
    protected Configuration conf;

    /**
     * isEE comes from the JSON "isEE" flag and selects the distributed-cache table path;
     * usePanguTempFile defaults to true and panguUserFolder to null when their keys are absent.
     */
    private boolean isEE = false;
    private boolean usePanguTempFile = true;
    private String panguUserFolder = null;

    /**
     * Implemented in the native library loaded by the static block below.
     */
    @Override
    public native void claimAlive();

    static {
        // Runs once when the class is initialised; a link failure is rethrown so class
        // initialisation fails instead of leaving native methods unbound.
        try {
            IONativeWrapper.loadNativeLibrary();
        } catch (UnsatisfiedLinkError e) {
            // If InternalError can also link up failed, nothing to do but throw out
            throw new com.aliyun.odps.InternalError(e);
        }
    }

    /**
     * Each thread gets its own context on its first get(), so fields set by initForNative on one
     * thread are not seen by get() on another.
     */
    private static ThreadLocal<NativeExecutionContext> ctx = new ThreadLocal<NativeExecutionContext>() {
        protected NativeExecutionContext initialValue() {
            return new NativeExecutionContext();
        }
    };

    public static NativeExecutionContext get() {
        return ctx.get();
    }

    public Counters getCounters() {
        return counters;
    }

    /**
     * The keys odpsInstanceID, runningProject, taskID and instanceID are read without null checks,
     * so a missing one throws and surfaces as UDFException. Optional keys leave the inherited
     * defaults in place. The distributed cache is initialised first so later cache reads have an
     * implementation.
     */
    private void initForNative(String json) throws UDFException {
        try {
            DistributedCache.init(new DistributedCacheImpl());
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(json).getAsJsonObject();

            // The JSON "instanceID" is the worker index, while the job instance comes from
            // "odpsInstanceID"; "taskID" becomes stageID.
            instanceID = obj.get("odpsInstanceID").getAsString();
            runningProject = obj.get("runningProject").getAsString();

            stageID = obj.get("taskID").getAsString();
            workerID = obj.get("instanceID").getAsInt();

            JsonElement retryCountObj = obj.get("retryCount");
            if (retryCountObj != null) {
                retryCount = retryCountObj.getAsInt();
            }
            JsonElement backupIndex = obj.get("backupIndex");
            if (backupIndex != null) {
                backupWorkerID = backupIndex.getAsInt();
            }

            // An explicit null here makes every resource reader fall back to the distributed
            // cache.
            JsonElement element = obj.get("localResourceDirectory");
            if (element == null) {
                localResourceDirectory = null;
            } else {
                localResourceDirectory = element.getAsString();
            }

            element = obj.get("userCountersLimit");
            if (element != null) {
                countersNumberLimit = element.getAsInt();
            }

            element = obj.get("usePanguTempFile");
            if (element != null) {
                usePanguTempFile = element.getAsBoolean();
            }

            element = obj.get("panguUserFolder");
            if (element != null) {
                panguUserFolder = element.getAsString();
            }

            tableInfo = encodeTableInfo(obj);

            initVolumeInfo();

            // libLocation == "": udf_runtime in current jvm context
            // libLocation == "execution_engine": udf_runtime_for_execution_engine
            String libLocation = "";
            if (obj.has("libLocation")) {
                libLocation = obj.get("libLocation").getAsString();
            }

            // The library location must be set before the first fetch, because the fetcher chooses
            // which JNI library to load from it.
            NativeStsTokenFetcher.setLibLocation(libLocation);
            startOssTokenThread();

            // Only a present and true flag switches on the EE paths; absent or false leaves isEE
            // false.
            JsonElement jIsEE = obj.get("isEE");
            if (jIsEE != null && jIsEE.getAsBoolean() == true) {
                isEE = true;
            }
        } catch (Exception e) {
            throw new UDFException(e);
        }
    }

    /**
     * Indexes descriptors by label for the getters; when two descriptors share a label, the later
     * one replaces the earlier.
     */
    private void initVolumeInfo() throws IOException {
        List<VolumeDesc> volumeDesc = VolumeUtils.getInputVolumeDesc();
        if (volumeDesc != null && volumeDesc.size() > 0) {
            label2InputVolume = new HashMap<String, VolumeDesc>();
            for (VolumeDesc info : volumeDesc) {
                label2InputVolume.put(info.getLabel(), info);
            }
        }

        volumeDesc = VolumeUtils.getOutputVolumeDesc();
        if (volumeDesc != null && volumeDesc.size() > 0) {
            label2OutputVolume = new HashMap<String, VolumeDesc>();
            for (VolumeDesc info : volumeDesc) {
                label2OutputVolume.put(info.getLabel(), info);
            }
        }
    }

    /**
     * The task id joins project, instance, stage, nanoTime and a random value from 0 to 2047, for
     * example "SQL_p_i_s_<nanos>_17", so repeated setups on the same worker get distinct ids;
     * workerID is passed separately.
     */
    private void initTempFile() throws IOException {
        // init temp file system
        TempFileSystem.TaskId taskId = new TempFileSystem.TaskId(String.format("SQL_%s_%s_%s_%d_%d",
            runningProject,
            instanceID,
            stageID,
            System.nanoTime(),
            (new Random()).nextInt(2048)),
            workerID);

        tempFs = new TempFileSystem();
        conf = new Configuration(false);

        //set for pangu temp file
        conf.set("fs.default.name", "pangu://localcluster");
        conf.set("odps.mapred.task.id", taskId.toString());
        conf.setBoolean("odps.mapred.use.pangu.tmpfile", usePanguTempFile);
        conf.set("odps.mapred.job.id", instanceID);
        // panguUserFolder is null here when the JSON had no such key.
        conf.set("odps.mapred.pangu.job.temp.dir", panguUserFolder);
        conf.set("odps.mapred.pangu.tempfile.group",
            "/fuxi/job/Odps/");

        // tearDown passes this same conf to TempFileManager.clean.
        TempFileManager.initialize(conf);
    }

    /**
     * Builds "table/name=value/..." per partition, joined by ';'. With table "t", pt_names
     * ["ds","hr"] and pt_values [["a","1"],["b","2"]] the result is "t/ds=a/hr=1;t/ds=b/hr=2". An
     * empty pt_values gives just "t", and a missing or empty "table" gives null. pt_values must be
     * present whenever a table is named.
     */
    private String encodeTableInfo(JsonObject obj) {
        JsonElement jtab = obj.get("table");
        if (jtab == null) {
            return null;
        }

        String table = jtab.getAsString();
        if (table.isEmpty()) {
            return null;
        }

        Gson gson = new Gson();
        JsonArray parts = obj.get("pt_values").getAsJsonArray();
        String[] partNames = gson.fromJson(obj.get("pt_names"),
                String[].class);

        StringBuilder sb = new StringBuilder();
        if (parts.size() > 0) {
            boolean first = true;
            for (JsonElement o : parts) {
                if (first) {
                    first = false;
                } else {
                    sb.append(";");
                }
                sb.append(table);

                String[] values = gson.fromJson(o, String[].class);
                // Each values array must hold at least as many entries as partNames, or indexing
                // it throws.
                for (int i = 0; i < partNames.length; ++i) {
                    sb.append("/");
                    sb.append(partNames[i]);
                    sb.append("=");
                    sb.append(values[i]);
                }
            }
        } else {
            sb.append(table);// no partition
        }
        return sb.toString();
    }

    /**
     * Adds a hint about the function's resource list only for "Resource not found" messages; every
     * other exception is returned unchanged.
     */
    private static IOException getFilteredException(IOException e) {
        if (e.getMessage().contains("Resource not found")) {
            return new IOException(e.getMessage() +
                    "- Perhaps you forgot to add it to using list " +
                    "when create function");
        }
        return e;
    }

    @Override
    public BufferedInputStream readResourceFileAsStream(String resourceName) throws IOException {
        try {
            if (localResourceDirectory == null) {
                return DistributedCache.readCacheFileAsStream(resourceName);
            } else {
                // The name is appended to the directory with no separator, so the directory string
                // must carry its own trailing separator.
                return new BufferedInputStream(new FileInputStream(
                        localResourceDirectory + resourceName));
            }
        } catch (IOException e) {
            throw getFilteredException(e);
        }
    }

    @Override
    public byte[] readResourceFile(String resourceName) throws IOException {
        // The stream is only opened on the local-directory path; the finally block closes it
        // whether reading succeeds or fails.
        FileInputStream inputStream = null;
        try {
            if (localResourceDirectory == null) {
                return DistributedCache.readCacheFile(resourceName);
            } else {
                inputStream = new FileInputStream(
                        localResourceDirectory + resourceName);
                return IOUtils.toByteArray(inputStream);
            }
        } catch (IOException e) {
            throw getFilteredException(e);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public Iterable<Object[]> readResourceTable(String resourceName) throws IOException {
        // A set local directory marks one-box mode, where table resources are not available.
        if (localResourceDirectory != null) {
            throw new UnsupportedOperationException(
                    "readResourceTable not supported in one-box mode");
        }
        if (!isEE) {
            return readResourceTableOld(resourceName);
        }
        return UDFDistributedCacheImpl.readCacheTable(resourceName);
    }

    @Override
    public TableRecordReader getResourceTableReader(String resourceName) throws IOException {
        if (localResourceDirectory != null) {
            throw new UnsupportedOperationException(
                    "not supported in one-box mode");
        }
        // The reader is only offered on the EE path; without isEE this always throws.
        if (!isEE) {
            throw new UnsupportedOperationException(
                    "not supported in runtime 1.0");
        }
        return UDFDistributedCacheImpl.getResourceTableReader(resourceName);
    }

    /**
     * Converts records lazily: nothing is read until iteration, and each iterator() call starts a
     * fresh iterator over the same records.
     */
    public Iterable<Object[]> readResourceTableOld(String resourceName) throws IOException {
        try {
            final Iterable<Record> recs = DistributedCache.readCacheTable(resourceName);

            return new Iterable<Object[]>() {
                @Override
                public Iterator<Object[]> iterator() {
                    final Iterator<Record> iter = recs.iterator();

                    return new Iterator<Object[]>() {
                        @Override
                        public boolean hasNext() {
                            try {
                                return iter.hasNext();
                            } catch (RuntimeException e) {
                                // Runtime exceptions caused by an IOException are rethrown as
                                // retryable; any other runtime exception propagates unchanged.
                                if (e.getCause() instanceof IOException) {
                                    throw new RetryableNativeExecutionError(e);
                                } else {
                                    throw e;
                                }
                            }
                        }

                        @Override
                        public Object[] next() {
                            Record r = iter.next();
                            // Each Writable is turned into a plain Java value at the same column
                            // index; any type not listed throws.
                            Object[] all = r.getAll();
                            Object[] ret = new Object[all.length];
                            for (int i = 0; i < all.length; i++) {
                                Object o = all[i];
                                if (o instanceof LongWritable) {
                                    ret[i] = new Long(((LongWritable) o).get());
                                } else if (o instanceof DoubleWritable) {
                                    ret[i] = new Double(((DoubleWritable) o).get());
                                } else if (o instanceof Text) {
                                    // toString decodes only the valid length of the buffer.
                                    ret[i] = ((Text) o).toString();
                                } else if (o instanceof BooleanWritable) {
                                    ret[i] = new Boolean(((BooleanWritable) o).get());
                                } else if (o instanceof DatetimeWritable) {
                                    // A datetime is returned as its raw long, so callers cannot
                                    // tell it apart from a bigint column by type alone.
                                    ret[i] = new Long(((DatetimeWritable) o).get());
                                } else if (o instanceof NullWritable) {
                                    ret[i] = null;
                                } else {
                                    throw new RuntimeException("Unsupported type:" + o.getClass());
                                }
                            }
                            return ret;
                        }

                        @Override
                        public void remove() {
                            throw new UnsupportedOperationException();
                        }
                    };
                }
            };
        } catch (IOException e) {
            throw getFilteredException(e);
        }
    }

    @Override
    public VolumeInfo getInputVolumeInfo() throws IOException {
        // The no-argument volume getters all use the "__default__" label.
        return getInputVolumeInfo("__default__");
    }

    @Override
    public VolumeInfo getInputVolumeInfo(String label) throws IOException {
        // An unknown label gives IllegalArgumentException rather than a null result.
        VolumeDesc desc = label2InputVolume.get(label);
        if (desc == null) {
            throw new IllegalArgumentException("invalid label: " + label);
        } else {
            return desc.getVolumeInfo();
        }
    }

    @Override
    public VolumeInfo getOutputVolumeInfo() throws IOException {
        return getOutputVolumeInfo("__default__");
    }

    @Override
    public VolumeInfo getOutputVolumeInfo(String label) throws IOException {
        VolumeDesc desc = label2OutputVolume.get(label);
        if (desc == null) {
            throw new IllegalArgumentException("invalid label: " + label);
        } else {
            return desc.getVolumeInfo();
        }
    }

    @Override
    public FileSystem getInputVolumeFileSystem() throws IOException {
        return getInputVolumeFileSystem("__default__");
    }

    @Override
    public FileSystem getInputVolumeFileSystem(String label) throws IOException {
        VolumeDesc desc = label2InputVolume.get(label);
        if (desc == null) {
            throw new IllegalArgumentException("invalid volume input label: " + label);
        } else {
            return desc.getFileSystem();
        }
    }

    @Override
    public FileSystem getOutputVolumeFileSystem() throws IOException {
        return getOutputVolumeFileSystem("__default__");
    }

    @Override
    public FileSystem getOutputVolumeFileSystem(String label) throws IOException {
        VolumeDesc desc = label2OutputVolume.get(label);
        if (desc == null) {
            throw new IllegalArgumentException("invalid volume output label: " + label);
        } else {
            return desc.getFileSystem();
        }
    }

    @Override
    public FileSystem getTempFileSystem() throws IOException {
        // Built lazily, so the temp-file configuration and TempFileManager setup happen only for
        // functions that ask for it.
        if (tempFs == null) {
            initTempFile();
        }
        return tempFs;
    }

    @Override
    public Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName) throws IOException {
        // Archive reads also depend on the distributed cache and are refused in one-box mode.
        if (localResourceDirectory != null) {
            throw new UnsupportedOperationException(
                    "readCacheArchiveAsStream not supported in one-box mode");
        }
        try {
            return DistributedCache.readCacheArchiveAsStream(resourceName);
        } catch (IOException e) {
            throw getFilteredException(e);
        }
    }

    @Override
    public Iterable<BufferedInputStream> readCacheArchiveAsStream(String resourceName, String relativePath)
            throws IOException {
        if (localResourceDirectory != null) {
            throw new UnsupportedOperationException(
                    "readCacheArchiveAsStream not supported in one-box mode");
        }
        try {
            return DistributedCache.readCacheArchiveAsStream(resourceName, relativePath);
        } catch (IOException e) {
            throw getFilteredException(e);
        }
    }

    /**
     * The fetcher is set before starting because startRefreshLoop returns at once without one. The
     * manager is a shared singleton, so once a start succeeds, later contexts do not start a
     * second thread.
     */
    private void startOssTokenThread() {
        StsTokenManager tManager = StsTokenManager.instance();
        tManager.setTokenFetcher(new NativeStsTokenFetcher());
        tManager.startRefreshLoop();
    }

    /**
     * Stopping the shared loop also clears the credential system properties for every thread in
     * the JVM.
     */
    public void tearDown() {
        // stop oss token refresh loop
        StsTokenManager tManager = StsTokenManager.instance();
        tManager.stopRefreshLoop();

        if (tempFs != null && conf != null) {
            TempFileManager.clean(conf);
        }
    }

    @Override
    public Properties getConfigurations() {
        return nativeProperties;
    }

    private native String getConfiguration(String key);

    /**
     * Lookup order is the local table first, then any key with the impersonation prefix, then
     * native configuration. Native results are cached when non-null. Token lookups are not cached,
     * so "odps.impersonate.token.abc" calls getImpersonateToken("abc") every time. Non-String keys
     * only consult the local table.
     */
    private class NativeProperties extends Properties {
        @Override
        public synchronized Object get(Object key) {
            Object value = super.get(key);
            if (value != null) {
                return value;
            }

            if (key instanceof String) {
                String k = (String)key;
                if (k.startsWith(TOKEN_KEY_PREFIX)) {
                    String authority = k.substring(TOKEN_KEY_PREFIX.length(), k.length());
                    return NativeExecutionContext.this.getImpersonateToken(authority);
                }
                value = NativeExecutionContext.this.getConfiguration((String)key);
                if (value != null) {
                    super.put(key, value);
                }
            }
            return value;
        }

        @Override
        public String getProperty(String key) {
            Object value = this.get(key);
            // Values that are not Strings come back as null.
            return value != null && value instanceof  String ? (String)value : null;
        }
    }

    private NativeProperties nativeProperties = new NativeProperties();

    /**
     * A compile-time constant, so NativeProperties can use it even though it is declared after
     * that class.
     */
    private static final String TOKEN_KEY_PREFIX = "odps.impersonate.token.";

    native private String getImpersonateToken(String authority);
}
