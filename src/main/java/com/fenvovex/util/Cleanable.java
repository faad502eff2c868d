package com.fenvovex.util;

/**
 * Interface of methods that must be implemented by all classes that can be
 * cleansed.
 */
public interface Cleanable {

    /**
     * Cleans an object.
     */
    public void clean();

}
