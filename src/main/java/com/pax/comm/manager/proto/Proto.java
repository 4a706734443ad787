/*
 * Implements a framed request/response protocol over a shared Comm link, framing outgoing byte
 * arrays and reassembling incoming ones. Each frame carries an 8-byte header (STX, version,
 * package number, frame number, data length), the data, an XOR checksum and an end byte that says
 * whether another frame follows. send() syncs first if the peer's package and frame sizes are
 * unknown, then splits the data into frames and waits for an ACK or NAK after each one. recv()
 * reads frames until an end frame and ACKs each one. Both use the static package and frame
 * counters, and either can trigger doSync(), which re-learns the sizes and resets the package
 * counter.
 */
package com.pax.comm.manager.proto;

import android.content.Context;

import com.pax.comm.manager.util.MyLog;
import com.pax.comm.manager.util.Utils;

import java.io.IOException;

/**
 * Only one instance is built, but all session state (Comm, peer sizes, counters) is static, so
 * every caller shares one protocol session.
 */
public class Proto {

    private static final String TAG = "Proto";

    private final byte MSG_PROTOCOL_VER = (byte) 0x01;               // Protocol version
    private final byte MSG_STX = (byte) 0x02;                        // start of frame
    private final byte MSG_ETX_END = (byte) 0x03;                    // end of frame
    private final byte MSG_ETX_CONTINUE = (byte) 0x17;               // the next frame

    /**
     * Every retry loop here runs the first attempt plus this many retries, so a value of 3 allows
     * up to 4 attempts.
     */
    private final int DEFAULT_RETRY_COUNT = 3;

    // package numbers of control frames
    private final byte FRAME_CONFIRM = (byte) 0x00;                  // confirm frame
    private final byte FRAME_SYNC = (byte) 0x01;                     // synchronize frame
    private final byte FRAME_OUTOFSTEP = (byte) 0x02;                // out of step frame

    private final byte FRAME_CONFIRM_ACK = (byte) 0x06;              // ACK
    private final byte FRAME_CONFIRM_NAK = (byte) 0x15;              // NACK

    /**
     * Package numbers from here up mark data frames; numbers below it (0 confirm, 1 sync, 2 out of
     * step) mark control frames, and recvNACK relies on this split.
     */
    private static final int MSG_PAGE_NO_BASE = 1000;                // the minimum data package number

    private static Context context;

    private static Comm comm;

    /**
     * -1 means no sync response has been taken yet; send() calls doSync() while either size is not
     * positive, and a failed sync sets both back to -1.
     */
    private static int clientPackSize = -1;
    private static int clientFrameSize = -1;
    /**
     * A short, so incrementing past 32767 wraps negative; recv() only restarts it at 1000 once it
     * reaches 0.
     */
    private static short currentPackNum = MSG_PAGE_NO_BASE;          // current package number
    /**
     * Reset to 0 by send() and recv() and incremented before each frame, so the first frame of a
     * package is number 1.
     */
    private static int currentFrameNum = 0;                          // current frame number


    private static Proto proto;

    /**
     * Stores the context and Comm in static fields, so they outlive the instance check in
     * getInstance.
     */
    private Proto(Context context) {
        comm = Comm.getInstance(context);
        Proto.context = context;
    }

    /**
     * Only the first call builds the instance; the context passed to later calls is ignored. There
     * is no locking, so two concurrent first calls could both construct it.
     */
    public static Proto getInstance(Context context) {
        if (proto == null) {
            proto = new Proto(context);
        }
        return proto;
    }

    /**
     * Frame Structure
     * <p>
     * STX(1 byte)|Protocol(1 byte)|PackNo(2 bytes)|FrameNo(2 bytes)|DataLen(2 bytes)|Data|LRC(1 byte)|ETX(1 byte)
     */
    private class Message {
        /**
         * Filled by recvMsg with exactly 8 bytes; bytes 2-3 and 4-5 are read as big-endian shorts
         * for the package and frame numbers.
         */
        public byte[] header;
    /*
     * Byte0		[MSG_STX]
     * Byte1		[Protocol]
     * Byte2-3		[PackNo]
     * Byte4-5		[FrameNo]
     * Byte6-7		[DataLen]
     */

