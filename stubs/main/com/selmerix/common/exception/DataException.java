/* Stand-in: MMS model type used by the SMIL media factory in yms/connection/ServerConnection; only the members called there. */
package com.selmerix.common.exception;

public class DataException extends RuntimeException {
    public DataException(String message) {
        super(message);
    }
}
