/*
 * Holds two public, non-final static vendor name strings.
 */
package com.solsalio.lychee.util;

public class Vendors {

    public static String googleName = "Google";
    public static String inHouseEngineName = "Solsalio";
}
