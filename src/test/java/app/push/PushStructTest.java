/*
 * Round-trips push protocol structs through StructWriter and StructReader. The first test builds
 * an UnregisterRequest that nests UnregisterInfo with AccessInfo and DeviceInfo, writes it, reads
 * a fresh instance from the bytes, compares the two, and checks the text from display. The second
 * writes a request without its required field and expects a DecodeException naming that tag.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import codec.StructReader;
import codec.StructWriter;

/** J44: a push struct written with the codec reads back equal, displays, and fails on a missing required tag. */
public class PushStructTest {

    @Test
    public void unregisterRequestRoundTripsAndDisplays() {
        AccessInfo access = new AccessInfo();
        access.accessId = 2100123456L;
        access.tag = "course";
        access.flag = 3;
        DeviceInfo device = new DeviceInfo();
        device.imei = "860000000000001";
        device.model = "Pixel";
        device.isRooted = 1L;
        device.timezone = "Asia/Shanghai";
        UnregisterInfo info = new UnregisterInfo();
        info.accessInfo = access;
        info.deviceInfo = device;
        UnregisterRequest request = new UnregisterRequest();
        request.unregInfo = info;
        request.deviceType = 1;

        StructWriter writer = new StructWriter();
        // The request writes itself, nested structs included, into one byte array; a new instance
        // is then filled only from those bytes.
        request.writeTo(writer);
        UnregisterRequest decoded = new UnregisterRequest();
        decoded.readFrom(new StructReader(writer.toByteArray()));

        // Passes only if UnregisterRequest.equals judges the decoded copy equal to the original.
        assertEquals(request, decoded);
        // The decoded nested struct must be a new object, not the one written.
        assertNotSame(info, decoded.unregInfo);
        assertEquals("Asia/Shanghai", decoded.unregInfo.deviceInfo.timezone);

        StringBuilder text = new StringBuilder();
        decoded.display(text, 0);
        // display writes one "name: value" entry per field. The assertion message is the whole
        // text, so a failure shows what was printed.
        assertTrue(text.toString(), text.toString().contains("deviceType: 1"));
        // The long accessId must print as plain digits.
        assertTrue(text.toString(), text.toString().contains("accessId: 2100123456"));
    }

    @Test
    public void missingRequiredTagFails() {
        // unregInfo (tag 0, required) is null, so only deviceType (tag 1) reaches the bytes.
        UnregisterRequest request = new UnregisterRequest();
        // Only tag 1 is set, so the bytes carry no tag 0.
        request.deviceType = 2;
        StructWriter writer = new StructWriter();
        request.writeTo(writer);
        try {
            // Reading must throw before returning; reaching the next line fails the test.
            new UnregisterRequest().readFrom(new StructReader(writer.toByteArray()));
            fail("a request without its required tag 0 was read");
        } catch (StructReader.DecodeException e) {
            // The error message has to name the missing tag.
            assertTrue(e.getMessage(), e.getMessage().contains("tag 0"));
        }
    }
}
