/*
 * Sends messages to android.util.Log, splitting long ones into pieces of at most MAX_CHUNK_LENGTH
 * characters. info, debug and error pass levels 1, 2 and 3 to logWithLevel, which picks the Log
 * method.
 */
package com.briririx.betterguide.helpers;

import android.util.Log;

public class LogHelper {

    private static int MAX_CHUNK_LENGTH = 2000;

    public static void info(String tag, String msg) {
        logChunked(tag, msg, 1);
    }

    public static void debug(String tag, String msg) {
        logChunked(tag, msg, 2);
    }

    public static void error(String tag, String msg) {
        logChunked(tag, msg, 3);
    }


    /**
     * Example: a 4500-character message gives 4500/2000 = 2, so i runs from 0 to 2 and logs
     * [0,2000), [2000,4000) and [4000,4500). A length of exactly 4000 also logs an empty third
     * piece. Shorter messages are logged once. A null message throws, and the exception is caught
     * and printed.
     */
    private static void logChunked(String tag, String msg, int logLevel) {
        try {
            if (msg.length() / MAX_CHUNK_LENGTH > 0) {

                for(int i=0;i<=msg.length()/MAX_CHUNK_LENGTH;i++) {
                    int start = i * MAX_CHUNK_LENGTH;
                    int end = (i+1) * MAX_CHUNK_LENGTH;
                    end = end > msg.length() ? msg.length() : end;
                    logWithLevel(tag, msg.substring(start, end), logLevel);
                }
            } else {
                logWithLevel(tag, msg, logLevel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // levels: 1 info, 2 debug, 3 error, 4 verbose, 5 warn
    private static void logWithLevel(String tag,String msg,int level){
        // Levels other than 1 to 5 log nothing.
        switch (level){
            case 1:
                Log.i(tag,msg);
                break;
            case 2:
                Log.d(tag,msg);
                break;
            case 3:
                Log.e(tag,msg);
                break;
            case 4:
                Log.v(tag,msg);
                break;
            case 5:
                Log.w(tag,msg);
                break;
        }
    }
}
