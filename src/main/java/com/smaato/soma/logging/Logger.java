/*
 * Static logging front end that filters LogMessage objects by a numeric level and writes the
 * survivors to android.util.Log. log checks the message level against the shared, publicly
 * writable minLevel, and print then picks the Log method from the LogLevel, prefixing every tag
 * with tagPrefix. logEnclosingMethod separately writes the enclosing method name of a given
 * object's class, and only when minLevel is exactly 3.
 */
package com.smaato.soma.logging;

import com.smaato.soma.TaskTemplate;

public class Logger {
	/**
	 * Process-wide threshold: a message passes when its level is at most this, so with 1, levels 0
	 * and 1 print and 2 does not.
	 */
	public static int minLevel = 1;
    private static String tagPrefix = "SOMA_";
    private static boolean enabled = true;
    
    public static boolean isEnabled()
    {
        return enabled;
    }

	public static final void log(LogMessage logMessage) {
        if (logMessage.getLevel() <= minLevel)
            print(logMessage);
	}

    private static void print(LogMessage logMessage) {
    	// Tag is tagPrefix plus the message tag, e.g. "SOMA_" and "Banner" give "SOMA_Banner"; a
    	// null LogLevel makes this switch throw NullPointerException.
    	switch (logMessage.getLogLevel())
        {
            case DEBUG:
                android.util.Log.d((new StringBuilder()).append(tagPrefix).append(logMessage.getTag()).toString(), logMessage.getMessage());
                break;

            case EXCEPTION:
                // Logs an empty message with the stored Throwable, so the stack trace is the
                // content and getMessage is not used.
                android.util.Log.e((new StringBuilder()).append(tagPrefix).append(logMessage.getTag()).toString(), "", logMessage.getThrowable());
                break;

            case ERROR:
                android.util.Log.e((new StringBuilder()).append(tagPrefix).append(logMessage.getTag()).toString(), logMessage.getMessage());
                break;

            case INFO:
                android.util.Log.i((new StringBuilder()).append(tagPrefix).append(logMessage.getTag()).toString(), logMessage.getMessage());
                break;

            case VERVOSE:
                android.util.Log.v((new StringBuilder()).append(tagPrefix).append(logMessage.getTag()).toString(), logMessage.getMessage());
                break;

            case WARNING:
                android.util.Log.w((new StringBuilder()).append(tagPrefix).append(logMessage.getTag()).toString(), logMessage.getMessage());
                break;

            default:
                // Reached only by a LogLevel constant without its own case; every current constant
                // has one.
                android.util.Log.w((new StringBuilder()).append(tagPrefix).append("DEBUG").toString(), "Should not happen !!");
                break;
        }
    }
    /**
     * obj must be an instance of a class declared inside a method, such as an anonymous class,
     * because getEnclosingMethod returns null otherwise and getName would then throw.
     */
    public static void logEnclosingMethod(final Object obj)
    {
        // Runs only when minLevel equals 3; values like 2 or 4 skip it entirely.
        if(minLevel == 3)
            (new TaskTemplate() {

                @Override
                public Object process() throws Exception
                {
                    return writeLog();
                }

                public Void writeLog() throws Exception
                {
                    // Tag uses the Class's toString, so it reads like "SOMA_class
                    // com.example.Foo$1" rather than a bare class name.
                    android.util.Log.d((new StringBuilder()).append(Logger.tagPrefix).append(obj.getClass()).toString(), (new StringBuilder()).append("").append(obj.getClass().getEnclosingMethod().getName()).toString());
                    return null;
                }

            }
).execute();
    }

}
