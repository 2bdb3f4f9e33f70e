/*
 * A type converter that also reports, through getLanguage, which language it handles.
 */
package com.aliyun.odps.compiler.type;

public interface UDTConverter<P, R> extends TypeConverter<P, R> {
    String getLanguage();
}
