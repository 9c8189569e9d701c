/*
 * Checks, through Robolectric's ShadowLog, how Logger turns LogMessage objects into Android log
 * entries under the tag "SOMA_" plus the message's own tag, with each level mapped to a log
 * priority.
 */
package com.smaato.soma.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Logger prints a message by its level, with the SOMA_ tag prefix. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void messagesUpToTheMinimumLevelPrintByTheirKind() {
        Throwable cause = new IllegalStateException("boom");
        Logger.log(new LogMessage("Net", "sent", 0, LogLevel.INFO));
        Logger.log(new LogMessage("Net", "lost", 1, LogLevel.WARNING));
        // The EXCEPTION message is expected at Log.ERROR with an empty text and this very cause
        // object attached, which assertSame checks at the end.
        Logger.log(new LogMessage("Net", "failed", 1, LogLevel.EXCEPTION, cause));
        Logger.log(new LogMessage("Net", "chatter", 2, LogLevel.DEBUG));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SOMA_Net");
        // Four messages go in but only three come out: the DEBUG one is not printed.
        assertEquals(3, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("sent", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertEquals("", logs.get(2).msg);
        assertSame(cause, logs.get(2).throwable);
    }
}
