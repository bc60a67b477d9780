/*
 * FileTransferTask calls onOpen on each state change and chunk acknowledgement, and onFailure from
 * finish.
 */
package com.selmerix.yms.connection;

public interface TransferListener {
    void onOpen();

    void onClose();

    void onFailure();
}
