/*
 * Stand-in for the maker's protocol library (com.lxProLib, native in the original): here only its
 * result codes and their texts, which the drone stand-in and DeviceController return.
 */
package com.lxProLib;

public class lxPro {
    public static final int E_NO_LINK = -1;
    public static final int E_NO_FILE = -2;
    public static final int E_READ = -3;
    public static final int E_BAD_IMAGE = -4;
    public static final int E_BUSY = -5;
    public static final int E_SSID = -6;

    // The text of a result code; codes of 0 and above are successes
    public static String GetEidInFo(int code) {
        switch (code) {
            case E_NO_LINK:
                return "Drone not connected";
            case E_NO_FILE:
                return "Firmware file not found";
            case E_READ:
                return "Firmware file unreadable";
            case E_BAD_IMAGE:
                return "Firmware rejected by the drone";
            case E_BUSY:
                return "Upgrade already running";
            case E_SSID:
                return "Wi-Fi name longer than 32 bytes";
        }
        return code < 0 ? "Error " + code : "OK";
    }
}
