/*
 * Holds one mutable static int, defaultSetting, shared across the app.
 */
package com.prinedex.launcher;

public class NemusLauncherSettingDefault {
    public static int defaultSetting;
}
