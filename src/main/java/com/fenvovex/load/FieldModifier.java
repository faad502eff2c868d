package com.fenvovex.load;

/**
 * An arithmetic change applied to a numeric field while a file is loaded: modifier 1 multiplies,
 * 2 divides, 3 adds and 4 subtracts value.
 */
public class FieldModifier {
    public static final int MULTIPLY = 1;
    public static final int DIVIDE = 2;
    public static final int ADD = 3;
    public static final int SUBTRACT = 4;

    public int modifier;
    public Object value;

    public FieldModifier() {
    }

    public FieldModifier(int modifier, Object value) {
        this.modifier = modifier;
        this.value = value;
    }
}