        public byte[] bady;
        /**
         * Two bytes: the LRC, then the end byte, which must be either the end or the continue
         * marker.
         */
        public byte tail[];
    /*
     * Byte0		[LRC]
     * Byte1		[ETX status]
     */
    }

    /**
     * Passed into recvFrame as an out-parameter; recv() loops while hasNewxtFrame stays true.
     */
    private class FrameData {
        byte[] data;
        boolean hasNewxtFrame;
    }

    /**
     * calculate LRC
     *
     * @param src    data to calculate
     * @param offset start to calculate
     * @param length data length
     * @return LRC value
     */
    private byte lrc(byte[] src, int offset, int length) {
        // XOR of the bytes in the range. recvMsg XORs the header, data and received LRC together,
        // so a good frame gives 0.
        byte lrc = (byte) 0x00;
        for (int index = 0; index < length; index++) {
            lrc ^= src[index + offset];
        }

        return lrc;
    }

    /**
     * send ACK/NAK to peer
     *
     * @param number frame number to be send
     * @param ack    send ACK/NAK
     * @throws IOException
     */
    private void sendConFirmeFrame(int number, byte ack) throws IOException {

        MyLog.d(TAG, "send confirm frame: " + number);

        // Confirm frame: 8-byte header with package number 0, a data length of 1, one ACK/NAK
        // byte, the LRC and the end byte, which makes 11 bytes.
        byte[] outb = new byte[11];
        outb[0] = MSG_STX;
        outb[1] = MSG_PROTOCOL_VER;
        outb[2] = (byte) 0x00;
        outb[3] = FRAME_CONFIRM;
        // Frame number in big-endian order, e.g. 258 becomes 0x01, 0x02; recvNACK on the peer side
        // matches this against the frame it sent.
        outb[4] = (byte) (number >> 8);
        outb[5] = (byte) (number);
        outb[6] = (byte) 0x00;
        outb[7] = (byte) 0x01;
        outb[8] = ack;
        // The LRC covers bytes 0-8, meaning the header plus the single data byte.
        outb[9] = lrc(outb, 0, 9);
        outb[10] = MSG_ETX_END;

        MyLog.d(TAG, "frame data: " + Utils.byte2HexStr(outb, 0, outb.length));
        comm.send(outb);

    }

    /**
     * receive one frame from peer and check
     *
     * @param recvFrameData received frame
     * @param timeout       timeout ms
     * @throws ProtoException frame number not match, or retries exhausted
     * @throws IOException
     */
    private void recvFrame(FrameData recvFrameData, int timeout) throws ProtoException, IOException {

        MyLog.d(TAG, "try to recv package: " + currentPackNum + " frame: " + currentFrameNum);

        short peerFrameNum;
        short peerPackNum;

        Message recvMsg = new Message();

        // Counts down after each pass that does not return (a discarded repeat or a NAK after a
        // bad LRC), so recvMsg runs at most 4 times.
        int recvPackFrameTryCount = DEFAULT_RETRY_COUNT;

        while (true) {
            try {
                recvMsg(recvMsg, timeout);
                peerPackNum = Utils.shortFromByteArray(recvMsg.header, 2);
                peerFrameNum = Utils.shortFromByteArray(recvMsg.header, 4);

                MyLog.d(TAG, "peerPackNum = " + peerPackNum);
                MyLog.d(TAG, "peerFrameNum = " + peerFrameNum);

                //pack number or frame number out of step
                if (peerPackNum != currentPackNum ||
                        (peerFrameNum != currentFrameNum && peerFrameNum != currentFrameNum - 1)) {
                    // A package mismatch, or a frame number that is neither the expected one nor
                    // the one before it, means the two sides disagree; a sync is run, but this
                    // package is still abandoned with -9.
                    MyLog.w(TAG, "outof step, request do sync, then terminate recv");
                    doSync(DEFAULT_RETRY_COUNT, timeout);
                    throw new ProtoException(-9);
                } else {

                    // check frame number

                    //previous frame. discard
                    if (peerFrameNum == currentFrameNum - 1) {
                        // The peer resent the frame already taken, probably because the ACK was
                        // lost, so it is ACKed again and the loop waits for the expected frame.
                        MyLog.w(TAG, "previous frame, discard, send ACK and continue to recv...");
                        sendConFirmeFrame(currentFrameNum, FRAME_CONFIRM_ACK);
                    } else {

                        MyLog.d(TAG, "recv package: " + currentPackNum + " frame: " + currentFrameNum + " sucess");
                        //ACK
                        sendConFirmeFrame(currentFrameNum, FRAME_CONFIRM_ACK);

                        // The ACK goes out before the data is handed back, so the peer can start
                        // sending the next frame.
                        recvFrameData.data = recvMsg.bady;

                        if (recvMsg.tail[1] == MSG_ETX_CONTINUE) {
                            MyLog.d(TAG, "has next frame, continue to recv next frame");
                            recvFrameData.hasNewxtFrame = true;
                        } else {
                            MyLog.d(TAG, "this is the end frame");
                            recvFrameData.hasNewxtFrame = false;
                        }

                        return;
                    }

                }
            } catch (ProtoException e) {
                // Only a checksum failure (-5) is answered with a NAK and retried; short reads and
                // bad framing (-3, -4) are passed straight up.
                if (e.exceptionCode == -5) {
                    MyLog.w(TAG, "LRC error, send NAK, continue recv...");
                    sendConFirmeFrame(currentFrameNum, FRAME_CONFIRM_NAK);
                } else {
                    e.printStackTrace();
                    MyLog.e(TAG, "ProtoException: " + e.getMessage());
                    throw e;
                }

            } catch (IOException e) {
                e.printStackTrace();
                MyLog.e(TAG, "IOException: " + e.getMessage());
                throw e;
            }

            recvPackFrameTryCount--;
            if (recvPackFrameTryCount < 0) {
                MyLog.e(TAG, "retry recv frame fail");
                throw new ProtoException(-9);
            }
        }


    }

