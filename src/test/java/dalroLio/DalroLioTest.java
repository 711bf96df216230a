/*
 * Tests the balance applet in a jCardSim simulator using class 0xC0 APDUs. Instruction 0xB0 adds a
 * two-byte big-endian amount, 0xB2 subtracts one, and 0xB4 returns the balance in two bytes.
 * Status words are checked for success and for each kind of refusal.
 */
package dalroLio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.licel.jcardsim.smartcardio.CardSimulator;
import com.licel.jcardsim.utils.AIDUtil;
import javacard.framework.AID;
import javax.smartcardio.CommandAPDU;
import org.junit.Before;
import org.junit.Test;

public class DalroLioTest {
    private static final AID AID = AIDUtil.create("F044414C524F4C494F");
    /**
     * JUnit builds a new instance for each test, so each test gets its own card starting at zero.
     */
    private final CardSimulator card = new CardSimulator();

    @Before
    public void install() {
        card.installApplet(AID, DalroLio.class);
        card.selectApplet(AID);
    }

    /**
     * P1 and P2 are zero and only the status word is returned.
     */
    private int send(int cla, int ins, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return card.transmitCommand(new CommandAPDU(cla, ins, 0, 0, bytes)).getSW();
    }

    private void assertBalance(int balance) {
        // For a balance of 300 the expected reply is 01 2C 90 00.
        assertArrayEquals(new byte[] {(byte) (balance >> 8), (byte) balance, (byte) 0x90, 0},
            card.transmitCommand(new CommandAPDU(0xC0, 0xB4, 0, 0, 2)).getBytes());
    }

    @Test
    public void selectAnswers9000() {
        assertArrayEquals(new byte[] {(byte) 0x90, 0}, card.selectAppletWithResult(AID));
    }

    @Test
    public void balanceStartsAtZero() {
        assertBalance(0);
    }

    @Test
    public void addRaisesBalance() {
        assertEquals(0x9000, send(0xC0, 0xB0, 0x01, 0x2C));
        assertBalance(300);
    }

    @Test
    public void subtractLowersBalance() {
        send(0xC0, 0xB0, 0, 100);
        assertEquals(0x9000, send(0xC0, 0xB2, 0, 30));
        assertBalance(70);
    }

    @Test
    public void refusesWrongClassInstructionAndLength() {
        assertEquals(0x6E00, send(0x80, 0xB4));
        assertEquals(0x6D00, send(0xC0, 0xB6));
        // One data byte instead of two gives 6700.
        assertEquals(0x6700, send(0xC0, 0xB0, 1));
        assertEquals(0x6700, send(0xC0, 0xB2, 1));
    }

    @Test
    public void refusedAmountsLeaveBalance() {
        // Refused amounts include 0x8000 added and 1 taken from a zero balance.
        assertEquals(0x6A80, send(0xC0, 0xB0, 0x80, 0));
        assertEquals(0x6A80, send(0xC0, 0xB2, 0xFF, 0xFF));
        assertEquals(0x6A80, send(0xC0, 0xB2, 0, 1));
        assertBalance(0);
        send(0xC0, 0xB0, 0x7F, 0xFF);
        // The balance stops at 0x7FFF, and adding 1 more is refused.
        assertEquals(0x6A80, send(0xC0, 0xB0, 0, 1));
        assertBalance(0x7FFF);
    }
}
