/*
 * Source of tokens, handed out one per nextToken call.
 */
package com.aliyun.odps.compiler;

public interface Lexer {
  Token nextToken();
}
