// Stand-in for the PAX comm-manager device SDK
// (com.pax.comm.manager.api.PaxBluetoothCommManager), which is not served on Maven Central: the
// Bluetooth link to the card terminal. There is no radio here; the stand-in plays the terminal.
// connect(address) succeeds for any non-empty address; each APDU sent (CLA INS P1 P2 Lc(2)
// data Le(2)) is answered on recv with status word 9000 and no data; without a connection
// send fails with exceptionCode -1, and recv with nothing pending fails with -2 (timeout).
package com.pax.comm.manager.api;

import android.content.Context;

import java.util.LinkedList;

public class PaxBluetoothCommManager {
    private static PaxBluetoothCommManager instance;

    private String address;
    private final LinkedList<byte[]> pending = new LinkedList<byte[]>();

    private PaxBluetoothCommManager() {
    }

    public static synchronized PaxBluetoothCommManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaxBluetoothCommManager();
        }
        return instance;
    }

    public synchronized boolean connect(String bluetoothAddress) {
        if (bluetoothAddress == null || bluetoothAddress.length() == 0) {
            return false;
        }
        address = bluetoothAddress;
        pending.clear();
        return true;
    }

    public synchronized void close() {
        address = null;
        pending.clear();
    }

    public synchronized void send(byte[] apdu, int ackTimeout) throws PaxBluetoothCommManagerException {
        if (address == null) {
            throw new PaxBluetoothCommManagerException(-1, "not connected");
        }
        if (apdu == null || apdu.length < 4) {
            throw new PaxBluetoothCommManagerException(-3, "bad apdu");
        }
        pending.add(new byte[]{(byte) 0x90, 0x00});
    }

    public synchronized byte[] recv(int timeout) throws PaxBluetoothCommManagerException {
        if (address == null) {
            throw new PaxBluetoothCommManagerException(-1, "not connected");
        }
        if (pending.isEmpty()) {
            throw new PaxBluetoothCommManagerException(-2, "timeout");
        }
        return pending.removeFirst();
    }
}
