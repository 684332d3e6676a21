/*
 * Runs a small Script subclass against an Extension built on a mudclient, then reads what the
 * Extension recorded: its actions list, botting flag, inventory and the player's current sprite.
 * The tests call subInit and subRun the way a host loop would, and check the returned wait times
 * and the running state.
 */
package org.lorrelia.client.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.lorrelia.client.mudclient;

public class ScriptTest {
    /** A script whose init succeeds once allowed, and that walks one tile east a run. */
    public static class WalkEast extends Script {
        /**
         * False until a test sets it, so init fails at first.
         */
        boolean ready;

        public WalkEast(Extension e) {
            super(e);
        }

        @Override
        protected boolean init() {
            return ready;
        }

        @Override
        public long run() {
            walkTo(getX() + 1, getY());
            // The returned 600 is what subRun is expected to pass back once init has succeeded.
            return 600;
        }
    }

    private final Extension extension = new Extension(new mudclient());
    private final WalkEast script = new WalkEast(extension);

    @Test
    public void hostLoopStartsTheScriptAndRunsItOnceInitSucceeds() {
        // With init failing, the test expects subRun to return 100 while the script already counts
        // as running and botting, and no action recorded.
        script.subInit();
        assertEquals(100, script.subRun());
        assertTrue(extension.isBotting());
        assertTrue(script.isRunning());
        assertEquals(Arrays.asList(), extension.actions);

        script.ready = true;
        script.subInit();
        assertEquals(600, script.subRun());
        // Walking one tile east from the start gives "walkTo 1 0", so the player is expected at 0,
        // 0.
        assertEquals(Arrays.asList("walkTo 1 0"), extension.actions);

        script.stopScript();
        assertFalse(extension.isBotting());
        assertFalse(script.isRunning());
    }

    @Test
    public void sleepingBagIsUsedWhenHeldElseTheScriptStops() {
        script.startScript();
        // Two items are added; the expected action names index 1, the second of them.
        extension.inventory.addAll(Arrays.asList(10, 1263));
        script.useSleepingBag();
        assertEquals(Arrays.asList("useItem 1"), extension.actions);
        assertTrue(script.isRunning());

        extension.inventory.clear();
        script.useSleepingBag();
        // With an empty inventory no new action is recorded, and the script stops instead.
        assertEquals(1, extension.actions.size());
        assertFalse(script.isRunning());
    }

    @Test
    public void inCombatForCombatSprites8And9() {
        extension.ourPlayer.currentSprite = 8;
        assertTrue(script.inCombat());
        extension.ourPlayer.currentSprite = 9;
        assertTrue(script.inCombat());
        extension.ourPlayer.currentSprite = 7;
        assertFalse(script.inCombat());
    }
}
