/*
 * Converts rows held in rowBuffer into Object arrays, one value per serde, read in serde order.
 * The size field counts the rows still unread, and getNextRow returns null once it reaches zero.
 */
package com.aliyun.odps.udf.impl.batch;

public class PullerAdapter extends BatchUDTFPullerBase {
    public PullerAdapter(int batchSize, ObjectBinarySerde[] serdes){
        super(batchSize,serdes);
    }
    public Object[] getNextRow(){
        if(size > 0){
            Object[] args = new Object[serdes.length];
            for(int i=0;i<serdes.length; i++){
                args[i] = serdes[i].get(rowBuffer);
            }
            size--;
            return args;
        }
        return null;
    }
    public void setBatchSize(int size) {
        this.size = size;
    }
}
