/*
 * Holds a string constant shared across the util package.
 */
package com.pririria.util;

public class GlobalConstants
{
    public static final String NULLSTR = "";
}
