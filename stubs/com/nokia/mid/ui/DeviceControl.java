/*
 * Stand-in for the phone's device control (backlight), which no registry serves.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int light, int level) {
    }
}
