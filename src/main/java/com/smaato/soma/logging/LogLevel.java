/*
 * Severities that Logger.print maps onto android.util.Log calls; EXCEPTION logs the attached
 * throwable.
 */
package com.smaato.soma.logging;

public enum LogLevel {
	DEBUG,
    ERROR,
    INFO,
    VERVOSE,
    WARNING,
    EXCEPTION
}
