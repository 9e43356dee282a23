/*
 * The two connection states a listener receives through onConnectionStatusChange.
 */
package com.prirerex.mako.ble;

public enum ConnectionStatus {
    STATE_DISCONNECTED, STATE_CONNECTED
}
