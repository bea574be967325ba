/*
 * Formats error log entries. Each call first yields a line naming the calling frame, then turns
 * every argument into text and splits it into pieces of at most 200 characters, all handed to
 * printLine at one level.
 */
package app.util;

import java.util.ArrayList;

public class AppLog {
    private static boolean loggingEnabled = true;

    /**
     * Walks the frames of a new Throwable and stops at the first one whose class differs from this
     * class, which is the code that called logError. It gives a single
     * "=====Class.method(File:line)=====" line.
     */
    private static String callerTrace() {
        StackTraceElement[] callStack = new Throwable().getStackTrace();
        String currentClass = callStack[0].getClassName();
        ArrayList<StackTraceElement> filtered = new ArrayList<>();
        for (StackTraceElement el : callStack) {
            if (!el.getClassName().equals(currentClass) || filtered.size() > 0) {
                filtered.add(0, el);
                if (filtered.size() >= 1) break;
            }
        }
        String trace = "";
        for (StackTraceElement fr : filtered) {
            trace += "=================" + fr.getClassName() + "." + fr.getMethodName()
                    + "(" + fr.getFileName() + ":" + fr.getLineNumber() + ")" + "=================\n";
        }
        return trace;
    }

    /**
     * Synchronized so one call's lines stay together; null arguments are replaced by "null" in the
     * passed array itself.
     */
    private static synchronized void printAll(LogLevel level, Object... parts) {
        printLine(level, callerTrace());
        for (int idx = 0; idx < parts.length; idx++) {
            if (parts[idx] == null) parts[idx] = "null";
            String text = parts[idx].toString();
            printChunked(level, text);
        }
    }

    private static void logIfEnabled(LogLevel level, Object... parts) {
        if (loggingEnabled) {
            printAll(level, parts);
        }
    }

    private static void printChunked(LogLevel level, String text) {
        int chunkSize = 200;
        // Example: a 450-character text gives ceil(2.25) = 3 pieces, [0,200), [200,400) and
        // [400,450); texts under 200 characters, including the empty string, go out as one line.
        int totalChunks = (int) Math.ceil(text.length() * 1.0 / chunkSize);
        if (text.length() < 200) {
            printLine(level, text);
            return;
        }
        for (int i = 0; i < totalChunks; i++) {
            int end = (i + 1) * 200;
            if (end > text.length()) end = text.length();
            printLine(level, text.substring(i * 200, end));
        }
    }

    public static void logError(Object... parts) {
        logIfEnabled(LogLevel.E, parts);
    }

    private static void printLine(LogLevel level, String msg) {
        switch (level) {
            case V:
                break;
            case D:
                break;
            case I:
                break;
            case W:
                break;
            case E:
                break;
            default:
                break;
        }
    }

    enum LogLevel {
        E, V, D, I, W
    }
}
