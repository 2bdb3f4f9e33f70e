/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.alibaba.dt.wuliang.core.tool.external;

public class HologresTool {
}
