package ten.ecnaillagip.xidexm.guanggaolm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ten.ecnaillagip.xidexm.guanggaolm.utils.RandStr;

//The reports' signatures: md5 of the UTF-8 bytes as 32 lower-case hex digits, salted with random letters and digits.
public class RandStrTest {
    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RandStr.md5Decode32("abc"));
        // Empty input still gives a full 32-digit hash.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", RandStr.md5Decode32(""));
        // Non-ASCII input pins the encoding to UTF-8.
        assertEquals("bacd6f4771952c9c5d254de71c485b05", RandStr.md5Decode32("广告"));
    }

    @Test
    public void randomStringHasTheLengthInLettersAndDigits() {
        String random = RandStr.getRandomString(32);
        assertTrue(random.matches("[A-Za-z0-9]{32}"));
        // Two equal 32-character draws are practically impossible.
        assertTrue(!random.equals(RandStr.getRandomString(32)));
    }
}
