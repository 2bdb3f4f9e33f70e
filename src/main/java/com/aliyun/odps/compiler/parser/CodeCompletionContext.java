/*
 * Collects what may come next at the caret, starting from a parser's current ATN state. It records
 * the token types that state can reach through epsilon moves and the rules it can invoke. When the
 * current rule can finish there, it repeats the search from each caller's resume point up the
 * invocation stack. Results build up across calls, and the visited-state set is shared, so each
 * ATN state is explored at most once per context.
 */
package com.aliyun.odps.compiler.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.atn.ATNState;
import org.antlr.v4.runtime.atn.NotSetTransition;
import org.antlr.v4.runtime.atn.RuleStopState;
import org.antlr.v4.runtime.atn.RuleTransition;
import org.antlr.v4.runtime.atn.Transition;
import org.antlr.v4.runtime.atn.WildcardTransition;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.misc.IntervalSet;

public class CodeCompletionContext {

  private List<PredictResult> expectedTokensAtCaret = new ArrayList<PredictResult>();
  private List<PredictResult> expectedNonTerminatedAtCaret = new ArrayList<PredictResult>();
  private List<Integer> currentRule = new ArrayList<Integer>();
  /**
   * predictValue is a token type for expected tokens, an invoked rule's index for non-terminals,
   * or -1 to mark that the rule in derivationRule can end at the caret.
   */
  public static class PredictResult {
    public int predictValue;
    public int derivationRule;

    public PredictResult(int predictValue, int derivationRule) {
      this.predictValue = predictValue;
      this.derivationRule = derivationRule;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PredictResult that = (PredictResult) o;

      return predictValue == that.predictValue && derivationRule == that.derivationRule;

    }

    @Override
    public int hashCode() {
      int result = predictValue;
      result = 31 * result + derivationRule;
      return result;
    }
  }

  public List<PredictResult> getExpectedTokensAtCaret() {
    return expectedTokensAtCaret;
  }

  public List<PredictResult> getExpectedNonTerminateAtCaret() {
    return expectedNonTerminatedAtCaret;
  }

  public List<Integer> getCurrentRuleAtCaret() {
    return currentRule;
  }

  public void computeCodeCompletionSet(OdpsParser parser) {
    // Returns early when an earlier lookahead of the caret token already explored the parser's
    // current state.
    if (found.contains(parser.getState())) {
      return;
    }

    // Get ATNState and stack
    ATNState state = parser.getATN().states.get(parser.getState());
    ParserRuleContext ctx = parser.getContext();

    // Filled only on the first call: the current rule first, then each caller outward.
    if (currentRule.size() == 0) {
      currentRule.add(state.ruleIndex);
      // Collect the rules of the invocation stack
      while (ctx != null && ctx.invokingState >= 0) {
        currentRule.add(parser.getATN().states.get(ctx.invokingState).ruleIndex);
        ctx = ctx.getParent();
      }
    }

    // reducible is true when the current rule's stop can be reached without consuming a token, so
    // completion may continue in the caller.
    boolean reducible = find(parser, state, currentRule.get(0));
    // find in stack
    ctx = parser.getContext();
    ATNState invokingState = state;
    while (ctx != null && ctx.invokingState >= 0 && reducible) {
      expectedNonTerminatedAtCaret.add(new PredictResult(-1, invokingState.ruleIndex));

      invokingState = parser.getATN().states.get(ctx.invokingState);

      // An invoking state's first transition is the rule call, and its follow state is where the
      // caller resumes after the call returns.
      ATNState followState = ((RuleTransition) invokingState.transition(0)).followState;
      reducible = find(parser, followState, invokingState.ruleIndex);

      ctx = ctx.getParent();
    }
  }

  private HashSet<Integer> found = new HashSet<Integer>();
  /**
   * Returns true when an epsilon path from state ends at a rule stop, an already visited state or
   * a negative state number that belongs to rule from.
   */
  private boolean find(
      Parser parser,
      ATNState state,
      int from) {
    if (parser == null || state == null) {
      return state != null && state.ruleIndex == from;
    }

    if (state.stateNumber < 0) {
      return state.ruleIndex == from;
    }

    if (!found.add(state.stateNumber)) {
      return state.ruleIndex == from;
    }

    if (state instanceof RuleStopState) {
      return state.ruleIndex == from;
    }

    IntervalSet terminates;
    boolean result = false;
    for (Transition transition : state.getTransitions()) {
      // Invoked rules are searched for their first tokens, but that search does not feed this
      // rule's result.
      if (transition instanceof RuleTransition) {
        addIfNotExist(expectedNonTerminatedAtCaret,
            new PredictResult(transition.target.ruleIndex, from));
        find(parser, transition.target, transition.target.ruleIndex);
      } else if (transition.isEpsilon()) {
        result |= find(parser, transition.target, from);
      } else if (transition.target.ruleIndex == OdpsParser.RULE_nonReserved ||
          transition.target.ruleIndex == OdpsParser.RULE_sql11ReservedKeywordsUsedAsIdentifier ||
          transition.target.ruleIndex == OdpsParser.RULE_anythingButEqualOrSemi) {
        // Token transitions inside the keyword-as-name rules and the any-token rule are not
        // offered: they would list every keyword or every token.
        continue;
      } else {
        terminates = transition.label();
        if (transition.getClass() == WildcardTransition.class) {
          // A wildcard accepts every user token type, from Token.MIN_USER_TOKEN_TYPE up to the
          // ATN's largest token type.
          terminates = IntervalSet.of(Token.MIN_USER_TOKEN_TYPE, parser.getATN().maxTokenType);
        } else if (transition instanceof NotSetTransition) {
          terminates.complement(IntervalSet.of(Token.MIN_USER_TOKEN_TYPE, parser.getATN().maxTokenType));
        } else if (terminates == null) {
          continue;
        }

        // Each token type in the label becomes its own entry, tagged with the consuming state's
        // rule; a label covering types 5 to 7 adds three entries.
        for (Interval interval : terminates.getIntervals()) {
          for (int i = interval.a; i <= interval.b; i++) {
            addIfNotExist(expectedTokensAtCaret, new PredictResult(i, transition.target.ruleIndex));
          }
        }
      }
    }

    return result;
  }

  /**
   * A linear search keeps entries unique by value and rule while preserving the order in which
   * they were found.
   */
  private void addIfNotExist(List<PredictResult> container, PredictResult predictResult) {
    if (!container.contains(predictResult)) {
      container.add(predictResult);
    }
  }
}
