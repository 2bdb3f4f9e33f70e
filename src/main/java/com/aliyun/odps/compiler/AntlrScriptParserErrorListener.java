package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.log.TokenPosition;
import com.aliyun.odps.compiler.parser.OdpsLexer;
import com.aliyun.odps.compiler.parser.OdpsParser;

import java.util.LinkedHashSet;
import java.util.Set;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Turns ANTLR lexer and parser errors into logged compiler errors.
 */
public class AntlrScriptParserErrorListener extends BaseErrorListener {
  AntlrScriptParser scriptParser;
  Logger logger;

  AntlrScriptParserErrorListener(AntlrScriptParser scriptParser, Logger logger) {
    this.scriptParser = scriptParser;
    this.logger = logger;
  }

  @Override
  public void syntaxError(
      Recognizer<?, ?> recognizer,
      Object offendingSymbol,
      int line,
      int charPositionInLine,
      String msg,
      RecognitionException e) {
    // A lexer error reports the character it could not match, the next one to read (LA(1)), as
    // an invalid character.
    if (recognizer instanceof OdpsLexer) {
      TokenPosition pos = new TokenPosition(
          scriptParser.currentPath,
          line,
          charPositionInLine,
          ((OdpsLexer) recognizer).getCharIndex());

      // ANTLR's lexer reports no offending symbol (null)
      ParseTreeInfo pt = new AntlrParseTreeInfo(String.valueOf(offendingSymbol), pos, pos);
      logger.log(
          new LexerError(
              pt, "invalid.char", Character.valueOf((char)recognizer.getInputStream().LA(1))));
      return;
    }

    OdpsParser parser = (OdpsParser) recognizer;
    Set<Integer> expectedTokens;

    // Inside an identifier rule, only the Identifier token is reported as expected instead of
    // the parser's full set.
    if (parser.getRuleContext() instanceof OdpsParser.IdentifierContext) {
      expectedTokens = new LinkedHashSet<>();
      expectedTokens.add(OdpsLexer.Identifier);
    } else {
      expectedTokens = parser.getExpectedTokens().toSet();
    }
    // A larger set is cleared, so the error lists no expectations at all.
    if (expectedTokens.size() > MAX_REPORT_EXPECTED_TOKEN) {
      expectedTokens.clear();
    }

    // e.g. convert KW_USER -> USER
    String[] s = new String[expectedTokens.size()];
    int i = 0;
    for (Integer tokenId : expectedTokens) {
      String text = OdpsLexer.VOCABULARY.getDisplayName(tokenId);
      // Keyword tokens are shown without their "KW_" prefix.
      if (text.startsWith("KW_")) {
        text = text.substring(3);
      }
      s[i++] = text;
    }
    logger.log(new UnexpectedTokenError(s, scriptParser.pt((org.antlr.v4.runtime.Token) offendingSymbol)));
  }

  /** Expected-token sets larger than this are not reported. */
  static final int MAX_REPORT_EXPECTED_TOKEN = 6;
}
