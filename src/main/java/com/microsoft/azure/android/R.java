package com.microsoft.azure.android;

/**
 * Wrapper class for compile time constants
 */
public final class R {

    /**
     * Resource string constants
     */
    public static final class string {

        /**
         * Default resource string
         */
        public static final int dummyString = 2131296332;
    }
}
