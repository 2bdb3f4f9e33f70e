package com.aliyun.odps.udf.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BaseDesc defines the common properties of a user code description.
 */
public class BaseDesc {

  /**
   * @deprecated You should use {@link #UserCodeType} instead to describe more
   *             types of UDF.
   */
  @Deprecated
  public enum UDFType {
    // ordINAL value matters!
    UDF, UDTF, UDAF
  }

  /**
   * Values are probably passed to native code by ordinal, so new entries should be appended at the
   * end rather than inserted.
   */
  public enum UserCodeType {
      UDF, UDTF, UDAF, PyUDTF,

      UExtractor, UOutputer, UReducer, UProcessor, UJoiner,

      PyUExtractor, PyUOutputer, PyUReducer, PyUProcessor,

      HiveCompatibleReader, HiveCompatibleWriter,

      UDT
  }

  // UDF's class name.
  public String class_name;
  // UDF's input argument type list, each type is a specific String on java side.
  public List<String> argtypes = new ArrayList<String>();
  // UDF's return argument type list, 1 for UDF and UDAF, N for UDTF, each type is a specific String
  // on java side.
  public List<String> rtypes = new ArrayList<String>();
  // a boolean list which describes whether an argument is a Writable type.
  public List<Boolean> writable_params = new ArrayList<Boolean>();
  // if the UDX should use Writable classes
  public boolean prefer_writable = false;
  // an integer value that represents the UDF type, which were defined on java side.
  public int udf_type;

  /**
   * Null unless set by the caller.
   */
  public String timezone;

  public String cursorId;

  /**
   * Off by default, so the fixed-length decimal behaviour applies unless enabled.
   */
  public boolean enableVariableLengthDecimal = false;

  // a list of Integers denoting the params to be interpreted as nulls
  public List<Integer> nullParams;

  // each item in the map is of a parameter index to the constant value
  public Map<Integer, String> constantParams;
  
  // native quota manager pointers for the input and output buffers
  public long inputQuotaManagerPtr;
  /**
   * Native pointers passed straight into ArgumentsBuffer; zero-initialized unless set.
   */
  public long outputQuotaManagerPtr;
  
  
}
