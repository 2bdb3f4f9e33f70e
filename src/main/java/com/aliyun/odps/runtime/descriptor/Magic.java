/*
 * Property keys that ApplyDesc.fromPB matches exactly against UDTF property keys; the first five
 * are opaque encoded strings, the last two plain names.
 */
package com.aliyun.odps.runtime.descriptor;

// Just a list of magic strings
class Magic {
    static final String PROPERTY_CLASS_NAME = "64656a756e2e786965646a40616c69626162612d696e632e636f6d";
    static final String PROPERTY_LANGUAGE = "676172722e66656e6740616c69626162612d696e632e636f6d";
    static final String PROPERTY_CMD = "7765692e77616e67736a40616c69626162612d696e632e636f6d";
    static final String PROPERTY_IS_STANDALONE = "7761796e652e77757740616c69626162612d696e632e636f6d";
    static final String PROPERTY_PREFER_WRITABLE = "68616e6665692e686640616c69626162612d696e632e636f6d";

    static final String PROPERTY_RESOURCE_LIST = "resource_file_list_json";
    static final String UDT_CODEGEN_KEY = "CODEGEN_CLASS";
}
