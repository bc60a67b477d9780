/*
 * Plain holder that pairs a sync change type and a count with a list of items, as given to the
 * constructor.
 */
package com.selmerix.sync;

import java.util.ArrayList;

final class SyncChunk {
    public int type;
    public int count;
    public ArrayList items;
    
    SyncChunk(int syncChangeType, int j, ArrayList arraylist) {
        type = syncChangeType;
        count = j;
        items = arraylist;
    }
}
