/*
 * Checked exception with just the implicit constructor, taking no message or cause.
 */
package com.smaato.soma.errors;

public class SomaException119 extends Exception {

}
