/*
 * Package-private unchecked exception carrying no message or cause.
 */
package com.aliyun.odps.compiler;

@SuppressWarnings("serial")
class MissingAstPartException extends RuntimeException {
}
