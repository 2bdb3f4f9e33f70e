/*
 * Runs a user extractor inside the native engine and hands its records back as serialized row
 * batches. The constructor sizes a HybridRowBatchSerializer and a RowBatch from desc.rtypes. setup
 * resolves desc.class_name either to a BaseStorageHandler or, through the Hive bridge classes, to
 * a BridgeStorageHandler. Each updateFilesInfo call closes any earlier extractor and builds a new
 * one over the described files, so it must run before next. next fills the batch from extract and
 * serializes it for getBuffer, and tearDown closes the extractor and returns the total bytes read.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.exec.InputSplit;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.io.FSInputStreamSet;
import com.aliyun.odps.runtime.Result;
import com.aliyun.odps.runtime.RowBatch;
import com.aliyun.odps.runtime.RuntimeUtils;
import com.aliyun.odps.runtime.jni.HybridRowBatchSerializer;
import com.aliyun.odps.runtime.jni.JNIOutputCursor;
import com.aliyun.odps.udf.impl.BaseDataHandlerForEE;
import com.aliyun.odps.udf.impl.BridgeConstants;
import com.aliyun.odps.udf.impl.DefaultSerdeExtractor;
import com.aliyun.odps.udf.impl.ImplUtils;
import com.aliyun.odps.udf.impl.NativeExecutionContext;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;
import com.aliyun.odps.udf.impl.batch.SystemAttributeKey;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ExtractorHandler extends BaseDataHandlerForEE implements JNIOutputCursor {
    private UserCodeDescriptorForEE desc;
    private BaseStorageHandler userStorageHandler;
    private BridgeStorageHandler bridgeStorageHandler;
    private Extractor userExtractor;
    /**
     * Set once extract returns null, so later next calls return NO_MORE without touching the
     * extractor; updateFilesInfo clears it for the new files.
     */
    private boolean noMoreData = false;
    /**
     * True for a Hive storage handler or the ODPS wrapper class; updateFilesInfo then builds a
     * DefaultSerdeExtractor from bridgeStorageHandler instead of a user Extractor.
     */
    private boolean hiveMode = false;
    private DataAttributesImpl dataAttrs;
    /**
     * Bytes read by input stream sets already replaced; the current set's count is added when it
     * is replaced or at tearDown.
     */
    private long totalBytesRead;
    /**
     * Assigned only in non-Hive mode, so in Hive mode it stays null and no bytes are counted.
     */
    private FSInputStreamSet currentInputStreamSet;

    private HybridRowBatchSerializer rowBatchSerializer;
    private RowBatch outputRowBatch;

    public ExtractorHandler(UserCodeDescriptorForEE desc) {
        this.desc = desc;
        initOutputFacility();
    }

    /**
     * Makes one Type per string in desc.rtypes, in order, so the serializer and the row batch
     * share one column layout that each extracted Record must fill.
     */
    private void initOutputFacility() {
        List<Type> colTypes = new ArrayList<Type>();
        for (String tpStr : desc.rtypes) {
            Type tp = TypeUtil.fromString(tpStr);
            colTypes.add(tp);
        }
        this.rowBatchSerializer = new HybridRowBatchSerializer(colTypes.toArray(new Type[colTypes.size()]));
        this.outputRowBatch = RuntimeUtils.createRowBatch(colTypes.size());
    }

    @Override
    public void setup() throws UDFException, IOException {
        try {
            this.dataAttrs = new DataAttributesImpl(desc.attributes);
            Class<?> clz = ImplUtils.loadClassByName(desc.class_name);
            // A BaseStorageHandler is created through its public no-arg constructor and must
            // return a non-null Extractor class; the class itself is only created later, in
            // updateFilesInfo.
            if (BaseStorageHandler.class.isAssignableFrom(clz)) {
                @SuppressWarnings("unchecked") 
                Class<BaseStorageHandler> storageHandlerClass = (Class<BaseStorageHandler>)clz;
                Constructor<BaseStorageHandler> ctor = storageHandlerClass.getConstructor();
                this.userStorageHandler = ctor.newInstance();
                if (this.userStorageHandler.getExtractorClass() == null) {
                    throw new UDFException(storageHandlerClass.getName()
                            + " does not return a valid Extractor from getExtractor interface.");
                }
            } else {
                // A ClassNotFoundException from the Hive or wrapper lookup is swallowed, so the
                // case falls through to the null check below and gives the "does not extend"
                // error.
                try {
                    Class hiveStorageHandlerClass = ImplUtils.loadClassByName(
                            BridgeConstants.HIVE_STORAGE_HANDLER_BASE_CLASS);
                    if (hiveStorageHandlerClass.isAssignableFrom(clz)) {
                        this.hiveMode = true;
                        // Keeps the user's Hive handler name as an attribute before
                        // desc.class_name is overwritten with the wrapper name.
                        this.dataAttrs.set(SystemAttributeKey.HIVE_STORAGE_HANDLER.toString(), desc.class_name);
                        desc.class_name = BridgeConstants.ODPS_HIVE_STORAGE_HANDLER_WRAPPER_CLASS;
                    } else if (ImplUtils.loadClassByName(BridgeConstants.ODPS_HIVE_STORAGE_HANDLER_WRAPPER_CLASS)
                            .isAssignableFrom(clz)) {
                                this.hiveMode = true;
                    }
                    if (this.hiveMode) {
                        // In both Hive cases the bridge handler is a new wrapper instance, not an
                        // instance of the user's class.
                        this.bridgeStorageHandler = (BridgeStorageHandler)ImplUtils
                                .loadClassByName(BridgeConstants.ODPS_HIVE_STORAGE_HANDLER_WRAPPER_CLASS)
                                .getConstructor().newInstance();
                    }
                } catch (ClassNotFoundException ce) { }

                if (this.bridgeStorageHandler == null)
                    throw new UDFException(desc.class_name
                            + " does not extend from Odps BaseStorageHandler, Odps HiveStorageHandlerWrapper, or Hive HiveStorageHandler");
            }
            
        } catch (ClassNotFoundException e) {
            System.err.println("Cannot find the particular class in class path " + System.getProperty("java.class.path"));
            throw new UDFException(e);
        } catch (Exception e) {
            throw new UDFException(e);
        }
        // Starts byte counting from zero for this run.
        currentInputStreamSet = null;
        totalBytesRead = 0;
    }

    /**
     * If updateFilesInfo never ran, nothing is closed and 0 is returned.
     */
    @Override
    public long tearDown() throws UDFException, IOException {
        if (userExtractor != null) {
            userExtractor.close();
        }
        if (currentInputStreamSet != null) {
            totalBytesRead += currentInputStreamSet.getTotalSizeRead();
        }
        return totalBytesRead;
    }

    /**
     * Output leaves through getBuffer, not through JNI buffers.
     */
    @Override
    public ByteBuffer getJniBuffer(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes rows 0..i-1 of the batch. With capacity 3 and an extractor giving two records then
     * null, it returns a count of 2 with NO_MORE; the call after that returns 0 with NO_MORE at
     * once.
     */
    @Override
    public long next(int capacity) throws IOException {
        if (noMoreData) {
            return RuntimeUtils.composeStatusToLong(0, Result.Status.NO_MORE);
        }
        for (int i = 0; i < capacity; i++) {
            Record record = userExtractor.extract();
            if (record == null) {
                noMoreData = true;
                return output(i, Result.Status.NO_MORE);
            }
            RuntimeUtils.setRecordToVectorizedRow(outputRowBatch, record, i);
        }
        return output(capacity, Result.Status.OK);
    }

    /**
     * Sets the size before serializing, so only the filled rows are written; the row count and the
     * status are packed into one long.
     */
    private long output(int size, Result.Status status) {
        outputRowBatch.setSize(size);
        rowBatchSerializer.serialize(outputRowBatch);
        return RuntimeUtils.composeStatusToLong(outputRowBatch.size(), status);
    }

    /* whether to use existing class with new InputStreamSet? */
    public void updateFilesInfo(String description) throws UDFException, IOException {
        // Adds the old stream set's bytes only when an extractor existed, which is the only time
        // that set can be non-null.
        if (userExtractor != null) {
            userExtractor.close();
            if (currentInputStreamSet != null) {
                totalBytesRead += currentInputStreamSet.getTotalSizeRead();
            }
        }
        Gson gson = new Gson();
        UserCodeDescriptorForEE.FilesDescriptor currentFiles =
                gson.fromJson(description, UserCodeDescriptorForEE.FilesDescriptor.class);
        try {            
            FSInputStreamSet inputStreamSet = null;

            if (this.hiveMode) {
                List<UserCodeDescriptorForEE.FileInfo> fileInfos = currentFiles.fileInfos;
                Path[] paths = new Path[fileInfos.size()];
                long[] lengths = new long[fileInfos.size()];
                long[] startOffses = new long[fileInfos.size()];

                String securityToken = null;
                if (!desc.inputs.fileSystemPrefix.equals("file://")) {
                    URI prefixUri = URI.create(desc.inputs.fileSystemPrefix);
                    securityToken = prefixUri.getQuery();
                }

                for (int i = 0; i < fileInfos.size(); i++) {
                    // A JDBC or pangu raw path is used as is for every file entry, and an MCFED
                    // path containing "__@__" uses its third part; any other path joins the prefix
                    // with the file's own path.
                    if (currentFiles.rawInputDataPath.toLowerCase().startsWith(UserCodeDescriptorForEE.JDBC_SCHEME)
                    || currentFiles.rawInputDataPath.toLowerCase().startsWith("pangu")
                    ) {
                        paths[i] = new Path(currentFiles.rawInputDataPath);
                    } else if (currentFiles.rawInputDataPath.startsWith(UserCodeDescriptorForEE.MCFED_SCHEME) &&
                            currentFiles.rawInputDataPath.contains("__@__")) {
                        String[] parts = currentFiles.rawInputDataPath
                                .split("__@__");
                        // Runs only when assertions are enabled; otherwise a path with fewer than
                        // three parts fails at parts[2].
                        assert(parts.length >= 4);
                        paths[i] = new Path(parts[2]);
                    } else {
                        paths[i] = new Path(new URI(ImplUtils.constructPath(desc.inputs.fileSystemPrefix, fileInfos.get(i).path)));
                    }
                    // Offsets and lengths always come from the per-file info, whichever path was
                    // chosen.
                    lengths[i] = fileInfos.get(i).size;
                    startOffses[i] = fileInfos.get(i).startoffset;
                }
                
                // The combine-split class is found by name and built with paths, start offsets,
                // lengths and a null fourth array, in that order.
                @SuppressWarnings("unchecked") 
                Class<? extends InputSplit> splitClass =
                ( Class<? extends InputSplit>)Class.forName(BridgeConstants.ODPS_COMBINE_FILE_SPLIT_CLASS);
                Constructor<? extends InputSplit> splitCtor =
                        splitClass.getConstructor(Path[].class, long[].class, long[].class, String[].class);
                InputSplit split = splitCtor.newInstance(paths, startOffses, lengths, null);

                // SerdeMode.
                this.userExtractor = DefaultSerdeExtractor.class.getConstructor(String.class, String.class, InputSplit.class, 
                        String.class)
                        .newInstance(
                            this.bridgeStorageHandler.getInputFormatClass().getName(),
                            this.bridgeStorageHandler.getSerDeClass().getName(),
                            split,
                            securityToken);

            } else {
                // A fresh Extractor is created through its no-arg constructor on each call.
                Class<? extends Extractor> extractorClz = userStorageHandler.getExtractorClass();
                Constructor<? extends Extractor> extractorCtor = extractorClz.getConstructor();
                this.userExtractor = extractorCtor.newInstance();
                // Copies the job's filesystem prefix into the file descriptor before the stream
                // set is built from it.
                currentFiles.fileSystemPrefix = desc.inputs.fileSystemPrefix;
                inputStreamSet = new FSInputStreamSet(currentFiles);
                currentInputStreamSet = inputStreamSet;
            }
            // In Hive mode the stream set passed here is null, as the serde extractor reads
            // through its split.
            this.userExtractor.setup(NativeExecutionContext.get(), inputStreamSet, dataAttrs);
            // Cleared so next pulls from the new extractor even if the old one had run out.
            this.noMoreData = false;
        } catch (ClassNotFoundException e) {
            System.err.println("Cannot find the particular class in class path " + System.getProperty("java.class.path"));
            throw new UDFException(e);
        } catch (Exception e) {
            throw new UDFException(e);
        }
    }

    /**
     * Returns the serializer's buffers, which hold the batch written by the latest next call.
     */
    @Override
    public ByteBuffer getBuffer(int idx, int type) {
        return rowBatchSerializer.getBuffer(idx, type);
    }
}
