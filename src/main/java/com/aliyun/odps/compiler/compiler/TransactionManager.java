package com.aliyun.odps.compiler.compiler;

/**
 * A TransactionManager is used to manage the transactions during compilation.
 */
public interface TransactionManager {

  /**
   * Default transaction manager used during compilation.
   * The default behavior is to return a 0 transaction id.
   */
  TransactionManager DEFAULT = () -> 0;

  /**
   * Unsupported transaction manager; opening a transaction always throws.
   */
  TransactionManager UNSUPPORTED = () -> {
    // Throws on every call, for contexts where transactions must not be opened.
    throw new UnsupportedOperationException();
  };

  /**
   * Open a transaction to let other changes invisible within this transaction
   *
   * @return transaction id
   */
  long openTransaction();
}
