/*
 * Checks how Mode parses a medium name, and which project type and image flag give an ISO image.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ModeTest {
    @Test
    void theMediumNameGivesTheMediumAndItsSize() {
        // The word before the space is the medium, and the number after it picks the size: 74
        // gives 650 MB and 90 gives 800.
        Mode.setMedium("CD-R/RW 74");
        assertEquals("CD-R/RW", Mode.medium);
        assertEquals(650, Mode.mediumSize);
        Mode.setMedium("CD-R 90");
        assertEquals("CD-R", Mode.medium);
        assertEquals(800, Mode.mediumSize);
        assertFalse(Mode.isMediumDVD());
        Mode.setMedium("DVD-R");
        assertEquals(4482, Mode.mediumSize);
        assertTrue(Mode.isMediumDVD());
        assertFalse(Mode.isMediumDVDRW());
        Mode.setMedium("DVD+RW");
        assertTrue(Mode.isMediumDVDRW());
    }

    @Test
    void onlyADataProjectWithAnImageMakesAnISOImage() {
        Mode.type = 1;
        Mode.makeImage = false;
        assertFalse(Mode.makeISOImage());
        Mode.makeImage = true;
        assertTrue(Mode.makeISOImage());
        Mode.type = 2;
        assertFalse(Mode.makeISOImage());
        assertTrue(Mode.copyCD());
        // Puts the data type back, since later tests read the same static field.
        Mode.type = 1;
    }
}
