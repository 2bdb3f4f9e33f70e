package com.aliyun.odps.compiler;

/**
 * Holder of the built-in machine learning algorithms. MachineLearningFunctionResolver registers
 * every ODPSFunction-annotated static method and every public, non-abstract inner class
 * implementing Function found here; none is built in at present.
 */
public class BuiltInMachineLearningFunctions {
}
