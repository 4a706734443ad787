/*
 * Holds a start and an end int position as two public mutable fields.
 */
package com.elravo.ifa.app.standard.model;

public class FontPositionModel {
    public int start;
    public int end;

    public FontPositionModel(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
