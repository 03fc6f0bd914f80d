/*
 * Evaluates small boolean and integer expressions whose variables are written as {name},
 * optionally followed by a bracketed default such as {name}[true]. Each variable's name and
 * default go to a caller-supplied function, which returns the value to use. The boolean evaluator
 * is a two-stack parser that handles &, | and parentheses, with & binding tighter than |. The
 * integer evaluator only collects variables and returns the value of the last one. getDefaultValue
 * and getDefaultValueInt parse the bracket and report where scanning resumes.
 */
package com.xiaomi.continuity.util;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Stack;
import java.util.function.Function;

public class LogicalExpressionEvaluator {
    /**
     * Returned when an integer expression has no variables, and used as the default when no
     * bracket is given or its text cannot be parsed.
     */
    public static final int DEFAULT_VALUE_INT = -1;
    public static final String TAG = "LogicalExpressionEvaluator";

    /**
     * Holds a parsed default together with the index of the last character consumed, where the
     * caller resumes scanning.
     */
    public static class DefaultValueResult {
        public boolean defValue;
        public int index;

        public DefaultValueResult(boolean defValue, int index) {
            this.defValue = defValue;
            this.index = index;
        }
    }

    public static class DefaultValueResultInt {
        public int defValue;
        public int index;

        public DefaultValueResultInt(int defValue, int index) {
            this.defValue = defValue;
            this.index = index;
        }
    }

    /**
     * Passed to the caller's lookup function: the name from inside the braces and the default
     * parsed after them.
     */
    public static class UrlConfig {
        public String url;
        public boolean defValue;

        public UrlConfig(String url, boolean defValue) {
            this.url = url;
            this.defValue = defValue;
        }
    }

    public static class UrlConfigInt {
        public String url;
        public int defValue;

        public UrlConfigInt(String url, int defValue) {
            this.url = url;
            this.defValue = defValue;
        }
    }

    /**
     * Example: {a}[true]&{b}|{c} looks up a with default true and b and c with default false, and
     * evaluates as (a&b)|c. Characters other than spaces, parentheses, &, |, and braces are
     * skipped without error. An expression with no variables returns false.
     */
    public static boolean evaluateLogicalExpression(String expression, Function<UrlConfig, Boolean> function) {
        Stack<Boolean> operands = new Stack<>();
        Stack<Character> operators = new Stack<>();
        for (int i = 0; i < expression.length(); i++) {
            char charAt = expression.charAt(i);
            if (charAt == ' ') {
                continue;
            } else if (charAt == '(') {
                operators.push(Character.valueOf(charAt));
            } else if (charAt == ')') {
                // Reduces back to the matching '(' and then discards it. Parentheses must be
                // balanced: a ')' with no '(' on the stack empties the stack, and the pop below
                // then throws EmptyStackException.
                while (!operators.isEmpty() && operators.peek().charValue() != '(') {
                    performOperation(operands, operators);
                }
                operators.pop();
            } else if (charAt == '&' || charAt == '|') {
                // Only a stacked & is reduced before an incoming |. In the example above, reaching
                // the | reduces a&b first. Equal operators stay stacked and are folded right to
                // left at the end, which gives the same result for & and for |.
                while (!operators.isEmpty() && hasHigherPrecedence(charAt, operators.peek().charValue())) {
                    performOperation(operands, operators);
                }
                operators.push(Character.valueOf(charAt));
            } else if (charAt == '{') {
                StringBuilder sb = new StringBuilder();
                i++;
                // Collects the name up to the closing brace; afterwards i is at that brace, or at
                // the end of the string if there is none.
                while (i < expression.length() && expression.charAt(i) != '}') {
                    sb.append(expression.charAt(i));
                    i++;
                }
                String variableName = sb.toString();
                // With no bracket after the brace, the default is false.
                DefaultValueResult defaultValue = getDefaultValue(expression, i);
                boolean variableValue = function.apply(new UrlConfig(variableName, defaultValue.defValue));
                Log.d(TAG, "result.defValue: " + defaultValue.defValue + " result.index " + defaultValue.index + " variableValue: " + variableValue);
                operands.push(Boolean.valueOf(variableValue));
                // Resumes at the last consumed character, either the '}' or the ']', and the
                // loop's i++ steps past it. For {a}[true] starting at index 0, this sets i to 8.
                i = defaultValue.index;
            }
        }
        // Folds whatever operators remain after the last character.
        while (!operators.isEmpty()) {
            performOperation(operands, operators);
        }
        if (operands.isEmpty()) {
            return false;
        }
        return operands.pop().booleanValue();
    }