    /**
     * receive a frame
     *
     * @param recvMsg    Message entity
     * @param timeout    timeout ms
     * @throws ProtoException not enough bytes received, byte[0] not STX,
     *                        invalid tail status or LRC error
     * @throws IOException
     */
    private void recvMsg(Message recvMsg, int timeout) throws ProtoException, IOException {

        // Reads in three steps: an 8-byte header, then the length taken from bytes 6-7, then a
        // 2-byte tail. Any short read throws -3.
        recvMsg.header = new byte[8];
        MyLog.d(TAG, "======================Recv Frame======================");
        int recvLen = comm.recv(recvMsg.header, 0, recvMsg.header.length, timeout);
        if (recvLen != recvMsg.header.length) {
            MyLog.e(TAG, "recv " + recvMsg.header.length + " bytes header failed");
            throw new ProtoException(-3);
        }
        MyLog.d(TAG, "recv header:" + Utils.byte2HexStr(recvMsg.header, 0, recvMsg.header.length));

        if (recvMsg.header[0] != MSG_STX) {
            MyLog.e(TAG, "recv first byte not MSG_STX");
            throw new ProtoException(-4);
        }

        // The LRC is built up across the header, the data and the received LRC byte; a correct
        // frame XORs to 0.
        byte lrc = (byte) 0x00;
        lrc ^= lrc(recvMsg.header, 0, recvMsg.header.length);

        // The mask makes the length unsigned, so 0x8000 gives 32768 instead of a negative array
        // size.
        int datalen = Utils.shortFromByteArray(recvMsg.header, 6) & 0xFFFF;
        MyLog.d(TAG, "data len is " + datalen);

        // A length of 0, as in a sync request, gives an empty data array.
        recvMsg.bady = new byte[datalen];
        recvLen = comm.recv(recvMsg.bady, 0, datalen, timeout);
        if (recvLen != datalen) {
            MyLog.e(TAG, "recv data len " + datalen + "not enough");
            throw new ProtoException(-3);
        }
        MyLog.d(TAG, "recv data:" + Utils.byte2HexStr(recvMsg.bady, 0, datalen));

        lrc ^= lrc(recvMsg.bady, 0, datalen);
        recvMsg.tail = new byte[2];
        recvLen = comm.recv(recvMsg.tail, 0, 2, timeout);
        if (recvLen != 2) {
            MyLog.e(TAG, "recv tail  failed!");
            throw new ProtoException(-3);
        }
        MyLog.d(TAG, "recv tail:" + Utils.byte2HexStr(recvMsg.tail, 0, 2));

        // The end byte is checked before the LRC, so a bad end byte reports -4 even when the
        // checksum is also wrong.
        if (recvMsg.tail[1] != MSG_ETX_END && recvMsg.tail[1] != MSG_ETX_CONTINUE) {
            MyLog.e(TAG, "recv tail[0] not MSG_ETX_END or MSG_ETX_NEXT");
            throw new ProtoException(-4);
        }

        lrc ^= recvMsg.tail[0];
        if (lrc != 0) {
            MyLog.e(TAG, "lrc check failed!" + lrc);
            throw new ProtoException(-5);
        }
        MyLog.d(TAG, "=========================End=========================");
    }

