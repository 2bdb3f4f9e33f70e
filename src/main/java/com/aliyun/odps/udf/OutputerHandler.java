/*
 * Feeds batches of native columns to an Outputer, either the user's own or one used for Hive
 * compatibility. The constructor binds one HybridColumn to each output column's native pointer,
 * and the JNI caller fills those columns through the buffer and address methods. The caller then
 * calls output(rowCount), which copies the valid rows into reused ArrayRecords and passes them to
 * the current delegation. setup must run first: it picks a creator from the handler class and
 * builds either one delegation or a dynamic-partition delegation that routes rows by partition.
 * tearDown closes everything and returns the bytes written, taken from the Hive statistics when
 * those exist.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.Column;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.data.ArrayRecord;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.io.FSOutputStream;
import com.aliyun.odps.io.FSOutputStreamSet;
import com.aliyun.odps.io.FileAlreadyExistsException;
import com.aliyun.odps.io.NativeFileSystem;
import com.aliyun.odps.runtime.jni.HybridColumn;
import com.aliyun.odps.runtime.jni.HybridColumnFactory;
import com.aliyun.odps.runtime.jni.IsValidVector;
import com.aliyun.odps.runtime.jni.JNIInputCursor;
import com.aliyun.odps.udf.impl.BaseDataHandlerForEE;
import com.aliyun.odps.udf.impl.BridgeConstants;
import com.aliyun.odps.udf.impl.DefaultSerdeOutputer;
import com.aliyun.odps.udf.impl.ImplUtils;
import com.aliyun.odps.udf.impl.NativeExecutionContext;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;
import com.aliyun.odps.udf.impl.batch.SystemAttributeKey;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;
import com.aliyun.odps.udf.runtime.ProjectTimezone;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * JNI binding for {@link com.aliyun.odps.udf.Outputer}
 */
