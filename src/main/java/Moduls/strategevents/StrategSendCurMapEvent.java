/*
 * Moves the player to another map. loadFromStream reads a map index, a map id, start coordinates
 * and a length-prefixed block of extra bytes. applyForStrateg stores the map and position on
 * Strategist.instance, then feeds the block to QuestStrateg, loading ways before done quests
 * because both read from the same stream in sequence.
 */
package Moduls.strategevents;

import Moduls.Strategist;
import Moduls.quests.QuestStrateg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class StrategSendCurMapEvent extends StrategSendEvent {
    public int mapInd;
    public String mapId;
    public int strX;
    public int strY;
    public byte[] adding;

    protected StrategSendCurMapEvent(byte elementId) {
        super(elementId);
    }

    public void loadFromStream(DataInputStream dis) throws Exception {
        // The index is sent as a short and widened to int.
        mapInd = dis.readShort();
        mapId = dis.readUTF();
        strX = dis.readInt();
        strY = dis.readInt();
        adding = readBytes(dis, dis.readInt());
    }

    /**
     * Reads exactly length bytes in chunks of at most 4096, so a large claimed length does not
     * allocate that much before the data arrives. A negative length raises IOException and an
     * early end of stream raises EOFException. Example: length 10000 reads 4096, 4096 and then
     * 1808 when each read fills its request.
     */
    private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
        if (length < 0) {
            throw new IOException("negative length " + length);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] buf = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(remaining, buf.length));
            if (n < 0) {
                throw new EOFException();
            }
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    public void applyForStrateg() throws Exception {
        Strategist.instance.curMapInd = mapInd;
        Strategist.instance.curMapId = mapId;
        // Coordinates are narrowed to short, so values outside the short range wrap.
        Strategist.instance.cx = (short) strX;
        Strategist.instance.cy = (short) strY;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(adding);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        QuestStrateg.instance.loadJustWays(dataInputStream);
        QuestStrateg.instance.loadFromStreamJustDone(dataInputStream, true);
        dataInputStream.close();
        byteArrayInputStream.close();
        Strategist.instance.onChanged(true);
    }

    /**
     * Returns 2 instead of the default of 1 from StrategSendEvent.
     */
    public int applyPriority() {
        return 2;
    }
}
