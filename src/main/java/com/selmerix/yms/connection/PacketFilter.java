/*
 * A no-argument test consulted by PacketDispatcher.anyFilterAccepts.
 */
package com.selmerix.yms.connection;

public interface PacketFilter {
    boolean accepts();
}
