/**
 * Small replacement for the office engine's java.util.Arrays helper (library not served here):
 * a fixed-size list view of the given array.
 */
package com.wxiwei.office.java.util;

import java.util.List;

public class Arrays {

    @SafeVarargs
    public static <T> List<T> asList(T... array) {
        return java.util.Arrays.asList(array);
    }
}
