package com.aliyun.openservices.ots.datachannel.wrapper.model;

/**
 * A row or key that does not fit the schema or the partition. Unchecked, as the writers throw it
 * without declaring it.
 */
public class ParameterInvalidException extends DataChannelRuntimeException {

    /**
     * The id is fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only a message is kept; no cause is carried.
     */
    public ParameterInvalidException(String message) {
        super(message);
    }
}
