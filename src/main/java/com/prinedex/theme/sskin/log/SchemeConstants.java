/*
 * Holds the fixed lists of accepted string values for scheme settings, plus two helpers that write
 * an error to the Android log under one shared tag. Both helpers return false, so a caller can log
 * and report failure in a single return statement.
 */
package com.prinedex.theme.sskin.log;

import android.util.Log;

/**
 * Class for having supported values.
 */
public class SchemeConstants {
    public static final String contentTypes[] = { "page", "complex", "object", "video" };

    public static final String scrollModes[] = { "linear" };

    public static final String directions[] = { "up", "down", "left", "right" };

    public static String dragModes[] = { "time", "flick" };

    public static final String transitionNames[] = { "slide", "dissolve", "rotate", "wipe", "swing",
            "zoom", "none" };

    public static final String setStates[] = { "set", "unset" };

    public static final String interpolatorNames[] = { "accelerate", "accelerateDecelerate",
            "decelerate", "normal", "overshoot" };

    public static final String horizontalDirections[] = { "left", "right" };

    public static boolean isSupported() {
        return false;
    }

    private static final String TAG = "LivebackScheme";

    public static boolean logErrorAtLine(String message, int line) {
        Log.e(TAG, message + " : line " + line);
        return false;
    }

    public static boolean logError(String message) {
        Log.e(TAG, message);
        return false;
    }
}
