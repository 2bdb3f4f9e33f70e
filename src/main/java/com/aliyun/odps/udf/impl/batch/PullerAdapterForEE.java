/*
 * Pulls rows column by column: each serde reads from its own buffer in rowBuffer, so one row takes
 * the next value from each column buffer. resetBatch sets the remaining row count and rewinds
 * every buffer to position 0, which must happen before a new batch is read. getNextRow then
 * returns null after that many rows.
 */
package com.aliyun.odps.udf.impl.batch;

import java.util.List;

public class PullerAdapterForEE extends DataPullerBaseForEE {

    private Object[] args = null;

    public PullerAdapterForEE(List<Integer> bufSizes,ObjectBinarySerde[] serdes, long inputQuotaManagerPtr){
        super(bufSizes, serdes, inputQuotaManagerPtr);
    }

    public boolean hasNext(){
        return  size > 0;
    }

    public Object[] getNextRow() {
        if (hasNext()) {
            // A new array is built for each row, so arrays returned earlier are not overwritten by
            // later rows.
            args = new Object[serdes.length];
            for (int i = 0; i < serdes.length; i++) {
                args[i] = serdes[i].get(rowBuffer.get(i));
            }
            size--;
            return args;
        }
        return null;
    }

    public void setBatchSize(int size) {
        this.size = size;
    }

    public void resetBatch(int size) {
        setBatchSize(size);
        for (int i = 0; i < rowBuffer.size(); i++) {
            rowBuffer.get(i).position(0);
        }
    }
}
