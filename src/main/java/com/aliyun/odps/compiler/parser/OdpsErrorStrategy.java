package com.aliyun.odps.compiler.parser;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;

/**
 * Error recovery as the default strategy does it, telling the parser's token stream about each
 * repair when that stream is an OdpsErrorListener (the caret stream of code completion stops
 * collecting candidates after the first error).
 */
public class OdpsErrorStrategy extends DefaultErrorStrategy {

  public interface OdpsErrorListener {
    /** A missing token was assumed; inserted tells whether the insertion repaired the input. */
    void onTokenInserted(boolean inserted);

    /** An extra token was dropped. */
    void onTokenDeleted(Token deleted);

    /** The parser entered error recovery. */
    void onErrorCondition();
  }

  /**
   * Looked up on every call, so with a stream that is not a listener each hook only passes through
   * to the default strategy.
   */
  private static OdpsErrorListener listener(Parser recognizer) {
    return recognizer.getInputStream() instanceof OdpsErrorListener
        ? (OdpsErrorListener) recognizer.getInputStream() : null;
  }

  @Override
  protected boolean singleTokenInsertion(Parser recognizer) {
    boolean inserted = super.singleTokenInsertion(recognizer);
    OdpsErrorListener l = listener(recognizer);
    // Only a successful insertion is reported; when it fails, recovery goes on elsewhere without a
    // notice.
    if (l != null && inserted) {
      l.onTokenInserted(true);
    }
    return inserted;
  }

  @Override
  protected Token singleTokenDeletion(Parser recognizer) {
    Token deleted = super.singleTokenDeletion(recognizer);
    OdpsErrorListener l = listener(recognizer);
    // null means no extra token could be dropped, so nothing is reported.
    if (l != null && deleted != null) {
      l.onTokenDeleted(deleted);
    }
    return deleted;
  }

  @Override
  protected void beginErrorCondition(Parser recognizer) {
    super.beginErrorCondition(recognizer);
    OdpsErrorListener l = listener(recognizer);
    if (l != null) {
      l.onErrorCondition();
    }
  }

  @Override
  public void reportError(Parser recognizer, RecognitionException e) {
    // The default returns early while already recovering, yet the listener is still notified here;
    // together with beginErrorCondition one error can notify twice.
    super.reportError(recognizer, e);
    OdpsErrorListener l = listener(recognizer);
    if (l != null) {
      l.onErrorCondition();
    }
  }
}
