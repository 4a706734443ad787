/*
 * Holds one rate list entry as three public Strings, start, tail and val, also reachable through
 * bare getters and setters; none of them is parsed here.
 */
package com.elravo.ifa.app.standard.model;

public class RateListItemModel {
    public String start;
    public String tail;
    public String val;

    public String getStart() {
        return start;
    }

    public String getTail() {
        return tail;
    }

    public String getVal() {
        return val;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