public class OutputerHandler extends BaseDataHandlerForEE implements
        JNIInputCursor {
    /**
     * Partition values must consist of one or more of these characters: space, underscore, @, $,
     * #, dot, !, colon, letters, digits and hyphen.
     */
    private static String PARTITION_PATTERN = "^[ _@$#.!:a-zA-Z0-9-]+$";
    /**
     * Shared with HiveOutputerCreator, which reads its outputs and attributes and may replace
     * class_name.
     */
    private UserCodeDescriptorForEE desc;
    /**
     * Built from the descriptor's attributes; HiveOutputerCreator adds the Hive handler name here
     * before setup passes these attributes to the delegation.
     */
    private DataAttributesImpl dataAttrs;

    /**
     * Given to the delegation instead of dataAttrs when the output uses a customized scheme.
     */
    private TableOutputerAttributes tableOutputerAttributes;
    private Column[] outputColumns;
    /**
     * Current length of records; it only grows, so smaller batches reuse the first rowCount
     * entries.
     */
    private int batchCount;
    private ArrayRecord[] records;

    /**
     * Process a delegated {@link Outputer}
     */
    interface OutputerDelegation {
        /**
         * Called once, before any output call.
         */
        void setup(DataAttributes attrs) throws IOException;

        void output(Record record) throws IOException, UDFException;

        /**
         * Returns the number of bytes this delegation wrote.
         */
        long tearDown() throws IOException;
    }

    /**
     * A creator that is responsible for generating a {@link OutputerDelegation} instance
     */
    abstract static class OutputerCreator {
        /**
         * Base output descriptor; per-partition delegations build their descriptors from it.
         */
        private UserCodeDescriptorForEE.FilesDescriptor outputs;

        /**
         * Stores outputs before initInternal so later createDelegation calls can use them; every
         * failure, including a missing class (which also prints the class path), becomes a
         * UDFException.
         */
        void init(Class<?> clz, UserCodeDescriptorForEE.FilesDescriptor outputs) throws UDFException {
            try {
                this.outputs = outputs;
                initInternal(clz);
            } catch (ClassNotFoundException e) {
                System.err.println("Cannot find the particular class in class path "
                        + System.getProperty("java.class.path"));
                throw new UDFException(e);
            } catch (Exception e) {
                throw new UDFException(e);
            }
        }

        abstract void initInternal(Class<?> clz) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException;

        OutputerDelegation createDelegation() throws UDFException {
            try {
                // Non-partitioned case: an empty part name and a stream set over the unchanged
                // base outputs.
                return new NormalOutputerDelegation(createOutputer(""), new FSOutputStreamSet(outputs));
            } catch (Exception e) {
                throw new UDFException(e);
            }
        }

        OutputerDelegation createDelegation(String part) throws UDFException {
            try {
                UserCodeDescriptorForEE.FilesDescriptor outputs = new UserCodeDescriptorForEE.FilesDescriptor(this.outputs);
                // Appends the partition to the first file path, so base path "p" with part "ds=x/"
                // becomes "p/ds=x/".
                outputs.fileInfos.get(0).path = outputs.fileInfos.get(0).path + "/" + part;
                return new NormalOutputerDelegation(createOutputer(part), new FSOutputStreamSet(outputs));
            } catch (Exception e) {
                throw new UDFException(e);
            }
        }

        abstract Outputer createOutputer(String part) throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException;
    }

    /**
     * {@link Outputer} that is created by delegation created by {@link OutputerCreator} and invoked by Jni
     * {@link com.aliyun.odps.udf.OutputerHandler#output(int)}
     */
    static class NormalOutputerDelegation implements OutputerDelegation {
        private Outputer outputer;
        /**
         * Stays null for Hive delegations, which write through their own serde outputer.
         */
        private FSOutputStreamSet outputStreamSet;

        NormalOutputerDelegation(Outputer outputer, FSOutputStreamSet outputStreamSet) {
            this.outputer = outputer;
            this.outputStreamSet = outputStreamSet;
        }

        @Override
        public void setup(DataAttributes attrs) throws IOException {
            this.outputer.setup(NativeExecutionContext.get(), outputStreamSet, attrs);
        }

        @Override
        public void output(Record record) throws IOException {
            this.outputer.output(record);
        }

        @Override
        public long tearDown() throws IOException {
            outputer.close();
            long totalWrittenSize = 0;
            if (outputStreamSet != null) {
                outputStreamSet.closeAllStreams();
                totalWrittenSize = outputStreamSet.getTotalBytesWritten();
            }
            return totalWrittenSize;
        }
    }

    /**
     * Sends each row to a delegation for its partition string; each delegation is created the
     * first time its partition appears and is kept for the rest of the run.
     */
    static class DynamicPartitionOutputerDelegation implements OutputerDelegation {

        private UserCodeDescriptorForEE.FilesDescriptor outputs;
        /** dynamic partition, from partition string to OutputerDelegation */
        private HashMap<String, OutputerDelegation> delegationMap;
        private OutputerCreator creator;
        /**
         * Indexed by column position: a non-null entry is the partition key name for that column,
         * and null marks an ordinary column.
         */
        private String[] dynamicPartitionKeys;
        private DataAttributes attrs;
        /**
         * A single record of the ordinary columns, refilled for every row and passed to whichever
         * partition delegation receives the row.
         */
        private ArrayRecord outputRecord;
        private Pattern partitionPattern;
        private boolean isExternal;

        /**
         * Builds the ordinary-column schema by skipping partition columns; for example, columns a,
         * b, ds with keys [null, null, "ds"] and a count of 1 give a, b.
         */
        DynamicPartitionOutputerDelegation(UserCodeDescriptorForEE.FilesDescriptor outputs,
                                           OutputerCreator creator, Column[] schema,
                                           String[] dynamicPartitionKeys, int dynamicPartitionColumnNum) {
            this.outputs = outputs;
            this.creator = creator;
            this.dynamicPartitionKeys = dynamicPartitionKeys;
            this.delegationMap = new HashMap<String, OutputerDelegation>();
            Column[] normalColumns = new Column[schema.length
                    - dynamicPartitionColumnNum];
            for (int i = 0, j = 0; i < schema.length
                    && j < normalColumns.length; i++) {
                if (!isPartitionColumn(i)) {
                    normalColumns[j] = schema[i];
                    j++;
                }
            }
            outputRecord = new ArrayRecord(normalColumns);
            partitionPattern = Pattern.compile(PARTITION_PATTERN);
        }

        @Override
        public void setup(DataAttributes attrs) {
            this.attrs = attrs;
            // A missing EXTERNAL attribute means not external; any case of "true" counts.
            isExternal = attrs.getValueByKey("EXTERNAL") == null ? false : attrs
                    .getValueByKey("EXTERNAL").equalsIgnoreCase("TRUE");
        }

        @Override
        public void output(Record record) throws IOException, UDFException {
            // Builds the partition string in column order with a trailing slash; keys [null, "ds",
            // "hr"] and values (1, "x", "y") give "ds=x/hr=y/".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < record.getColumnCount(); i++) {
                if (!isPartitionColumn(i)) {
                    outputRecord.setWithoutValidation(i, record.get(i));
                } else {
                    sb.append(dynamicPartitionKeys[i]).append("=")
                            .append(record.get(i).toString());
                    sb.append("/");
                }
            }

            String part = sb.toString();
            OutputerDelegation outputerDelegation = delegationMap.get(part);
            // Each partition string gets one delegation, so values are validated and files are set
            // up only once per partition.
            if (outputerDelegation == null) {
                outputerDelegation = createAndSetupOutputerDelegation(record, part);
            }
            outputerDelegation.output(outputRecord);
        }

        @Override
        public long tearDown() throws IOException {
            // Sums the bytes written by every partition delegation; the result is 0 if no row was
            // ever output.
            long totalSize = 0;
            for (Map.Entry<String, OutputerDelegation> entry : delegationMap
                    .entrySet()) {
                totalSize += entry.getValue().tearDown();
            }
            return totalSize;
        }

        /**
         * Order matters: values are validated before any outputer or tag file is created, and
         * setup runs before the delegation is cached and used.
         */
        private OutputerDelegation createAndSetupOutputerDelegation(Record record, String part)
                throws UDFException, IOException {
            checkPartitionColumns(record);
            OutputerDelegation outputerDelegation = creator.createDelegation(part);
            // The tag file is written only for external tables whose raw data path is not on HDFS.
            if (isExternal && !outputs.rawInputDataPath.startsWith(UserCodeDescriptorForEE.HDFS_SCHEME)) {
                createPartitionTagFile(part);
            }
            outputerDelegation.setup(attrs);
            delegationMap.put(part, outputerDelegation);

            return outputerDelegation;
        }

        /**
         * Creates an empty marker file named after the partition, with slashes turned into commas,
         * so "ds=x/hr=y/" becomes "ds=x,hr=y,". A file that already exists is accepted, and a
         * missing tag-directory attribute is an error.
         */
        private void createPartitionTagFile(String part) throws UDFException, IOException {
            String partitionTagDir = attrs.getValueByKey(SystemAttributeKey.DYNAMIC_PARTITION_TAG_DIR.toString());
            if (partitionTagDir == null) {
                throw new UDFException("Data attributes has no key of '"
                        + SystemAttributeKey.DYNAMIC_PARTITION_TAG_DIR + "'");
            }
            NativeFileSystem fs = new NativeFileSystem(outputs.fileSystemPrefix);
            try {
                FSOutputStream os = fs.create(partitionTagDir
                        + StringUtils.replace(part, "/", ","));
                os.close();
            } catch (FileAlreadyExistsException e) {
                // ok
            }
        }

        private boolean isPartitionColumn(int i) {
            return this.dynamicPartitionKeys[i] != null;
        }

        /**
         * Checking only the first row of a partition is enough, because every row with the same
         * partition string has the same partition values.
         */
        private void checkPartitionColumns(Record record) throws UDFException {
            for (int i = 0; i < record.getColumns().length; i++) {
                if (isPartitionColumn(i)) {
                    checkPartitionValue(record.get(i).toString());
                }
            }
        }

        /**
         * Checks the length before the pattern, so an over-long value is reported with a shortened
         * copy rather than in full.
         */
        void checkPartitionValue(String value) throws UDFException {
            final int PARTITION_VALUE_MAX_LEN = 256;
            if (value.length() > PARTITION_VALUE_MAX_LEN) {
                throw new UDFException("Partition value '"
                        + printable(value, PARTITION_VALUE_MAX_LEN)
                        + "' exceeds limit "
                        + String.valueOf(PARTITION_VALUE_MAX_LEN));
            }

            Matcher matcher = this.partitionPattern.matcher(value);
            if (!matcher.matches()) {
                throw new UDFException("Partition value '" + value
                        + "' does not match the pattern '" + PARTITION_PATTERN
                        + "'");
            }
        }

        /**
         * Shortens the value to maxLength characters followed by "..." for error messages.
         */
        private String printable(String value, int maxLength) {
            if (value.length() > maxLength) {
                return value.substring(0, maxLength) + "...";
            }
            return value;
        }
    }

    /**
     * {@link OutputerCreator} that creates a {@link Outputer} from a user-defined {@link BaseStorageHandler}
     */
    static class UserOutputerCreator extends OutputerCreator {
        /**
         * The no-argument constructor of the user's Outputer class, looked up once in initInternal
         * and used for every partition.
         */
        private Constructor<? extends Outputer> outputerCtor;

        @Override
        void initInternal(Class<?> clz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            Class<BaseStorageHandler> storageHandlerClass = (Class<BaseStorageHandler>) clz;
            Constructor<BaseStorageHandler> ctor = storageHandlerClass.getConstructor();
            BaseStorageHandler userStorageHandler = ctor.newInstance();
            if (userStorageHandler.getOutputerClass() == null) {
                throw new IllegalArgumentException(
                        storageHandlerClass.getName()
                                + " does not return a valid Outputer from getOutputer interface.");
            }
            Class<? extends Outputer> outputerClass = userStorageHandler.getOutputerClass();
            // cache constructor
            outputerCtor = outputerClass.getConstructor();
        }

        @Override
        Outputer createOutputer(String part) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            // The part name is not used here: every call returns a new outputer, and paths come
            // from the stream set.
            return outputerCtor.newInstance();
        }
    }

    /**
     * Not static, because it reads and changes the handler's desc and dataAttrs.
     */
    class HiveOutputerCreator extends OutputerCreator {
        BridgeStorageHandler bridgeStorageHandler;

        @Override
        void initInternal(Class<?> clz) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            Class<?> hiveStorageHandlerClass;
            try {
                hiveStorageHandlerClass = ImplUtils
                        .loadClassByName(BridgeConstants.HIVE_STORAGE_HANDLER_BASE_CLASS);
            } catch (ClassNotFoundException e) {
                System.err
                        .println("Not in hive compatibility mode, because we could not find "
                                + BridgeConstants.HIVE_STORAGE_HANDLER_BASE_CLASS
                                + " in class path "
                                + System.getProperty("java.class.path"));
                throw new IllegalArgumentException(
                        desc.class_name
                                + " does not extend from Odps BaseStorageHandler, if it extend from Hive HiveStorageHandler, you need set odps.sql.hive.compatible=true.");
            }
            Class<?> storageHandlerWrapperClass = ImplUtils
                    .loadClassByName(BridgeConstants.ODPS_HIVE_STORAGE_HANDLER_WRAPPER_CLASS);
            if (hiveStorageHandlerClass.isAssignableFrom(clz)) {
                dataAttrs.set(
                        SystemAttributeKey.HIVE_STORAGE_HANDLER.toString(),
                        desc.class_name);
                desc.class_name = BridgeConstants.ODPS_HIVE_STORAGE_HANDLER_WRAPPER_CLASS;
            } else if (storageHandlerWrapperClass.isAssignableFrom(clz)) {
                // Do nothing
            } else {
                throw new IllegalArgumentException(
                        desc.class_name
                                + " does not extend from Hive HiveStorageHandler.");
            }
            bridgeStorageHandler = (BridgeStorageHandler) storageHandlerWrapperClass.getConstructor().newInstance();
        }

        @Override
        Outputer createOutputer(String part) throws NoSuchMethodException,
                IllegalAccessException, InvocationTargetException,
                InstantiationException {
            String securityToken = null;
            if (!desc.outputs.fileSystemPrefix.equals("file://")) {
                URI prefixUri = URI.create(desc.outputs.fileSystemPrefix);
                securityToken = prefixUri.getQuery();
            }
            // The lower-cased copy is used only to compare schemes; JDBC, HBase and MCFED outputs
            // receive the raw path in its original case.
            String rawInputDataPath = desc.outputs.rawInputDataPath.toLowerCase();
            String path = (rawInputDataPath.startsWith(UserCodeDescriptorForEE.JDBC_SCHEME)
                    || rawInputDataPath.startsWith(UserCodeDescriptorForEE.HBASE_SCHEME)
                    || rawInputDataPath.startsWith(UserCodeDescriptorForEE.MCFED_SCHEME))
                    ? desc.outputs.rawInputDataPath : ImplUtils.constructPath(
                    desc.outputs.fileSystemPrefix,
                    desc.outputs.getOutputFilePath(part));
            // A non-empty CUSTOMIZED_EXTERNAL_LOCATION attribute replaces the path, but only for
            // MCFED outputs.
            if (null != desc.attributes
                    .get(SystemAttributeKey.CUSTOMIZED_EXTERNAL_LOCATION
                            .toString())
                    && !desc.attributes.get(
                    SystemAttributeKey.CUSTOMIZED_EXTERNAL_LOCATION
                            .toString()).isEmpty()
                    && rawInputDataPath.startsWith(UserCodeDescriptorForEE.MCFED_SCHEME)) {
                path = desc.attributes
                        .get(SystemAttributeKey.CUSTOMIZED_EXTERNAL_LOCATION
                                .toString());
            }
            // Builds the serde outputer from the path, the token, and the bridge's output format
            // and serde class names.
            return (Outputer) DefaultSerdeOutputer.class
                    .getConstructor(String.class, String.class, String.class,
                            String.class)
                    .newInstance(
                            path,
                            securityToken,
                            bridgeStorageHandler.getOutputFormatClass()
                                    .getName(), bridgeStorageHandler
                                    .getSerDeClass().getName());
        }

        @Override
        OutputerDelegation createDelegation() throws UDFException {
            return createDelegation("");
        }

        @Override
        OutputerDelegation createDelegation(String part) throws UDFException {
            try {
                // No stream set, so tearDown of this delegation returns 0 and the handler reports
                // the Hive statistics instead.
                return new NormalOutputerDelegation(createOutputer(part), null);
            } catch (Exception e) {
                throw new UDFException(e);
            }
        }
    }

    /**
     * One column per output column, in the same order as outputColumns; the index equals the JNI
     * column index.
     */
    private HybridColumn[] hybridColumns;
    /**
     * Set only for Hive storage handlers, and reset before use.
     */
    private Statistics stats;
    private OutputerDelegation outputerDelegation;
    private OutputerCreator creator;
    /**
     * One validity vector shared by all columns: a row is emitted only if it is marked valid here.
     */
    private IsValidVector isValidVector = new IsValidVector();

    /**
     * Column i is bound to the native pointer at position i of argColumnPtrs, with its type taken
     * from the column's ODPS type.
     */
    public OutputerHandler(UserCodeDescriptorForEE desc) {
        this.desc = desc;
        this.batchCount = 0;
        this.tableOutputerAttributes = new TableOutputerAttributesImpl(
                desc.getDynamicPartitionColumnIndexes(), desc.attributes);
        this.dataAttrs = new DataAttributesImpl(desc.attributes);
        this.outputColumns = dataAttrs.getRecordColumns();
        int i = 0;
        this.hybridColumns = new HybridColumn[outputColumns.length];
        for (Column col : outputColumns) {
            Type tp = TypeUtil.fromOdpsType(col.getTypeInfo());
            HybridColumn column = HybridColumnFactory.create(tp,
                    desc.argColumnPtrs.get(i));
            hybridColumns[i] = column;
            i++;
        }
    }

    @Override
    public void setup() throws UDFException, IOException {
        try {
            Class<?> clz = ImplUtils.loadClassByName(desc.class_name);
            if (BaseStorageHandler.class.isAssignableFrom(clz)) {
                // native storage handler
                creator = new UserOutputerCreator();
            } else {
                // hive storage handler
                @SuppressWarnings("unchecked")
                Class<Statistics> hiveStatsClass = (Class<Statistics>) ImplUtils
                        .loadClassByName(
                                "com.aliyun.odps.hive.wrapper.HiveStatistics");
                stats = hiveStatsClass.getConstructor().newInstance();
                stats.reset();
                creator = new HiveOutputerCreator();
            }
            creator.init(clz, desc.outputs);
            // Customized-scheme outputs always use a single delegation, even when dynamic
            // partitioning is set.
            if (desc.isDynamicPartition() && !desc.outputs.isCustomizedSchemeOutput()) {
                String value = tableOutputerAttributes.getValueByKey("__Attribute_DYNAMIC_PARTITION_COLUMN_NAMES");
                // The i-th comma-separated name belongs to the i-th dynamic partition column
                // index.
                String[] keys = StringUtils.split(value, ',');
                String[] keyArray = new String[tableOutputerAttributes.getRecordColumns().length];
                Map<Integer, String> index2Key = new HashMap<Integer, String>();
                for (int i = 0; i < desc.getDynamicPartitionColumnIndexes().length; i++) {
                    index2Key.put(desc.getDynamicPartitionColumnIndexes()[i], keys[i]);
                }
                // Fills a key for every record column, leaving null for ordinary ones; indexes [2]
                // and names "ds" over three columns give [null, null, "ds"].
                for (int i = 0; i < keyArray.length; i++) {

                    String key = index2Key.get(i);
                    keyArray[i] = key;
                }
                this.outputerDelegation = new DynamicPartitionOutputerDelegation(desc.outputs, creator,
                        outputColumns, keyArray, desc.getDynamicPartitionColumnIndexes().length);
            } else {
                this.outputerDelegation = creator.createDelegation();
            }
            // Customized-scheme outputs receive the table output attributes; all others receive
            // dataAttrs, which may carry the Hive handler name.
            if (desc.outputs.isCustomizedSchemeOutput()) {
                outputerDelegation.setup(tableOutputerAttributes);
            } else {
                outputerDelegation.setup(dataAttrs);
            }
        } catch (ClassNotFoundException e) {
            System.err.println("Cannot find the particular class in class path "
                    + System.getProperty("java.class.path"));
            throw new UDFException(e);
        } catch (IOException e) {
            System.err.println("Outputer handler throw io exception: " + e.toString());
            // IOException is passed on unchanged after logging; every other exception is wrapped
            // in UDFException.
            throw e;
        } catch (Exception e) {
            System.err.println("Outputer handler throw exception: " + e.toString());
            throw new UDFException(e);
        }
    }

    @Override
    public long tearDown() throws UDFException, IOException {
        // The delegation is always torn down, closing its outputers, before any statistics are
        // read.
        long bytesWritten = outputerDelegation.tearDown();
        if (creator instanceof HiveOutputerCreator && stats != null) {
            return stats.getBytesWritten();
        } else {
            return bytesWritten;
        }
    }

    @Override
    public ByteBuffer getJniBuffer(int colIdx) {
        // Returns the same SERIALIZE buffer as getSerializeBuffer.
        return hybridColumns[colIdx].getBuffer(HybridColumn.BufferType.SERIALIZE);
    }

    @Override
    public ByteBuffer growBuffer(int colIdx, int minimumSize, int copySize) {
        // Hands the resize to the column, which keeps copySize bytes of its current content.
        return hybridColumns[colIdx].growBuffer(minimumSize, copySize);
    }

    @Override
    public ByteBuffer getSerializeBuffer(int colIdx) {
        return hybridColumns[colIdx].getBuffer(HybridColumn.BufferType.SERIALIZE);
    }

    @Override
    public void setColumnAddress(int colIdx, long addr) {
        hybridColumns[colIdx].setColumnNativeAddress(addr);
    }

    @Override
    public void setIsValidVectorAddress(long addr) {
        isValidVector.setAddress(addr);
    }

    /**
     * Returns the number of rows passed to the outputer; for example, three rows with validity
     * [true, false, true] emit records 0 and 2 and return 2.
     */
    public int output(int rowCount) throws IOException, UDFException {
        try {
            // only used in Hive, at the very beginning of output
            setTimeZoneForHive();
            // A larger batch replaces the record array; a smaller one reuses the existing records.
            if (rowCount > batchCount) {
                expandRecords(rowCount);
                batchCount = rowCount;
            }
            // Resets the shared validity vector before each column's reset receives it together
            // with the row count.
            isValidVector.reset(rowCount);
            int emittedCount = 0;

            for (int i = 0; i < outputColumns.length; i++) {
                HybridColumn column = hybridColumns[i];
                column.reset(isValidVector, rowCount);
                // Invalid rows are not written and may still hold values from an earlier batch,
                // but the emit loop skips them.
                for (int j = 0; j < rowCount; ++j) {
                    if (isValidVector.get(j)) {
                        records[j].setWithoutValidation(i, column.get(j));
                    }
                }
            }
            for (int i = 0; i < rowCount; ++i) {
                if (isValidVector.get(i)) {
                    ++emittedCount;
                    outputerDelegation.output(records[i]);
                }
            }
            return emittedCount;
        } finally {
            // Always restores the default time zone, even when output fails, so a Hive time zone
            // does not carry over past this call.
            TimeZone.setDefault(null);
        }
    }

    private void setTimeZoneForHive() {
        // Only Hive outputers run under the project time zone.
        if (creator instanceof HiveOutputerCreator) {
            TimeZone.setDefault(ProjectTimezone.get());
        }
    }

    private void expandRecords(int rowCount) {
        // Creates a new record for every slot over the full output schema.
        records = new ArrayRecord[rowCount];
        for (int j = 0; j < rowCount; ++j) {
            records[j] = new ArrayRecord(outputColumns);
        }
    }
}
