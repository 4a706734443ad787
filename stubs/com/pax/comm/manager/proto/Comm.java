// Stand-in for the PAX comm-manager device SDK (com.pax.comm.manager.proto.Comm), which is not
// served on Maven Central: the raw Bluetooth byte link under Proto. There is no Bluetooth link in
// this build, so connect/send/recv fail with IOException; the app reaches the terminal through the
// PaxBluetoothCommManager stand-in instead.
package com.pax.comm.manager.proto;

import android.content.Context;

import java.io.IOException;

public class Comm {
    private static Comm instance;

    private Comm() {
    }

    public static synchronized Comm getInstance(Context context) {
        if (instance == null) {
            instance = new Comm();
        }
        return instance;
    }

    public void connect() throws IOException {
        throw new IOException("no bluetooth link");
    }

    public void send(byte[] data) throws IOException {
        throw new IOException("not connected");
    }

    /** @return bytes read into buffer[offset..] within timeout ms */
    public int recv(byte[] buffer, int offset, int length, int timeout) throws IOException {
        throw new IOException("not connected");
    }

    public void reset() {
    }

    public void close() {
    }
}
