package com.selmerix.ui.activity;

import com.selmerix.contacts.SmsListener;

/**
 * The thread screen's store listener; the screen's refreshes come through its handler, so the
 * store's send/receive/delivery reports keep their default handling.
 */
final class MessageEngineListener extends SmsListener {
}
