package com.fenvovex.rules;

/**
 * Class SopSpecialInstructionsValue - value for SopSpecialInstructions table.
 */
public class SopSpecialInstructionsValue extends BaseValue{
}