    // Reads an optional "[value]" right after the closing brace; returns the index of the last consumed char.
    private static DefaultValueResult getDefaultValue(String expression, int index) {
        boolean defValue;
        int afterBrace = index + 1;
        if (afterBrace >= expression.length() || expression.charAt(afterBrace) != '[') {
            defValue = false;
        } else {
            StringBuilder sb = new StringBuilder();
            index = afterBrace + 1;
            while (index < expression.length() && expression.charAt(index) != ']') {
                sb.append(expression.charAt(index));
                index++;
            }
            // Any text other than "true", in any letter case, gives false, so [1] or [yes] count
            // as false.
            defValue = "true".equalsIgnoreCase(sb.toString());
        }
        return new DefaultValueResult(defValue, index);
    }

    /**
     * Works like getDefaultValue, but the bracket text may be an integer, or true or false for 1
     * or 0. For example, [7] gives 7, [TRUE] gives 1, and [abc] gives -1. The returned index is
     * the brace when no bracket follows, and the ']' otherwise.
     */
    private static DefaultValueResultInt getDefaultValueInt(String expression, int braceIndex) {
        int index;
        int afterBrace = braceIndex + 1;
        int length = expression.length();
        int defValue = DEFAULT_VALUE_INT;
        if (afterBrace >= length || expression.charAt(afterBrace) != '[') {
            index = braceIndex;
        } else {
            StringBuilder sb = new StringBuilder();
            index = afterBrace + 1;
            while (index < expression.length() && expression.charAt(index) != ']') {
                sb.append(expression.charAt(index));
                index++;
            }
            String string = sb.toString();
            boolean isTrue = "true".equalsIgnoreCase(string);
            boolean isFalse = "false".equalsIgnoreCase(string);
            try {
                // Parsing happens first, and the true/false checks below then override it; any
                // parse failure leaves DEFAULT_VALUE_INT.
                defValue = Integer.parseInt(string);
            } catch (Exception unused) {
                // not a number, keep the default
            }
            if (isTrue) {
                defValue = 1;
            } else if (isFalse) {
                defValue = 0;
            }
        }
        return new DefaultValueResultInt(defValue, index);
    }

    /**
     * Returns true only when | arrives with & on top of the stack, so & is reduced first and binds
     * tighter.
     */
    private static boolean hasHigherPrecedence(char incoming, char stacked) {
        return stacked == '&' && incoming == '|';
    }

    /**
     * Operands come off in reverse order, so the first one popped is the right-hand side.
     */
    private static void performOperation(Stack<Boolean> operands, Stack<Character> operators) {
        char operator = operators.pop().charValue();
        if (operands.isEmpty()) {
            return;
        }
        boolean right = operands.pop().booleanValue();
        if (operands.isEmpty()) {
            return;
        }
        boolean left = operands.pop().booleanValue();
        if (operator == '&') {
            operands.push(Boolean.valueOf(left && right));
        } else if (operator == '|') {
            operands.push(Boolean.valueOf(left || right));
        }
    }

    /**
     * Only {name}[default] groups matter; every other character, operators included, is skipped.
     * Each variable is looked up through the function, and only the last value is returned. For
     * example, {x}[5]{y} yields y's value, looked up with default -1, and an expression with no
     * variables yields DEFAULT_VALUE_INT.
     */
    public static int evaluateIntExpression(String expression, Function<UrlConfigInt, Integer> function) {
        int i;
        Stack<Integer> stack = new Stack<>();
        int pos = 0;
        while (pos < expression.length()) {
            char charAt = expression.charAt(pos);
            if (charAt != ' ' && charAt == '{') {
                StringBuilder sb = new StringBuilder();
                pos++;
                while (pos < expression.length() && expression.charAt(pos) != '}') {
                    sb.append(expression.charAt(pos));
                    pos++;
                }
                String variableName = sb.toString();
                DefaultValueResultInt defaultValueInt = getDefaultValueInt(expression, pos);
                int variableValue = function.apply(new UrlConfigInt(variableName, defaultValueInt.defValue)).intValue();
                Log.d(TAG, "result.defValue: " + defaultValueInt.defValue + " result.index " + defaultValueInt.index + " variableValue: " + variableValue);
                stack.push(Integer.valueOf(variableValue));
                i = defaultValueInt.index;
                // The index is at the closing brace or ']', and the pos++ below steps past it.
                pos = i;
            }
            pos++;
        }
        if (stack.isEmpty()) {
            return DEFAULT_VALUE_INT;
        }
        i = stack.pop().intValue();
        return i;
    }
}
