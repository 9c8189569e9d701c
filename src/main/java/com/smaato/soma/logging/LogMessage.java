/*
 * Holds, with no setters, one log entry for Logger.log: a tag, text, a numeric level for filtering
 * and a LogLevel that picks the android.util.Log method.
 */
package com.smaato.soma.logging;

public class LogMessage {
	private String tag;
    private String message;
    /**
     * Compared in Logger.log as level <= Logger.minLevel; at the default minLevel 1, level 2 is
     * dropped.
     */
    private int level;
    private LogLevel logLevel;
    /**
     * Stays null with the four-argument constructor; only the EXCEPTION case in Logger.print reads
     * it.
     */
    private Throwable throwable;
    
    public LogMessage(String tag, String message, int level, LogLevel logLevel)
    {
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.logLevel = logLevel;
    }
    
    public LogMessage(String tag, String message, int level, LogLevel logLevel, Throwable throwable)
    {
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.logLevel = logLevel;
        this.throwable = throwable;
    }

    public final String getTag() {
    	return this.tag;
	}

	public final String getMessage() {
		return this.message;
	}

	public final int getLevel() {
		return this.level;
	}

	public final LogLevel getLogLevel() {
		return this.logLevel;
	}
	
	public Throwable getThrowable()
    {
        return this.throwable;
    }
}
