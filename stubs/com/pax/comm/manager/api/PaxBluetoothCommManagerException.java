// Stand-in for the PAX comm-manager device SDK
// (com.pax.comm.manager.api.PaxBluetoothCommManagerException), which is not served on Maven
// Central. exceptionCode -1: not connected; -2: timeout / nothing to read.
package com.pax.comm.manager.api;

public class PaxBluetoothCommManagerException extends Exception {
    public int exceptionCode;

    public PaxBluetoothCommManagerException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }
}
