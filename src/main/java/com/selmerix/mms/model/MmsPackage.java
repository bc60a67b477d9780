package com.selmerix.mms.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * The slides of one MMS with the layout they share.
 */
public class MmsPackage {
    private final Context context;
    private final RegionMap layout;
    private final ArrayList<MmsPart> parts = new ArrayList<MmsPart>();

    private MmsPackage(Context context, RegionMap layout) {
        this.context = context;
        this.layout = layout;
    }

    /** An empty MMS laid out with a media region above a text region. */
    public static MmsPackage createNew(Context context) {
        RegionMap layout = new RegionMap();
        layout.put(new Region(RegionMap.IMAGE));
        layout.put(new Region(RegionMap.TEXT));
        return new MmsPackage(context, layout);
    }

    public RegionMap getLayout() {
        return layout;
    }

    public void add(MmsPart part) {
        parts.add(part);
    }

    public MmsPart get(int index) {
        return parts.get(index);
    }

    public int size() {
        return parts.size();
    }

    /** Bytes of all slides. */
    public int getDataSize() {
        int size = 0;
        for (MmsPart part : parts) {
            size += part.getDataSize();
        }
        return size;
    }
}
