/*
 * Row exchange contract: Setup receives input and output column types, an input stream, an output
 * stream and properties, and rows then pass as Object arrays through read and write.
 */
package com.aliyun.odps.compiler.function.udf.runtime;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.UDFException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public interface SelectTransformDataReaderWriter {
  void Setup(List<Type> inputTypes, List<Type> outputTypes,
             InputStream odpsIs, OutputStream scriptIs,
             Properties props) throws UDFException;
  Object[] read() throws UDFException;
  void write(Object[] data) throws UDFException;
}
