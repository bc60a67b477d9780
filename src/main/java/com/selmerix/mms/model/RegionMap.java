package com.selmerix.mms.model;

import java.util.HashMap;

public class RegionMap {
    private final HashMap<String, Region> regions = new HashMap<String, Region>();

    /** Ids of the two regions of a slide the app builds. */
    public static final String IMAGE = "Image";
    public static final String TEXT = "Text";

    public void put(Region region) {
        regions.put(region.getId(), region);
    }

    /** The region that pictures, video and audio of a slide go to. */
    public Region getMediaRegion() {
        return regions.get(IMAGE);
    }

    public Region get(String id) {
        return regions.get(id);
    }
}
