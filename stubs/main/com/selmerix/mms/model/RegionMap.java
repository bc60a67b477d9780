/* Stand-in: MMS model type used by the SMIL media factory in yms/connection/ServerConnection; only the members called there. */
package com.selmerix.mms.model;

import java.util.HashMap;

public class RegionMap {
    private final HashMap<String, Region> regions = new HashMap<String, Region>();

    public Region get(String id) {
        return regions.get(id);
    }
}
