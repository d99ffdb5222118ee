// Stand-in for the boom menu library's button kinds: the one kind that the app uses.
package com.nightonke.boommenu;

public enum ButtonEnum {
    /**
     * Only this kind, while the library also has SimpleCircle, TextOutsideCircle and Ham.
     */
    TextInsideCircle
}
