/*
 * Walks a PathTracker along two waypoints, checking that a near pass marks the point and moves on,
 * that the last pass leaves no current segment, and that reset clears both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 0's waypoint chain: each point (a Marker3D) counts as reached once the ship is within 2000 of it. */
public class WaypointTest {

    @Test
    public void passingNearAWaypointMarksItAndMovesOnToTheNext() {
        // Coordinates come in x, y, z triples, giving points at z 30000 and z 60000.
        PathTracker path = new PathTracker(new int[] { 0, 0, 30000, 0, 0, 60000 });
        path.reset();
        AnchorPoint first = path.getCurrentSegment();
        path.advance(0, 0, 27000);
        assertEquals(0, path.getCurrentIndex());
        assertFalse(first.active2);
        // This position is about 1507 from the first point, inside the 2000 range; z 27000 was
        // 3000 away.
        path.advance(100, -100, 28500);
        assertTrue(first.active2);
        assertEquals(1, path.getCurrentIndex());
        assertEquals(60000, path.getCurrentSegment().posZ);
        path.advance(0, 0, 60000);
        assertNull(path.getCurrentSegment());
        path.reset();
        assertFalse(first.active2);
        assertEquals(0, path.getCurrentIndex());
    }
}
