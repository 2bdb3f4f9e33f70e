/*
 * Splits the operand list of a WHEN call into condition/value pairs, plus an optional trailing
 * else value, and gives each pair an evaluation probability that halves for every later pair.
 */
package com.aliyun.odps.lot.cbo.expr.cse;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ExpressionNode
 **/
public class CSEUtil {
    private CSEUtil() { }

    /**
     * WHEN $condition THEN $value
     **/
    static class WhenComponent {
        final ExpressionNode conditionNode;  // could be null
        final ExpressionNode valueNode;

        WhenComponent(ExpressionNode conditionNode, ExpressionNode valueNode) {
            this.conditionNode = conditionNode;
            this.valueNode = valueNode;
        }

        WhenComponent(ExpressionNode valueNode) {
            this(null, valueNode);
        }

        void assignProbability(double baseProbability) {
            if (conditionNode == null) {  // trailing ELSE
                valueNode.runningProbability = baseProbability;
            } else {
                conditionNode.runningProbability = baseProbability;
                // A value is given half of its own condition's probability, so with base 1 the
                // condition gets 1 and the value 0.5.
                valueNode.runningProbability = baseProbability / 2;
            }
        }

        static List<WhenComponent> fromOperands(List<ExpressionNode> operands) {
            // An odd count is expected, e.g. 5 operands c1,v1,c2,v2,e give three components,
            // matching the (5+1)/2 capacity.
            assert (operands.size() % 2 == 1);
            List<WhenComponent> components = new ArrayList<>((operands.size() + 1) / 2);
            for (int i = 0; i < operands.size(); i += 2) {
                //  if has trailing ELSE, process it
                if ((i == operands.size() - 1)) {
                    components.add(new WhenComponent(operands.get(i)));
                } else {
                    components.add(new WhenComponent(operands.get(i), operands.get(i + 1)));
                }
            }
            return components;
        }

        static void assignProbabilities(double baseProb, List<WhenComponent> components) {
            for (WhenComponent comp : components) {
                comp.assignProbability(baseProb);
                // Halving after each component gives, from base 1: c1=1, v1=0.5, c2=0.5, v2=0.25,
                // else=0.25.
                baseProb /= 2;
            }
        }
    }
}
