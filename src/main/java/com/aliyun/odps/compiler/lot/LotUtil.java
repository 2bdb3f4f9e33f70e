/*
 * Loads Datatask.DataTask and Pot.ExecutionPlan protobufs from streams under fixed parsing limits.
 * It renders them as Graphviz text through DataJob2Gv and Pot2Gv, prints messages in protobuf text
 * format, and dumps a task's physical plan to binary, .gv and .txt files. dumpDataTaskNode walks
 * TASK_DUMPERS and asks each dumper whether the task carries its format. If so, it opens three
 * files and hands them to dump, which writes the binary plan, the graph and the text in that
 * order. normalizePot sorts the key/value lists of table scans, table sinks, their storage
 * descriptors and CTAS nodes by key, so that their order depends only on the keys.
 */
package com.aliyun.odps.compiler.lot;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.UserResourceProtos;
import alsario.odps.datatask.Datatask;
import alsario.odps.ddltask.Ddltask;
import alsario.odps.pot.CreateTableAsProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;
import alsario.odps.pot.Tablesink;

import com.aliyun.odps.compiler.DataTask;
import com.aliyun.odps.compiler.ExecutionPlan;
import com.aliyun.odps.compiler.PotExecutionPlan;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LotUtil {
    /**
     * Maximum message nesting depth accepted by every CodedInputStream built here, and also by
     * ProtoHelper.loadExecutionPlan.
     */
    public static final int PB_RECURSION_LIMIT = 4096;
    /**
     * Maximum number of bytes one parse may read: 1073741824 = 2^30, i.e. 1 GiB. A larger input
     * makes parseFrom fail with an exception.
     */
    public static final int PB_SIZE_LIMIT = 1073741824;
    /**
     * Consulted in array order by dumpDataTaskNode; it holds a single PotDumper, so only physical
     * plans named "pot" are dumped.
     */
    static final TaskDumper[] TASK_DUMPERS = new TaskDumper[]{
        new PotDumper(),
    };
    /**
     * True when Java assertions are disabled for this class. The explicit checks in
     * resourceStr2Pb, sortParameters and sortCtasProps throw AssertionError only when it is false.
     */
    private static final boolean $assertionsDisabled = !LotUtil.class.desiredAssertionStatus();

    /**
     * Parses a serialized data task with the recursion and size limits set to PB_RECURSION_LIMIT
     * and PB_SIZE_LIMIT before parseFrom runs, since the limits only affect reads made after they
     * are set.
     */
    public static Datatask.DataTask loadDataTask(InputStream dataTaskData) throws IOException {
        CodedInputStream codedInput = CodedInputStream.newInstance(dataTaskData);
        codedInput.setRecursionLimit(PB_RECURSION_LIMIT);
        codedInput.setSizeLimit(PB_SIZE_LIMIT);
        return Datatask.DataTask.parseFrom(codedInput);
    }

    /**
     * Parses the data task under the same limits as loadDataTask and passes it to
     * DataJob2Gv.task2Gv together with a UTF-8 writer over gvFile.
     */
    public static void dataTask2Gv(InputStream dataTaskData, OutputStream gvFile) throws IOException {
        CodedInputStream codedInputStream = CodedInputStream.newInstance(dataTaskData);
        codedInputStream.setRecursionLimit(PB_RECURSION_LIMIT);
        codedInputStream.setSizeLimit(PB_SIZE_LIMIT);
        Datatask.DataTask dataTask = Datatask.DataTask.parseFrom(codedInputStream);
        DataJob2Gv job2Gv = new DataJob2Gv();
        job2Gv.task2Gv(dataTask, new PrintWriter(new OutputStreamWriter(gvFile, "UTF-8")));
    }

    /**
     * Echoes the output path to standard out, then renders the binary plan file at path into the
     * file gvFile through the stream overloads.
     */
    public static void pot2Gv(String path, String gvFile) throws IOException {
        System.out.println(gvFile);
        pot2Gv(new FileInputStream(path), new FileOutputStream(gvFile));
    }

    /**
     * Parses a binary Pot.ExecutionPlan under the shared limits and delegates rendering to the
     * message overload.
     */
    public static void pot2Gv(InputStream potPlan, OutputStream gv) throws IOException {
        CodedInputStream codedInputStream = CodedInputStream.newInstance(potPlan);
        codedInputStream.setRecursionLimit(PB_RECURSION_LIMIT);
        codedInputStream.setSizeLimit(PB_SIZE_LIMIT);
        Pot.ExecutionPlan plan = Pot.ExecutionPlan.parseFrom(codedInputStream);
        pot2Gv(plan, gv);
    }

    /**
     * Renders through Pot2Gv.plan2Gv with a UTF-8 writer. The writer is closed on success and on
     * failure, which also closes the caller's stream gv, and any error is rethrown unchanged.
     */
    public static void pot2Gv(Pot.ExecutionPlan potPlan, OutputStream gv) throws IOException {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new OutputStreamWriter(gv, "UTF-8"));
            new Pot2Gv().plan2Gv(potPlan, out);
            if (out != null) {
                out.close();
            }
        } catch (Throwable th) {
            if (out != null) {
                out.close();
            }
            throw th;
        }
    }

    public static void verifyDdl(Ddltask.DDLTaskPB ddlTask) {
    }

    /**
     * dump relies on hasData having matched first, because it casts the physical plan to
     * PotExecutionPlan.
     */
    private static class PotDumper implements TaskDumper {
        private PotDumper() {
        }

        /**
         * Matches only when the physical plan's name is exactly "pot" (case-sensitive).
         */
        @Override
        public boolean hasData(DataTask task) {
            ExecutionPlan physicalPlan = task.getPhysicalPlan();
            return physicalPlan.getName().equals("pot");
        }

        @Override
        public String getFormatName() {
            return "pot";
        }

        /**
         * Writes the raw protobuf bytes to bin, then the graph to gv, then the text form to txt.
         * pot2Gv and pb2Txt each close the stream they write, so only bin is left open for the
         * caller to close.
         */
        @Override
        public void dump(DataTask task, OutputStream bin, OutputStream txt, OutputStream gv) throws IOException {
            ExecutionPlan plan = task.getPhysicalPlan();
            Pot.ExecutionPlan pot = ((PotExecutionPlan) plan).getData();
            pot.writeTo(bin);
            LotUtil.pot2Gv(pot, gv);
            LotUtil.pb2Txt(pot, txt);
        }
    }

    /**
     * One plan format: hasData selects tasks, getFormatName supplies the file extension, and dump
     * fills the binary, text and graph streams (note the txt-before-gv parameter order).
     */
    private interface TaskDumper {
        boolean hasData(DataTask task);

        String getFormatName();

        void dump(DataTask task, OutputStream bin, OutputStream txt, OutputStream gv) throws IOException;
    }

    /**
     * Writes every matching format of the task next to fileStem. For example, fileStem "out/" with
     * task id "M1" and format "pot" yields out/M1.pot, out/M1.pot.gv and out/M1.pot.txt. Any
     * Exception, whether from opening files or from dumping, is not thrown to the caller but
     * written as a stack trace to fileStem + "_task_dump.err".
     */
    public static void dumpDataTaskNode(DataTask task, String fileStem) throws IOException {
        try {
            String taskId = task.getId();
            for (TaskDumper dumper : TASK_DUMPERS) {
                if (dumper.hasData(task)) {
                    String taskFormat = dumper.getFormatName();
                    String dataFilePath = fileStem + taskId + '.' + taskFormat;
                    String gvFilePath = fileStem + taskId + '.' + taskFormat + ".gv";
                    String txtFilePath = fileStem + taskId + '.' + taskFormat + ".txt";
                    // Declared outside the try so that the catch block can close whichever of the
                    // three streams were opened before a failure.
                    OutputStream dataOutput = null;
                    OutputStream gvOutput = null;
                    OutputStream txtOutput = null;
                    // Files open in data, gv, txt order. If one fails to open, those already
                    // opened are closed in the catch and the error is rethrown to the outer
                    // handler.
                    try {
                        dataOutput = new FileOutputStream(dataFilePath);
                        gvOutput = new FileOutputStream(gvFilePath);
                        txtOutput = new FileOutputStream(txtFilePath);
                        dumper.dump(task, dataOutput, txtOutput, gvOutput);
                        // Streams that dump already closed through its PrintWriters are closed
                        // again here; by the Closeable contract, closing an already closed stream
                        // has no effect.
                        if (dataOutput != null) {
                            dataOutput.close();
                        }
                        if (gvOutput != null) {
                            gvOutput.close();
                        }
                        if (txtOutput != null) {
                            txtOutput.close();
                        }
                    } catch (Throwable th) {
                        if (dataOutput != null) {
                            dataOutput.close();
                        }
                        if (gvOutput != null) {
                            gvOutput.close();
                        }
                        if (txtOutput != null) {
                            txtOutput.close();
                        }
                        throw th;
                    }
                }
            }
        } catch (Exception ex) {
            // Only Exception subclasses reach this handler, so an Error rethrown from the inner
            // block still propagates to the caller.
            PrintWriter pw = null;
            try {
                // PrintWriter(File) truncates any earlier error file of the same name. Failures
                // while writing it are dropped, so no Exception leaves this method.
                pw = new PrintWriter(new File(fileStem + "_task_dump.err"));
                ex.printStackTrace(pw);
            } catch (Exception e) {
                // failures while writing the error file are ignored
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    /**
     * Same as pb2Txt with a file path; the file is truncated and closed when printing ends.
     */
    public static void pot2Txt(Pot.ExecutionPlan task, String txtFile) throws IOException {
        pb2Txt(task, txtFile);
    }

    /**
     * Opens (and truncates) txtFile; the OutputStream overload closes the stream.
     */
    public static void pb2Txt(Message task, String txtFile) throws IOException {
        pb2Txt(task, new FileOutputStream(txtFile));
    }

    /**
     * Prints any message in protobuf text format. PrintWriter(OutputStream) encodes with the
     * platform default charset, unlike the UTF-8 graph writers, and closing it also closes txt.
     */
    public static void pb2Txt(Message task, OutputStream txt) throws IOException {
        PrintWriter out = null;
        try {
            out = new PrintWriter(txt);
            TextFormat.printer().print(task, out);
            if (out != null) {
                out.close();
            }
        } catch (Throwable th) {
            if (out != null) {
                out.close();
            }
            throw th;
        }
    }

    /**
     * Turns a comma-separated list of project/resources/name entries into UserResource messages.
     * For example, "p1/resources/a.jar,p2/resources/b.txt" gives (p1, a.jar) and (p2, b.txt). A
     * null string yields an empty list.
     */
    public static List<UserResourceProtos.UserResource> resourceStr2Pb(String resourceStr) {
        List<UserResourceProtos.UserResource> ret = new ArrayList<>();
        if (resourceStr != null) {
            for (String res : resourceStr.split(",")) {
                String[] nameArray = res.split("/resources/");
                // With assertions enabled, an entry that does not split into exactly two parts
                // raises AssertionError. With assertions disabled, an entry without the separator
                // fails on nameArray[1] with ArrayIndexOutOfBoundsException, and parts after a
                // second separator are ignored.
                if (!$assertionsDisabled && nameArray.length != 2) {
                    throw new AssertionError();
                }
                UserResourceProtos.UserResource resource = UserResourceProtos.UserResource.newBuilder().setProject(nameArray[0]).setResourceName(nameArray[1]).build();
                ret.add(resource);
            }
        }
        return ret;
    }

    /**
     * Rebuilds the list in String natural key order and drops the keys partition.column.count and
     * reliable.column.description. For example, [b=2, partition.column.count=3, a=1] becomes [a=1,
     * b=2].
     */
    private static Iterable<? extends KeyValuePropertyProtos.KeyValueProperty> sortParameters(List<KeyValuePropertyProtos.KeyValueProperty> kvs) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (KeyValuePropertyProtos.KeyValueProperty kv : kvs) {
            String key = kv.getKey();
            if (!key.equals("partition.column.count") && !key.equals("reliable.column.description")) {
                String pre = sorted.put(key, kv.getValue());
                // A repeated key raises AssertionError only when assertions are enabled; otherwise
                // TreeMap.put lets the later value replace the earlier one.
                if (pre != null && !$assertionsDisabled) {
                    throw new AssertionError();
                }
            }
        }
        ArrayList<KeyValuePropertyProtos.KeyValueProperty> sortedKvs = new ArrayList<>(kvs.size());
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sortedKvs.add(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey(entry.getKey()).setValue(entry.getValue()).build());
        }
        return sortedKvs;
    }

    /**
     * Uses the same key ordering and duplicate-key rule as sortParameters, but keeps every CTAS
     * property key.
     */
    private static Iterable<? extends CreateTableAsProtos.CreateTableAs.Properties> sortCtasProps(List<CreateTableAsProtos.CreateTableAs.Properties> kvs) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (CreateTableAsProtos.CreateTableAs.Properties kv : kvs) {
            String pre = sorted.put(kv.getKey(), kv.getValue());
            if (pre != null && !$assertionsDisabled) {
                throw new AssertionError();
            }
        }
        ArrayList<CreateTableAsProtos.CreateTableAs.Properties> sortedKvs = new ArrayList<>(kvs.size());
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sortedKvs.add(CreateTableAsProtos.CreateTableAs.Properties.newBuilder().setKey(entry.getKey()).setValue(entry.getValue()).build());
        }
        return sortedKvs;
    }

    /**
     * The predicate below orders the key/value lists of TableScan, TableSink, StorageDescriptor
     * with its SerDeInfo, and CreateTableAs builders handed to it by
     * ProtocolBufferObject.scanAndRebuild. It returns true only when it altered the builder it
     * received.
     */
    public static Pot.ExecutionPlan normalizePot(Pot.ExecutionPlan pot) {
        ProtocolBufferObject<Message> obj = new ProtocolBufferObject<>(pot);
        boolean refilled = obj.scanAndRebuild(new ProtocolBufferObject.Predicate<Message.Builder>() {
            @Override
            public boolean test(Message.Builder o) {
                boolean changed = false;
                if ((Object) o instanceof Tablescan.TableScan.Builder) {
                    Tablescan.TableScan.Builder tableScan = (Tablescan.TableScan.Builder) (Object) o;
                    List<KeyValuePropertyProtos.KeyValueProperty> params = tableScan.getParametersList();
                    // Lists of zero or one entry are left alone. A lone partition.column.count or
                    // reliable.column.description entry therefore survives, while in longer lists
                    // those keys are removed.
                    if (params.size() > 1) {
                        Iterable<? extends KeyValuePropertyProtos.KeyValueProperty> sorted = LotUtil.sortParameters(params);
                        tableScan.clearParameters();
                        tableScan.addAllParameters(sorted);
                        changed = true;
                    }
                    // The nested storage descriptor is normalized by calling test on its builder
                    // directly, which takes the StorageDescriptor branch; its result is folded
                    // into this node's change flag.
                    if (tableScan.hasSd()) {
                        boolean sdChanged = test(tableScan.getSdBuilder());
                        changed = changed || sdChanged;
                    }
                } else if ((Object) o instanceof Tablesink.TableSink.Builder) {
                    Tablesink.TableSink.Builder tableSink = (Tablesink.TableSink.Builder) (Object) o;
                    List<KeyValuePropertyProtos.KeyValueProperty> params = tableSink.getParametersList();
                    if (params.size() > 1) {
                        Iterable<? extends KeyValuePropertyProtos.KeyValueProperty> sorted = LotUtil.sortParameters(params);
                        tableSink.clearParameters();
                        tableSink.addAllParameters(sorted);
                        changed = true;
                    }
                    if (tableSink.hasSd()) {
                        boolean sdChanged = test(tableSink.getSdBuilder());
                        changed = changed || sdChanged;
                    }
                } else if (o instanceof StorageDescriptorProtos.StorageDescriptor.Builder) {
                    StorageDescriptorProtos.StorageDescriptor.Builder sd = (StorageDescriptorProtos.StorageDescriptor.Builder) o;
                    List<KeyValuePropertyProtos.KeyValueProperty> params = sd.getParametersList();
                    if (params.size() > 1) {
                        Iterable<? extends KeyValuePropertyProtos.KeyValueProperty> sorted = LotUtil.sortParameters(params);
                        sd.clearParameters();
                        sd.addAllParameters(sorted);
                        changed = true;
                    }
                    // SerDe parameters follow the same size > 1 rule as the descriptor's own
                    // parameters.
                    if (sd.hasSerdeInfo()) {
                        StorageDescriptorProtos.SerDeInfo.Builder serdeInfo = sd.getSerdeInfoBuilder();
                        params = serdeInfo.getParametersList();
                        if (params.size() > 1) {
                            Iterable<? extends KeyValuePropertyProtos.KeyValueProperty> sorted = LotUtil.sortParameters(params);
                            serdeInfo.clearParameters();
                            serdeInfo.addAllParameters(sorted);
                            changed = true;
                        }
                    }
                } else if ((Object) o instanceof CreateTableAsProtos.CreateTableAs.Builder) {
                    CreateTableAsProtos.CreateTableAs.Builder ctas = (CreateTableAsProtos.CreateTableAs.Builder) (Object) o;
                    List<CreateTableAsProtos.CreateTableAs.Properties> params = ctas.getPropertiesList();
                    // CTAS properties go through sortCtasProps, so no key is dropped here.
                    if (params.size() > 1) {
                        Iterable<? extends CreateTableAsProtos.CreateTableAs.Properties> sorted = LotUtil.sortCtasProps(params);
                        ctas.clearProperties();
                        ctas.addAllProperties(sorted);
                        changed = true;
                    }
                }
                return changed;
            }
        });
        // Returns the very same plan instance when nothing changed; otherwise returns the rebuilt
        // message from freeze, cast back to Pot.ExecutionPlan.
        if (!refilled) {
            return pot;
        }
        return (Pot.ExecutionPlan) obj.freeze();
    }
}
