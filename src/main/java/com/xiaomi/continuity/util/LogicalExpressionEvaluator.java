package com.xiaomi.continuity.util;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Stack;
import java.util.function.Function;

public class LogicalExpressionEvaluator {
    public static final int DEFAULT_VALUE_INT = -1;
    public static final String TAG = "LogicalExpressionEvaluator";

    public static class DefaultValueResult {
        public boolean defValue;
        public int index;

        public DefaultValueResult(boolean z, int i) {
            this.defValue = z;
            this.index = i;
        }
    }

    public static class DefaultValueResultInt {
        public int defValue;
        public int index;

        public DefaultValueResultInt(int i, int i2) {
            this.defValue = i;
            this.index = i2;
        }
    }

    public static class UrlConfig {
        public String url;
        public boolean defValue;

        public UrlConfig(String str, boolean z) {
            this.url = str;
            this.defValue = z;
        }
    }

    public static class UrlConfigInt {
        public String url;
        public int defValue;

        public UrlConfigInt(String str, int i) {
            this.url = str;
            this.defValue = i;
        }
    }

    /**
     * Evaluates expressions like "{a}[true] & ({b} | {c})". Each {name} is resolved through
     * function, with the bracketed value (false if absent) passed as its default. '&' binds
     * tighter than '|'. Other characters are ignored, and an empty expression yields false.
     */
    public static boolean evaluateLogicalExpression(String str, Function<UrlConfig, Boolean> function) {
        Stack<Boolean> stack = new Stack<>();
        Stack<Character> stack2 = new Stack<>();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (charAt == ' ') {
                continue;
            } else if (charAt == '(') {
                stack2.push(Character.valueOf(charAt));
            } else if (charAt == ')') {
                // Reduce everything pushed since the matching '(' and then pop that '('.
                while (!stack2.isEmpty() && stack2.peek().charValue() != '(') {
                    performOperation(stack, stack2);
                }
                stack2.pop();
            } else if (charAt == '&' || charAt == '|') {
                // A pending '&' is applied before '|' is pushed, so "{a}|{b}&{c}" is a|(b&c) and
                // "{a}&{b}|{c}" is (a&b)|c.
                while (!stack2.isEmpty() && hasHigherPrecedence(charAt, stack2.peek().charValue())) {
                    performOperation(stack, stack2);
                }
                stack2.push(Character.valueOf(charAt));
            } else if (charAt == '{') {
                StringBuilder sb = new StringBuilder();
                i++;
                // An unclosed brace takes the rest of the string as the name.
                while (i < str.length() && str.charAt(i) != '}') {
                    sb.append(str.charAt(i));
                    i++;
                }
                String variableName = sb.toString();
                DefaultValueResult defaultValue = getDefaultValue(str, i);
                boolean variableValue = function.apply(new UrlConfig(variableName, defaultValue.defValue));
                Log.d(TAG, "result.defValue: " + defaultValue.defValue + " result.index " + defaultValue.index + " variableValue: " + variableValue);
                stack.push(Boolean.valueOf(variableValue));
                // The index is at the closing brace or ']', and the loop's i++ steps past it.
                i = defaultValue.index;
            }
        }
        while (!stack2.isEmpty()) {
            performOperation(stack, stack2);
        }
        if (stack.isEmpty()) {
            return false;
        }
        return stack.pop().booleanValue();
    }

    // Reads an optional "[value]" right after the closing brace; returns the index of the last consumed char.
    private static DefaultValueResult getDefaultValue(String str, int i) {
        boolean z;
        int i2 = i + 1;
        if (i2 >= str.length() || str.charAt(i2) != '[') {
            z = false;
        } else {
            StringBuilder sb = new StringBuilder();
            i = i2 + 1;
            while (i < str.length() && str.charAt(i) != ']') {
                sb.append(str.charAt(i));
                i++;
            }
            // Only "true" in any case gives true; anything else, including an empty "[]", gives
            // false.
            z = "true".equalsIgnoreCase(sb.toString());
        }
        return new DefaultValueResult(z, i);
    }

    /**
     * Integer form of getDefaultValue: "[5]" gives 5, "[true]" and "[false]" give 1 and 0, and no
     * brackets or unparseable text give -1.
     */
    private static DefaultValueResultInt getDefaultValueInt(String str, int i) {
        int index;
        int i3 = i + 1;
        int length = str.length();
        int defValue = DEFAULT_VALUE_INT;
        if (i3 >= length || str.charAt(i3) != '[') {
            index = i;
        } else {
            StringBuilder sb = new StringBuilder();
            index = i3 + 1;
            while (index < str.length() && str.charAt(index) != ']') {
                sb.append(str.charAt(index));
                index++;
            }
            String string = sb.toString();
            boolean isTrue = "true".equalsIgnoreCase(string);
            boolean isFalse = "false".equalsIgnoreCase(string);
            try {
                defValue = Integer.parseInt(string);
            } catch (Exception unused) {
                // not a number, keep the default
            }
            // The boolean words are checked after parsing, so they replace the -1 left by the
            // failed parse.
            if (isTrue) {
                defValue = 1;
            } else if (isFalse) {
                defValue = 0;
            }
        }
        return new DefaultValueResultInt(defValue, index);
    }

    private static boolean hasHigherPrecedence(char c, char c2) {
        // True only for an incoming '|' over a stacked '&'. Equal operators stay stacked and are
        // applied right to left, which gives the same result because both are associative.
        return c2 == '&' && c == '|';
    }

    private static void performOperation(Stack<Boolean> stack, Stack<Character> stack2) {
        // The operator is consumed even when fewer than two operands remain; in that case nothing
        // is pushed back.
        char operator = stack2.pop().charValue();
        if (stack.isEmpty()) {
            return;
        }
        boolean right = stack.pop().booleanValue();
        if (stack.isEmpty()) {
            return;
        }
        boolean left = stack.pop().booleanValue();
        if (operator == '&') {
            stack.push(Boolean.valueOf(left && right));
        } else if (operator == '|') {
            stack.push(Boolean.valueOf(left || right));
        }
    }

    /**
     * Operators and parentheses are ignored. Only {name}[default] terms are resolved, and the
     * value of the last one is returned, or -1 if there is none.
     */
    public static int evaluateIntExpression(String str, Function<UrlConfigInt, Integer> function) {
        int i;
        Stack<Integer> stack = new Stack<>();
        int i2 = 0;
        while (i2 < str.length()) {
            char charAt = str.charAt(i2);
            if (charAt != ' ' && charAt == '{') {
                StringBuilder sb = new StringBuilder();
                i2++;
                while (i2 < str.length() && str.charAt(i2) != '}') {
                    sb.append(str.charAt(i2));
                    i2++;
                }
                String variableName = sb.toString();
                DefaultValueResultInt defaultValueInt = getDefaultValueInt(str, i2);
                int variableValue = function.apply(new UrlConfigInt(variableName, defaultValueInt.defValue)).intValue();
                Log.d(TAG, "result.defValue: " + defaultValueInt.defValue + " result.index " + defaultValueInt.index + " variableValue: " + variableValue);
                stack.push(Integer.valueOf(variableValue));
                i = defaultValueInt.index;
                // The index is at the closing brace or ']', and the i2++ below steps past it.
                i2 = i;
            }
            i2++;
        }
        if (stack.isEmpty()) {
            return DEFAULT_VALUE_INT;
        }
        i = stack.pop().intValue();
        return i;
    }
}
