package abcd;

import static abcd.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12 ends the MIDlet, so it runs on a MIDlet of its own. */
public class GameExitTest
{
    @Test
    public void job12_exitAsksFirstThenEndsTheMidlet() throws Exception
    {
        // Ending the MIDlet leaves no canvas behind, so this runs apart from the shared jobs.
        start();
        pick(3);
        Object menu = current();
        assertEquals("exit asks first", 7, num(menu, "state"));
        // The right soft key answers no, and state 1 is back at the entry list.
        key(RIGHT_SOFT);
        assertEquals("no stays", 1, num(menu, "state"));

        Object midlet = MIDletBridge.getCurrentMIDlet();
        keys(FIRE, LEFT_SOFT);
        // Once the old MIDlet has ended, the bridge no longer returns it as the current one.
        await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