    /**
     * wait peer response confirm frame
     *
     * @param peerFrameNum peer response frame number
     * @param recvTryCount frame receive try count if receive fail
     * @param timeout      timeout ms
     * @return status of confirm frame, or 0 after a sync was done
     * @throws ProtoException no valid confirm frame received
     * @throws IOException
     */
    private byte recvNACK(int peerFrameNum, int recvTryCount, int timeout) throws ProtoException, IOException {

        // Stays 0 unless a valid ACK/NAK is returned. sendFrame treats the 0 returned after a sync
        // as -1, and send() then restarts the whole package.
        byte result = (byte) 0x00;

        MyLog.d(TAG, "try to recv confirm frame: " + peerFrameNum);

        Message recvMsg = new Message();
        boolean doSync = false;

        // Counts down to 0 inclusive, so passing 3 allows 4 reads. Exceptions from recvMsg are not
        // caught here and end the wait at once.
        for (; recvTryCount >= 0; recvTryCount--) {

            recvMsg(recvMsg, timeout);
            short packageNo = Utils.shortFromByteArray(recvMsg.header, 2);
            short frameNo = Utils.shortFromByteArray(recvMsg.header, 4);

            // Data frames (package number 1000 or above) are skipped while waiting for a confirm;
            // each one uses up an attempt.
            if (packageNo >= MSG_PAGE_NO_BASE) {
                MyLog.w(TAG, "frame is not confirme frame, retry to recv confirme frame");
                continue;
            }

            if (packageNo == (short) 0x0000) {
                if (peerFrameNum == frameNo) {

                    // A confirm for the right frame must carry exactly one byte, either ACK or
                    // NAK; anything else is skipped and another frame is read.
                    if (recvMsg.bady.length == 1 &&
                            (recvMsg.bady[0] == FRAME_CONFIRM_ACK
                                    || recvMsg.bady[0] == FRAME_CONFIRM_NAK)) {
                        result = recvMsg.bady[0];
                        return result;
                    } else {
                        MyLog.w(TAG, "confirme frame data invalid, data is not 0x06 or 0x15");
                        continue;
                    }
                } else {
                    MyLog.w(TAG, "frame number dose not match, do sync");
                    doSync = true;
                    break;
                }
            } else if (packageNo == (short) 0x0002) {
                MyLog.w(TAG, "recv out step frame, do sync");
                doSync = true;
                break;
            } else {
                MyLog.w(TAG, "other control frame, invalid, throw PROTO_RECV_CONFIRME_ERROR");
                continue;
            }

        }

        // The attempts ran out with no usable confirm and no reason to sync, so -7 is thrown.
        if (!doSync) {
            MyLog.e(TAG, "try to recv confirme frame fail, throw PROTO_RECV_CONFIRME_ERROR");
            throw new ProtoException(-7);
        }

        // do sync
        doSync(DEFAULT_RETRY_COUNT, timeout);
        // Reached only after a successful sync, because doSync throws on failure; 0 is neither ACK
        // nor NAK.
        return result;

    }

