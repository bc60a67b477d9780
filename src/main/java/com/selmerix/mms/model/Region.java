package com.selmerix.mms.model;

/** A named area of a slide (SMIL region) that text or media is laid out in. */
public class Region {
    private final String id;

    public Region() {
        this(null);
    }

    public Region(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
