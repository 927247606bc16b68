import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * The rules game 2's race rests on: a buoy gate grades a boat's pass by the segment it crosses,
 * and the replay buffer plays back what it recorded.
 */
public class Game2RulesTest {
    /** Gate in cell (1, 0) across the z axis: ok, perfect and ok segments side by side. */
    private static Tor gate() {
        Tor tor = new Tor(0, true);
        tor.setShape(1, -700, 0, -200, 0);
        tor.setShape(3, -200, 0, 200, 0);
        tor.setShape(1, 200, 0, 700, 0);
        tor.cellX = 1;
        tor.finish();
        return tor;
    }

    @Test
    public void aGateGradesThePassByTheSegmentCrossed() {
        Tor tor = gate();
        // the world x of the cell centre is 4096
        assertEquals(-1, tor.evaluate(4096, -100, 4096, -300));
        assertEquals(3, tor.evaluate(4096, 100, 4096, -100));
        assertEquals(1, tor.evaluate(4096 + 500, 100, 4096 + 500, -100));
        assertEquals("beside the buoys is a miss", 0, tor.evaluate(4096 + 1500, 100, 4096 + 1500, -100));
        assertEquals("far from the gate is no pass", -1, tor.evaluate(4096 + 20000, 100, 4096 + 20000, -100));
        assertTrue(tor.isPassed());
        assertEquals(4096, tor.getFigure().x);
    }

    /** On a frame under 8 ms the replay's free camera still closes in and the boats still rock. */
    @Test
    public void aShortFrameStillMovesTheCameraAndTheBoats() {
        Component boat = new Component();
        boat.setTranslation(6000, 0, 0);
        boat.refresh(false);
        Component camera = new Component();
        assertFalse("not there yet", new CameraRig(boat, camera).stepTowardTarget(4));
        assertEquals("the whole gap in one step", 6000, camera.getTx());
        GameConstants.random = new Random(1);
        new StageState().updateBobbing(3);
    }

    /** The race sets each boat's pose from its physics body, then adds no turn: the pose stays. */
    @Test
    public void aBoatKeepsThePoseItsPhysicsSets() {
        Component boat = new Component();
        boat.setRotation(0, 0, 0);
        boat.getTransform().setRaw(2896, 0, 2896, 0, 0, -4096, 0, 0, 2896, 0, -2896, 0);
        boat.addRotation(0, 0, 0);
        assertEquals("turned 45 degrees", 2896, boat.getTransform().getR02(), 8);
    }

    @Test
    public void theReplayPlaysBackTheRecordedPoses() {
        ReplayRecorder replay = new ReplayRecorder(250L, 1000L);
        float[] pose = new float[12];
        float[] out = new float[12];
        assertEquals("nothing recorded", -10000.0F, replay.sample(out, 0L)[10], 0.0F);
        replay.start(pose);
        pose[9] = 100.0F;
        replay.record(pose, 100L, 0.0F, 1.0F, 5, 7, 1);
        pose[9] = 300.0F;
        replay.record(pose, 250L, 0.0F, 1.0F, 6, 8, 1);
        pose[9] = 500.0F;
        replay.record(pose, 500L, 0.0F, 0.0F, 9, 9, 2);
        assertEquals("the 100 ms pose comes too soon after the start and is skipped", 150.0F, replay.sample(out, 125L)[9], 0.01F);
        assertEquals(340.0F, replay.sample(out, 300L)[9], 0.01F);
        assertEquals(6, replay.getSpeed());
        assertEquals(8, replay.getRpm());
        assertEquals("after the last sample the last pose stays", 500.0F, replay.sample(out, 900L)[9], 0.01F);
        assertEquals(0.0F, replay.getThrottle(), 0.0F);
    }
}
