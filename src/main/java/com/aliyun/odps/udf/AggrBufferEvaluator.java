package com.aliyun.odps.udf;

// UDAFEvaluator with the ability to manage its aggregation buffer.
@Deprecated
public interface AggrBufferEvaluator extends  UDAFEvaluator {

    // the return object that will be serialized by the caller
    Object getAggrBuffer();
    /**
     * The buffer handed in here is expected to be the object a prior getAggrBuffer returned, once
     * the caller has restored it.
     */
    void setAggrBuffer(Object obj);

}
