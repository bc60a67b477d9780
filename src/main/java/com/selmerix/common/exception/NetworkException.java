package com.selmerix.common.exception;

/**
 * A message can't go out over the network as it is (for an MMS: larger than the carrier takes).
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
