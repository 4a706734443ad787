// Stand-in for the PAX comm-manager device SDK
// (com.pax.comm.manager.api.PaxBluetoothCommManager), which is not served on Maven Central: the
// Bluetooth link to the card terminal. There is no radio here; the stand-in plays a small terminal
// that answers the APDUs the app's MPosProcessor sends, from a state of its own (terminal info, one
// chip card with its PIN, the PIN the cardholder keys in, the sale in progress).
// An APDU is CLA INS P1 P2 Lc(2) data Le(2); an answer is data + status word (SW). Data are TLVs
// with 3-byte tags and BER lengths. Answered:
//   11 read terminal info  -> 9000, vendor/model/sn/status (nothing pending)/versions
//   41 start transaction   -> 9000, keeps trans type, amount and POS serial (order no)
//   43 read card           -> 9000, trace no, masked card no, input type "I" (chip)
//   46 EMV process         -> 9F52 (ask for PIN); the private field, if any, is the amount in fen
//   52 PIN entered         -> keyed PIN wrong: 6F01 with result code "55"; right: 9F53 (go online)
//                             with the online request: tag FFA217 holding card no, amount, serial
//   53 host answer         -> host result code "00": 9000, else 6F01; the result code and text in
//                             FF9010 / FF9064 (no host answer: 6F01 with "98")
//   47 end transaction     -> 9000
//   7B log off             -> 9000;  anything else -> 6D00
// Without a connection send fails with exceptionCode -1, and recv with nothing pending with -2.
package com.pax.comm.manager.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import server.StubServer;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Map;

public class PaxBluetoothCommManager {
    private static final Charset GBK = Charset.forName("GBK");
    private static final int SW_OK = 0x9000, SW_INPUT_PIN = 0x9F52, SW_ONLINE = 0x9F53,
            SW_DECLINED = 0x6F01, SW_STATE = 0x6985, SW_UNKNOWN_INS = 0x6D00;

    /** 终端上插着的卡：卡号与卡密码 */
    public static String cardNo = "6222020200112233445";
    public static String cardPin = "123456";
    /** 持卡人将在终端键盘上输入的密码 */
    public static String keyedPin = cardPin;
    public static final String SN = "D180000001";

    private static PaxBluetoothCommManager instance;

    private String address;
    private final LinkedList<byte[]> pending = new LinkedList<byte[]>();
    // the sale in progress
    private String amount = "";
    private String posSer = "";
    private int trace;
    private boolean started, cardRead, pinOk;

    private PaxBluetoothCommManager() {
    }

    public static synchronized PaxBluetoothCommManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaxBluetoothCommManager();
        }
        return instance;
    }

    public synchronized boolean connect(String bluetoothAddress) {
        if (bluetoothAddress == null || !BluetoothAdapter.checkBluetoothAddress(bluetoothAddress.toUpperCase())) {
            return false;
        }
        address = bluetoothAddress;
        pending.clear();
        started = false;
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
        if (apdu == null || apdu.length < 8) {
            throw new PaxBluetoothCommManagerException(-3, "bad apdu");
        }
        int lc = ((apdu[4] & 0xFF) << 8) | (apdu[5] & 0xFF);
        byte[] data = new byte[Math.min(lc, apdu.length - 8)];
        System.arraycopy(apdu, 6, data, 0, data.length);
        pending.add(answer(apdu[1] & 0xFF, apdu[2], data));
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

    private byte[] answer(int ins, byte p1, byte[] data) {
        Map<Integer, byte[]> in = parse(data);
        switch (ins) {
            case 0x11:
                return reply(SW_OK, tlv(0xFF804F, "PAX"), tlv(0xFF8051, "D180"), tlv(0xFF9055, SN),
                        tlv(0xFFA230, new byte[2]), tlv(0xFFA231, new byte[]{1, 0, 0}));
            case 0x41:
                started = true;
                cardRead = pinOk = false;
                amount = digits(in.get(0xFF9002)).replaceFirst("^0+(?=.)", "");
                posSer = digits(in.get(0xFF9029));
                return reply(SW_OK);
            case 0x43:
                if (!started || (p1 & 0x02) == 0) {
                    return reply(SW_STATE);
                }
                cardRead = true;
                trace++;
                String masked = cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
                return reply(SW_OK, tlv(0xFF9003, bcd(String.format("%06d", trace))), tlv(0xFF9001, masked), tlv(0xFF9008, "I"));
            case 0x46:
                if (!cardRead) {
                    return reply(SW_STATE);
                }
                if (amount.isEmpty() && in.containsKey(0xFFA27F)) {
                    amount = new String(in.get(0xFFA27F), GBK).trim();
                }
                return reply(SW_INPUT_PIN);
            case 0x52:
                if (!cardRead) {
                    return reply(SW_STATE);
                }
                pinOk = cardPin.equals(keyedPin);
                if (!pinOk) {
                    started = false;
                    return reply(SW_DECLINED, tlv(0xFF9010, "55"), tlv(0xFF9064, "密码错误"));
                }
                byte[] request = concat(tlv(0xFF9001, cardNo), tlv(0xFF9002, amount), tlv(0xFF9029, posSer),
                        tlv(0xFF9003, bcd(String.format("%06d", trace))), tlv(0xFF9055, SN));
                return reply(SW_ONLINE, tlv(0xFFA217, request));
            case 0x53: {
                if (!pinOk) {
                    return reply(SW_STATE);
                }
                started = false;
                Map<Integer, byte[]> host = parse(in.get(0xFFA217));
                String code = host.containsKey(0xFF9010) ? new String(host.get(0xFF9010), GBK) : "98";
                String desc = host.containsKey(0xFF9064) ? new String(host.get(0xFF9064), GBK) : "交易超时";
                return reply("00".equals(code) ? SW_OK : SW_DECLINED, tlv(0xFF9010, code), tlv(0xFF9064, desc),
                        tlv(0xFF900F, host.containsKey(0xFF900F) ? host.get(0xFF900F) : new byte[0]));
            }
            case 0x47:
                started = cardRead = pinOk = false;
                return reply(SW_OK);
            case 0x7B:
                return reply(SW_OK);
            default:
                return reply(SW_UNKNOWN_INS);
        }
    }

    private static byte[] reply(int sw, byte[]... items) {
        byte[] body = concat(items);
        byte[] out = new byte[body.length + 2];
        System.arraycopy(body, 0, out, 0, body.length);
        out[body.length] = (byte) (sw >> 8);
        out[body.length + 1] = (byte) sw;
        return out;
    }

    private static byte[] tlv(int tag, String text) {
        return tlv(tag, text.getBytes(GBK));
    }

    /** TLVs as the stand-in host codes them: 3-byte tags, BER lengths */
    private static byte[] tlv(int tag, byte[] value) {
        return StubServer.tlv(tag, value);
    }

    /** a malformed tail is dropped */
    private static Map<Integer, byte[]> parse(byte[] data) {
        return StubServer.tlvs(data, 0);
    }

    private static byte[] concat(byte[]... parts) {
        return StubServer.cat(parts);
    }

    /** BCD digits: {0x00, 0x01, 0x23} -> "000123" */
    private static String digits(byte[] bcd) {
        if (bcd == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bcd) {
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }

    private static byte[] bcd(String digits) {
        byte[] out = new byte[(digits.length() + 1) / 2];
        String s = digits.length() % 2 == 0 ? digits : "0" + digits;
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return out;
    }
}
