/*
 * Holds the state of one sub-task run: job and instance ids, storage locations, output mapping, a
 * transport buffer and the input split. Lombok generates the accessors, equals, hashCode and
 * toString from the fields. The input and output sets have hand-written accessors instead: the
 * plain names read and write a single location, and the names ending in List work on the whole
 * list.
 */
package com.alibaba.dt.wuliang.common.entity.task;

import com.alibaba.dt.wuliang.common.conf.OutputInfo;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Data
@EqualsAndHashCode
@ToString
public class SubTaskContext {
    private Long sdfJobId;
    private Long ssJobId;
    private Long instanceId;
    private String taskName;
    private String baseUri;
    private Long recordCount;
    private SetLocation clearSet;
    // task path Location
    private Map<Integer, SetLocation> locationPath;
    // mapping with Pangu Resource, mapping with input to task name
    private String tableResource;
    // mapping with input to task alias
    private String tableAlias;
    // mapping with task alias, In normal case mapping with one outputInfo
    // for partition table case, mapping with multiple outputinfo
    private Map<String, OutputInfo> outputMapping;
    private boolean finished = false;
    private byte[] transportBuffer;
    private List<SetLocation> inputSet;
    private List<SetLocation> outputSet;
    private Map<String, String> extendConfig;

    private InputSplit inputSplit;

    private Boolean isSplitReceivedFile;

    private List<String> symmetricEncColumns;


    private ProtocolType protocolType;


    /**
     * Returns only the first location, or null when the list is null or empty, so code that
     * handles several inputs must call getInputSetList.
     */
    public SetLocation getInputSet() {
        if (inputSet != null && inputSet.size() > 0) {
            return inputSet.get(0);
        }
        return null;
    }

    public List<SetLocation> getInputSetList() {
        return inputSet;
    }

    /**
     * Wraps the single location in a fixed-size list from Arrays.asList, so calling add or remove
     * on the list returned by getInputSetList would throw. The List setter stores the caller's
     * list as given.
     */
    public void setInputSet(SetLocation inputSet) {
        this.inputSet = Arrays.asList(inputSet);
    }

    public void setInputSetList(List<SetLocation> inputSet) {
        this.inputSet = inputSet;
    }

    /**
     * Uses the same first-or-null rule as getInputSet, applied to outputSet.
     */
    public SetLocation getOutputSet() {
        if (outputSet != null && outputSet.size() > 0) {
            return outputSet.get(0);
        }
        return null;
    }

    public List<SetLocation> getOutputSetList() {
        return outputSet;
    }

    public void setOutputSet(SetLocation outputSet) {
        this.outputSet = Arrays.asList(outputSet);
    }

    public void setOutputSetList(List<SetLocation> outputSet) {
        this.outputSet = outputSet;
    }
}
