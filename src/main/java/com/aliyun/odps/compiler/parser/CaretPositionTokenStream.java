/*
 * Gathers code-completion candidates while the parser runs. When the parser looks ahead at the
 * first token ending at or after the caret offset, the stream asks the completion context to
 * record what the parser's current state can accept. Rewinding back to that token restarts
 * collection in a fresh context, and any error callback stops collection for good.
 */
package com.aliyun.odps.compiler.parser;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

class CaretPositionTokenStream extends CommonTokenStream
implements OdpsErrorStrategy.OdpsErrorListener {

  private int caret = -1;
  private OdpsParser parser;
  private CodeCompletionContext ccContext = new CodeCompletionContext();

  public CaretPositionTokenStream(Lexer lexer, int caret) {
    super(lexer);
    this.caret = caret;
  }

  private Token lastToken = null;
  private boolean seeked = false;

  /**
   * Must be set before parsing reaches the caret token, since collection reads the parser's state.
   */
  void setParser(OdpsParser parser) {
    this.parser = parser;
  }

  @Override
  public Token LT(int k) {
    Token result = super.LT(k);
    // A negative caret turns collection off, and only the first token seen at the caret ever
    // triggers it.
    if (caret >= 0
        && k == 1
        && result.getStopIndex() >= caret
        && !errorOccurred
        && (lastToken == null || lastToken == result)) {
      lastToken = result;
      if (seeked) {
        ccContext = new CodeCompletionContext();
        seeked = false;
      }
      ccContext.computeCodeCompletionSet(parser);
    }

    return result;
  }

  private boolean errorOccurred = false;

  @Override
  public void seek(int index) {
    super.seek(index);
    seeked |= lastToken != null && !errorOccurred
        && lastToken.getStartIndex() >= super.LT(1).getStartIndex();
  }

  @Override
  public void onTokenInserted(boolean inserted) {
    errorOccurred = true;
  }

  @Override
  public void onTokenDeleted(Token deleted) {
    errorOccurred = true;
  }

  @Override
  public void onErrorCondition() {
    errorOccurred = true;
  }
}
