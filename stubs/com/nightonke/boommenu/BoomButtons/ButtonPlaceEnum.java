// Stand-in for the boom menu library's button layouts; the stand-in shows the buttons in a list.
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    /**
     * Only these layouts, where the library has many more.
     */
    SC_1, SC_2_1, SC_3_1, SC_4_1, SC_5_1, SC_6_1, SC_7_1, SC_8_1, SC_9_1
}
