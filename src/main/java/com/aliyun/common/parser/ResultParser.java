package com.aliyun.common.parser;

import com.aliyun.common.comm.ResponseMessage;

/**
 * Result parser interface implemented by specific result parser.
 */
public interface ResultParser {

    /**
     * Returns an untyped Object, which callers cast to whatever the specific parser produces.
     */
    public Object getObject(ResponseMessage response) throws ResultParseException;
}
