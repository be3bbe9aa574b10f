/*
 * Stand-in for the thermometer's reading decoder (the device and its SDK are not rebuilt). It
 * decodes the readings of the stand-in device, which sends its temperature as ASCII text such as
 * "36.75": the hex of the bytes read, back to that text.
 */
package com.cem.protocarelib;

public class ProtoCare806 {

    /** The temperature read, e.g. "36.75"; "" when the reading holds no number. */
    public String tempValueWithString = "";

    public ProtoCare806(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            char c = (char) Integer.parseInt(hex.substring(i, i + 2), 16);
            if (Character.isDigit(c) || c == '.') {
                text.append(c);
            }
        }
        tempValueWithString = text.toString();
    }
}
