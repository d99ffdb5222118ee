// Stand-in for the boom menu library's piece layouts: DOT_n_m places n pieces.
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    /**
     * Only some of the library's DOT layouts and none of its HAM ones.
     */
    DOT_1, DOT_2_2, DOT_3_3, DOT_4_2, DOT_5_3, DOT_6_3, DOT_7_3, DOT_8_3, DOT_9_3;

    public int pieceNumber() {
        return Integer.parseInt(name().split("_")[1]);
    }
}
