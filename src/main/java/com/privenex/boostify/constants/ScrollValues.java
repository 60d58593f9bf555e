/*
 * String values naming scroll styles and speed modes.
 */
package com.privenex.boostify.constants;

public interface ScrollValues {
    String SMOOTH = "smooth";
    String RECYCLING = "recycling";
    String SPEED_CONSTANT = "speedConstant";
    String SPEED_VARIABLE = "speedVariable";
}
