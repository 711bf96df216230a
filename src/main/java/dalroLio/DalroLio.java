/*
 * Keeps one short balance in this applet's instance field, which Java Card stores persistently
 * between sessions. process lets the SELECT command through and rejects any other class byte. It
 * then dispatches on the instruction byte: add and subtract each read a signed two-byte big-endian
 * amount from the command data, and the balance command returns the value.
 */
package dalroLio;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

public class DalroLio extends Applet {
    public static final byte DALROLIO_CLA = (byte)0xC0;
    public static final byte DALROLIO_ADD = (byte)0xB0;
    public static final byte DALROLIO_SUB = (byte)0xB2;
    public static final byte DALROLIO_BAL = (byte)0xB4;

    private short balance = 0; // 초기 잔액 설정

    public static void install(byte[] bArray, short bOffset, byte bLength) {
        new DalroLio().register();
    }

    public boolean select() {
        return true;
    }

    public void process(APDU apdu) {
        byte[] buffer = apdu.getBuffer();
        
        // 명령어 식별
        if ((buffer[ISO7816.OFFSET_CLA] == ISO7816.CLA_ISO7816) &&
            (buffer[ISO7816.OFFSET_INS] == ISO7816.INS_SELECT)) {
            // The SELECT that chose this applet ends here with the default success status and no
            // response data.
            return;
        }

        if (buffer[ISO7816.OFFSET_CLA] != DALROLIO_CLA) {
            ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
        }
        
        int datalen = 0; 
        switch (buffer[ISO7816.OFFSET_INS]) {
            case DALROLIO_ADD:
                datalen = apdu.setIncomingAndReceive(); // 입력 데이터 길이 설정
                // Fewer than two data bytes cannot hold an amount, and any bytes after the first
                // two are ignored.
                if (datalen < 2) {
                    ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
                }
                short addAmount = Util.getShort(buffer, ISO7816.OFFSET_CDATA); // 5번부터 시작
                // 0x7FFF minus balance is the headroom left before a short overflows; with a
                // balance of 32000, at most 767 can be added.
                if (addAmount < 0 || addAmount > (short) (0x7FFF - balance)) {
                    ISOException.throwIt(ISO7816.SW_WRONG_DATA);
                }
                balance += addAmount; // 잔액 추가
                break;
            case DALROLIO_SUB:
                datalen = apdu.setIncomingAndReceive(); // 입력 데이터 길이 설정
                if (datalen < 2) {
                    ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
                }
                short subAmount = Util.getShort(buffer, ISO7816.OFFSET_CDATA); // 5번부터 시작
                if (subAmount < 0) {
                    ISOException.throwIt(ISO7816.SW_WRONG_DATA);
                }
                // With a balance of 100, subtracting 150 is refused and leaves the balance
                // unchanged.
                if (subAmount <= balance) { // 잔액 충분 여부 확인
                    balance -= subAmount; // 잔액 차감
                } else {
                    ISOException.throwIt(ISO7816.SW_WRONG_DATA); // 잔액 부족 예외
                }
                break;
            case DALROLIO_BAL:
                // The APDU buffer is reused as the response, with the balance written big-endian
                // at offset 5.
                Util.setShort(buffer, ISO7816.OFFSET_CDATA, balance); // 잔액을 CDATA 위치에 설정
                apdu.setOutgoingAndSend(ISO7816.OFFSET_CDATA, (short) 2); // CDATA 위치에서 2바이트 전송
                break;
            default:
                ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }
}
