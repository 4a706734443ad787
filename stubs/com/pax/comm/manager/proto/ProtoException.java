// Stand-in for the PAX comm-manager device SDK (com.pax.comm.manager.proto.ProtoException),
// which is not served on Maven Central. A framing-protocol error with its (negative) code.
package com.pax.comm.manager.proto;

public class ProtoException extends Exception {
    public int exceptionCode;

    public ProtoException(int exceptionCode) {
        super("proto error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }
}