    /**
     * receive peer sync response
     *
     * @param timeout timeout ms
     * @return 0 if success
     * -1 if sync response data length invalid
     * -2 if not a sync frame
     * @throws ProtoException receiving the frame failed
     * @throws IOException
     */
    private int recvSyncResp(int timeout) throws ProtoException, IOException {

        MyLog.d(TAG, "try to recv sync response");

        Message msg = new Message();
        int result = 0;

        recvMsg(msg, timeout);
        // The sync response must carry exactly 8 bytes: two big-endian 32-bit values, the package
        // size and then the frame size.
        if (msg.bady.length != 8) {
            MyLog.w(TAG, "sync resp data len must be 8 bytes");
            result = -1;
        } else {

            short peerPageNo = Utils.shortFromByteArray(msg.header, 2);
            short peerFrameNo = Utils.shortFromByteArray(msg.header, 4);
            MyLog.d(TAG, "peerPageNo = " + peerPageNo);
            MyLog.d(TAG, "peerFrameNo = " + peerFrameNo);

            if (peerPageNo == (short) 0x0001) {

                MyLog.d(TAG, "recv sync response sucess");

                // Builds the int from four bytes; the masks remove the sign extension of each
                // byte, e.g. 00 00 04 00 gives 1024.
                clientPackSize = msg.bady[0] << 24 & 0xff000000 |
                        msg.bady[1] << 16 & 0x00ff0000 |
                        msg.bady[2] << 8 & 0x0000ff00 |
                        msg.bady[3] & 0x000000ff;

                clientFrameSize = msg.bady[4] << 24 & 0xff000000 |
                        msg.bady[5] << 16 & 0x00ff0000 |
                        msg.bady[6] << 8 & 0x0000ff00 |
                        msg.bady[7] & 0x000000ff;

                // After a sync both sides start counting packages again from the data base of
                // 1000.
                currentPackNum = MSG_PAGE_NO_BASE;

                MyLog.d(TAG, "New Pack Size = " + clientPackSize);
                MyLog.d(TAG, "New Frame Size = " + clientFrameSize);

            } else {
                MyLog.w(TAG, "frame is not sycn frame");
                result = -2;
            }

        }

        return result;
    }

    /**
     * send sync request
     *
     * @throws IOException
     */
    private void sendSyncReq() throws IOException {
        MyLog.d(TAG, "send sync req frame");
        // Sync request: package number 1 (sync), frame number 1, no data, so 10 bytes in all.
        byte[] frame = new byte[10];
        frame[0] = MSG_STX;
        frame[1] = MSG_PROTOCOL_VER;
        frame[2] = (byte) 0x00;
        frame[3] = FRAME_SYNC;
        frame[4] = (byte) 0x00;
        frame[5] = (byte) 0x01;
        frame[6] = (byte) 0x00;
        frame[7] = (byte) 0x00;
        // length - 2 is 8, so the LRC covers only the header.
        frame[8] = lrc(frame, 0, frame.length - 2);
        frame[9] = MSG_ETX_END;

        MyLog.d(TAG, "frame data: " + Utils.byte2HexStr(frame, 0, frame.length));

        comm.send(frame);

    }

    /**
     * do sync
     *
     * @param syncTryCount sync try count
     * @param timeout      timeout ms
     * @throws IOException
     * @throws ProtoException
     */
    public void doSync(int syncTryCount, int timeout) throws ProtoException, IOException {
        MyLog.d(TAG, "try do sync...");

        int count = 0;

        // The request is sent once; the loop below only retries reading the response.
        comm.reset();
        sendSyncReq();

        while (true) {

            try {
                // Any non-zero result or a caught exception counts as one failed attempt, so there
                // are up to syncTryCount + 1 reads before giving up.
                if (recvSyncResp(timeout) == 0) {
                    MyLog.d(TAG, "do sync sucess");
                    break;
                }
            } catch (IOException e) {
                MyLog.w(TAG, "IOException: " + e.getMessage() + "continue to recv sync resp");
                e.printStackTrace();
            } catch (ProtoException e) {
                MyLog.w(TAG, "ProtoException: " + e.getMessage() + "continue to recv sync resp");
                e.printStackTrace();
            }

            count++;

            if (count > syncTryCount) {

                MyLog.e(TAG, "reach max retry conuts, do sync fail throw PROTO_SYNC_FAIL");
                // The sizes are cleared so that the next send() tries to sync again before
                // sending.
                clientPackSize = -1;
                clientFrameSize = -1;
                throw new ProtoException(-6);
            }

            MyLog.w(TAG, "第 " + count + " 次同步");
        }
    }

