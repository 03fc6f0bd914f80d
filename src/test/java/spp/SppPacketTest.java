package spp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xiaomi.wearable.core.CoreExtKt;
import com.xiaomi.wearable.core.client.Logger;
import com.xiaomi.wearable.spp.ParseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** The wear SPP packet framing, read back from a byte stream as the link delivers it. */
@RunWith(RobolectricTestRunner.class)
public class SppPacketTest {

    private static byte[] packet(int channel, int opCode, byte[] payload) {
        SppPacket packet = new SppPacket();
        packet.header = new SppPacket.SppHeader();
        packet.header.channelType = channel;
        packet.header.needResponseFlag = 1;
        packet.header.flag = 1;
        packet.opCode = opCode;
        packet.opCodeSn = 9;
        packet.dataType = 2;
        packet.payload = payload;
        return packet.toBytes();
    }

    @Test
    public void framesAreReadBackFromAStreamWithJunkSplitsAndBadEnds() {
        CoreExtKt.setLogger(new Logger() {
            public void d(String tag, String s) { }
            public void i(String tag, String s) { }
            public void w(String tag, String s) { }
            public void e(String tag, String s) { }
            public void e(String tag, String s, Throwable t) { }
        });
        byte[] first = packet(3, 200, "hello".getBytes());
        byte[] second = packet(15, 1, new byte[0]);
        byte[] badEnd = packet(1, 1, new byte[]{1});
        badEnd[badEnd.length - 1] = 0;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0x11);
        stream.write(0x22);
        stream.writeBytes(badEnd);
        stream.writeBytes(first);
        stream.writeBytes(second);
        byte[] all = stream.toByteArray();

        // the link delivers the stream with the last frame cut in two
        SppPacket reader = new SppPacket(Arrays.copyOf(all, all.length - 4));
        assertEquals(ParseResult.RETRY, reader.parseData()); // junk before the preamble
        assertEquals(ParseResult.RETRY, reader.parseData()); // a frame without its end byte
        ParseResult result;
        while ((result = reader.parseData()) == ParseResult.RETRY) { }
        assertEquals(ParseResult.SUCCESS, result);
        assertEquals(3, reader.header.channelType);
        assertEquals(1, reader.header.needResponseFlag);
        assertEquals(1, reader.header.flag);
        assertEquals(200, reader.opCode);
        assertEquals(9, reader.opCodeSn);
        assertEquals(2, reader.dataType);
        assertArrayEquals("hello".getBytes(), reader.payload);

        assertEquals(ParseResult.INCOMPLETE, reader.parseData());
        reader.mergeData(Arrays.copyOfRange(all, all.length - 4, all.length));
        assertEquals(ParseResult.SUCCESS, reader.parseData());
        assertEquals(15, reader.header.channelType);
        assertEquals(0, reader.payload.length);
        assertNull(reader.packetData);
    }
}