    /**
     * receive data
     *
     * @param timeout timeout ms
     * @return receive success return data
     * @throws ProtoException
     * @throws IOException
     */
    public synchronized byte[] recv(int timeout) throws ProtoException, IOException {

        MyLog.d(TAG, "begin to recv data");

        // hasNewxtFrame starts true so the loop reads at least one frame.
        FrameData recvFrameData = new FrameData();
        recvFrameData.hasNewxtFrame = true;
        // recvFrame compares against this counter, so each new package must start at frame 1.
        currentFrameNum = 0;

        String mRecvData = "";

        try {
            while (recvFrameData.hasNewxtFrame) {
                currentFrameNum++;
                recvFrame(recvFrameData, timeout);
                // Each frame's bytes are added to a string by Utils.bcd2Str and turned back into
                // bytes at the end; the log below counts two characters as one byte.
                mRecvData += Utils.bcd2Str(recvFrameData.data);
            }

            //increse package number
            currentPackNum++;
            // Only received packages move the package counter forward. From 32767 it wraps to
            // -32768, counts up through the negatives, and is set back to 1000 when it reaches 0.
            if (currentPackNum == (short) 0x0000) {
                MyLog.w(TAG, "reset currentPageNum");
                currentPackNum = MSG_PAGE_NO_BASE;
            }

            MyLog.d(TAG, "++++++++++++++++++Recved Package++++++++++++++++++++");
            MyLog.d(TAG, "total len: " + mRecvData.length() / 2);
            MyLog.d(TAG, "recved data : " + Utils.byte2HexStr(Utils.str2Bcd(mRecvData), 0, mRecvData.length() / 2));
            MyLog.d(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++");

            return Utils.str2Bcd(mRecvData);
        } catch (ProtoException e) {
            e.printStackTrace();
            MyLog.e(TAG, "ProtoException: " + e.getMessage());
            // On any failure the link is closed before the exception is rethrown, so the next
            // send() reconnects first.
            comm.close();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.e(TAG, "IOException: " + e.getMessage());
            comm.close();
            throw e;
        }
    }

    /**
     * send data
     *
     * @param data    data to send
     * @param timeout timeout ms
     * @throws ProtoException
     * @throws IOException
     */
    public synchronized void send(byte[] data, int timeout) throws ProtoException, IOException {
        byte result; // send frame result

        // Connects on every call; the sync below runs only when the peer sizes are not yet known.
        comm.connect();


        if (clientPackSize <= 0 || clientFrameSize <= 0) {
            try {
                doSync(DEFAULT_RETRY_COUNT, timeout);
            } catch (ProtoException e) {
                e.printStackTrace();
                MyLog.e(TAG, "ProtoException: " + e.getMessage());
                comm.close();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                MyLog.e(TAG, "IOException: " + e.getMessage());
                comm.close();
                throw e;
            }
        }

        // Data longer than the synced package size is rejected with -10 before anything is sent.
        if (data.length > clientPackSize) {
            comm.close();
            throw new ProtoException(-10);
        }

        int offset = 0;
        int dataSendLen;
        boolean isLastFrame;
        currentFrameNum = 0;
        MyLog.d(TAG, "begin send data...");
        // Frame count rounded up: 250 bytes with a frame size of 100 gives (250 + 99) / 100 = 3
        // frames.
        MyLog.d(TAG, "this package include : " + (data.length + clientFrameSize - 1) / clientFrameSize + " frame");

        while (offset < data.length) {

            currentFrameNum++;
            // A frame is last when the rest of the data fits in one frame. With 250 bytes and size
            // 100: offsets 0 and 100 send 100 bytes each, and offset 200 sends the last 50. Empty
            // data sends nothing.
            if (offset + clientFrameSize < data.length) {
                isLastFrame = false;
                dataSendLen = clientFrameSize;
            } else {
                isLastFrame = true;
                dataSendLen = data.length - offset;
                MyLog.d(TAG, "last remain bytes = " + dataSendLen);
            }
            byte[] tmpData = new byte[dataSendLen];
            System.arraycopy(data, offset, tmpData, 0, dataSendLen);

            try {
                // sendFrame returns 0 or -1, and the cast turns -1 into 0xff.
                result = (byte) sendFrame(tmpData, isLastFrame, timeout);
                if (result == (byte) 0x00) {        //send sucess
                    if (isLastFrame) {              //send pack sucess
                        MyLog.d(TAG, "send package: " + currentPackNum + " sucess");
                        break;
                    }
                } else if (result == (byte) 0xff) {  //peer outof step, sync was done
                    // resend all package and reset frame number
                    MyLog.w(TAG, "try resend whole package");
                    // A sync happened while waiting for the ACK, so the package is sent again from
                    // frame 1 under the package number the sync set.
                    currentFrameNum = 0;
                    offset = 0;
                    continue;
                }
            } catch (ProtoException e) {
                e.printStackTrace();
                MyLog.e(TAG, "ProtoException: " + e.getMessage());
                comm.close();
                throw e;
            }

            // Reached only after a frame was ACKed, or after a 0xff result that continued above
            // without reaching this line.
            offset += dataSendLen;
        }
    }

    /**
     * send a frame
     *
     * @param data        data to send
     * @param isLastFrame last frame of package
     * @param timeout     timeout ms
     * @return send result(0 success|-1 failed)
     * @throws ProtoException
     */
    private int sendFrame(byte[] data, boolean isLastFrame, int timeout) throws ProtoException {

        int result = 0;

        MyLog.d(TAG, "try to send package " + currentPackNum + " frame " + currentFrameNum);

        // Adds 10 bytes of overhead: the 8-byte header, the LRC and the end byte.
        byte[] frame = new byte[data.length + 10];
        frame[0] = MSG_STX;
        frame[1] = MSG_PROTOCOL_VER;
        frame[2] = (byte) (currentPackNum >> 8);
        frame[3] = (byte) (currentPackNum);
        frame[4] = (byte) (currentFrameNum >> 8);
        frame[5] = (byte) (currentFrameNum);
        frame[6] = (byte) (data.length >> 8);
        frame[7] = (byte) (data.length);

        System.arraycopy(data, 0, frame, 8, data.length);
        // The LRC covers the header and the data, which are all bytes except the last two.
        frame[8 + data.length] = lrc(frame, 0, frame.length - 2);

        if (isLastFrame) {
            frame[9 + data.length] = MSG_ETX_END;
        } else {
            frame[9 + data.length] = MSG_ETX_CONTINUE;
        }

        MyLog.d(TAG, "current frame data:" + Utils.byte2HexStr(frame, 0, frame.length));

        byte confirm;
        // Each NAK, IOException or non-sync ProtoException uses up one retry, so the same frame is
        // sent at most 4 times before -8.
        int retry = DEFAULT_RETRY_COUNT;
        while (true) {
            try {
                // Called before every send attempt, including resends after a NAK.
                comm.reset();

                if (retry < DEFAULT_RETRY_COUNT) {
                    MyLog.w(TAG, "re-sending data... countdown: " + (retry + 1));
                } else {
                    MyLog.d(TAG, "sending data...");
                }

                comm.send(frame);

                //receive confirm
                MyLog.d(TAG, "waiting for resp ACK/NAK...");
                // Waits for a confirm that carries this frame's number, allowing up to 4 reads.
                confirm = recvNACK(currentFrameNum, 3, timeout);

                if (confirm == FRAME_CONFIRM_ACK) {
                    MyLog.d(TAG, "has recved ACK, send package: " + currentPackNum + " frame: " + currentFrameNum + " sucess");
                    result = 0;
                    break;
                } else if (confirm == FRAME_CONFIRM_NAK) {
                    MyLog.d(TAG, "recved NAK, resend frame:" + currentFrameNum + ", continue...");
                } else {
                    // recvNACK returns something other than ACK or NAK only after a sync, so -1
                    // tells send() to restart the package.
                    result = -1;
                    break;
                }

            } catch (ProtoException e) {
                MyLog.w(TAG, "ProtoException: " + e.getLocalizedMessage());
                e.printStackTrace();
                // A failed sync (-6) ends sending at once; other protocol errors, such as -7 when
                // no confirm arrived, are retried.
                if (e.exceptionCode == -6) {
                    MyLog.e(TAG, "do sync fail, terminate send");
                    throw e;
                }
            } catch (IOException e) {
                MyLog.w(TAG, "IOException: " + e.getLocalizedMessage() + "try resend this frame...");
                e.printStackTrace();
            }

            retry--;
            if (retry < 0) {
                MyLog.e(TAG, "send frame reach max retry counts,send package: " + currentPackNum + " frame: " + currentFrameNum + " fail");
                throw new ProtoException(-8);
            }
        }
        return result;
    }
}
