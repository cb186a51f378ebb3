/*
 * Checks the rules the jobs depend on by writing game fields directly through Emulator and reading
 * back what the game's own classes make of them. The tests share the running MIDlet but keep no
 * method order, so each one reaches its own state through toMenu, newGame or playing. Some tests
 * call game methods directly, such as consumeEnergy and recordScore, or build objects with make or
 * constructors. Others, such as the save round trip, go through the keys.
 */
package abcd;

import static abcd.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

/** The rules the jobs rest on, each through the game's own classes on a running MIDlet. */
public class GameRulesTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        start();
    }

    /**
     * Returns once the plane has flown in to y 260, where pickups and collisions are placed.
     */
    private static Object playing() throws Exception
    {
        Object game = newGame();
        await("the plane flies in", () -> num(game, "world.player.y") == 260);
        return game;
    }

    @Test
    public void saveRowIsReadBackByContinueSlotBySlot() throws Exception
    {
        Object game = playing();
        // The in-game menu is opened first, so the values written below stay put until the save.
        // Paths such as shootTimers.0 reach array elements, and values are narrowed to byte or
        // short where the field needs it.
        key(LEFT_SOFT);
        Object world = get(game, "world");
        Class<?> config = type("unnamed.GameConfig");
        String[] player = { "energy", "lives", "state", "comboIndex", "swingOffset", "shootTimers.0",
                "shootTimers.1", "timers.1", "timers.2", "timers.3" };
        int[] playerValues = { 3, 2, 1, 1, -26, 220, 160, 1, 2, 3 };
        String[] scene = { "nextSpawnSecond", "elapsedSeconds", "scoreValue", "pickupCount" };
        int[] sceneValues = { 123, 321, 4567, 4 };
        for (int i = 0; i < player.length; ++i)
        {
            set(world, "player." + player[i], playerValues[i]);
        }
        for (int i = 0; i < scene.length; ++i)
        {
            set(world, scene[i], sceneValues[i]);
        }
        set(config, "level", 2);
        set(config, "killCount", 7);
        set(config, "selectedRow", 5);
        // DOWN moves to save, the first left soft key asks, and the second saves.
        keys(DOWN, LEFT_SOFT, LEFT_SOFT);

        set(config, "stage", 3);
        pick(6);
        key(LEFT_SOFT);
        Object restored = get(awaitPlay(), "world");
        for (int i = 0; i < player.length; ++i)
        {
            assertEquals(player[i], playerValues[i], num(restored, "player." + player[i]));
        }
        assertEquals(123, num(restored, "nextSpawnSecond"));
        // A tolerance of 2 seconds covers the clock running between the save and the read.
        assertEquals(321, num(restored, "elapsedSeconds"), 2);
        assertEquals(4567, num(restored, "scoreValue"));
        assertEquals(4, num(restored, "pickupCount"));
        assertEquals("stage", 1, num(config, "stage"));
        assertEquals("level", 2, num(config, "level"));
        assertEquals(7, num(config, "killCount"));
        assertEquals(5, num(config, "selectedRow"));
    }

    @Test
    public void scoreStoreKeepsRecordsAndRanksScores() throws Exception
    {
        toMenu();
        Object store = scoreStore();
        // Record 2 holds the top scores. Record 1 is a 20-slot save row, checked by a round trip
        // with 42 in its last slot.
        int[] top = (int[]) call(store, "load", 2);
        for (int i = 0; i < top.length; ++i)
        {
            assertTrue("default scores lie in 1000..22100", top[i] >= 1000 && top[i] <= 22100);
            assertTrue("in descending order", i == 0 || top[i] <= top[i - 1]);
        }

        int[] row = new int[20];
        row[19] = 42;
        call(store, "save", 1, row);
        assertArrayEquals(row, (int[]) call(store, "load", 1));

        // One point above the best score must rank first, set newRecordRank to 0 and be written
        // back to the store. A score below the fifth entry returns the list unchanged and sets
        // newRecordRank to -1.
        int[] ranked = (int[]) call(store, "recordScore", 2, top[0] + 1);
        assertEquals("a new best is first", 0, num(config("newRecordRank"), ""));
        assertEquals(top[0] + 1, ranked[0]);
        assertArrayEquals("and kept", ranked, (int[]) call(store, "load", 2));

        int low = ranked[4] - 1;
        assertArrayEquals("a score below the top five changes nothing", ranked,
                (int[]) call(store, "recordScore", 2, low));
        assertEquals(-1, num(config("newRecordRank"), ""));
    }

    @Test
    public void wavesComeOnTheirScheduleFromThePlan() throws Exception
    {
        Object world = get(playing(), "world");
        await("the first wave enemy", () -> num(world, "scriptIndex") >= 1);
        // Once the first wave enemy is out, the next wave's second, less 2, must lie between 12
        // and 17.
        int delay = num(world, "nextSpawnSecond") - 2;
        assertTrue("the next wave is 12 to 17 seconds later", delay >= 12 && delay <= 17);

        // A plan entry packs the kind in its thousands, a skillTable row in entry / 10 % 100, and
        // a lane in its last digit. For example, entry 6143 gives kind 6, row 14 and lane 3, so x
        // is 12 + 3 × 24 = 84. The spawned enemy is found by the cooldown that row gives it.
        int entry = ((int[][]) get(world, "wavePlan"))[num(world, "comboStep")][0];
        short[] row = ((short[][]) get(world, "skillTable"))[entry / 10 % 100];
        Object enemy = get(world, "enemyList.head");
        while (num(enemy, "cooldown") != row[1])
        {
            enemy = get(enemy, "next");
        }
        assertEquals("type", entry / 1000, num(enemy, "kind"));
        assertEquals("pattern", row[4], num(enemy, "pattern"));
        // Only enemies in mode 0 or 1 are checked against their lane's x.
        if (num(enemy, "mode") <= 1)
        {
            assertEquals("lane", 12 + entry % 10 * 24, num(enemy, "posX"));
        }
    }

    @Test
    public void hitsCostEnergyOnlyInPlayAndNotWhileInvincible() throws Exception
    {
        Object game = playing();
        Object player = get(game, "world.player");
        await("no invincibility", () -> num(player, "invincibleTimer") == 0);
        set(player, "energy", 5);
        // From 5 energy, a hit of 2 leaves 3, returns false because the plane lives, and starts
        // the invincibility timer. The same hit again costs nothing while that timer runs.
        assertFalse((Boolean) call(player, "consumeEnergy", 2));
        assertEquals(3, num(player, "energy"));
        assertEquals("a hit starts invincibility", 1, num(player, "invincibleTimer"));
        call(player, "consumeEnergy", 2);
        assertEquals("no cost while invincible", 3, num(player, "energy"));

        await("no invincibility", () -> num(player, "invincibleTimer") == 0);
        // With the in-game menu open, hits cost nothing. After it closes, 3 from 3 energy returns
        // true.
        key(LEFT_SOFT);
        assertFalse((Boolean) call(player, "consumeEnergy", 3));
        assertEquals("no cost outside play", 3, num(player, "energy"));
        key(RIGHT_SOFT);
        assertTrue("the last energy kills", (Boolean) call(player, "consumeEnergy", 3));
    }

    /** Drops a power-up showing frame on the plane, in the band where pickups wander, and waits till it is taken. */
    private static void collect(Object world, int frame) throws Exception
    {
        // The pickup is made as an Enemy from bulletImages 1 and 7, placed 7 pixels left of the
        // plane and 40 above it. Its frame selects the power-up, and an empty items list shows it
        // was taken.
        Object[] images = (Object[]) get(world, "bulletImages");
        Object pickup = make("unnamed.Enemy", world, num(world, "player.x") - 7, num(world, "player.y") - 40,
                images[1], images[7]);
        set(pickup, "frame", frame);
        call(get(world, "items"), "add", pickup);
        await("the pickup", () -> get(world, "items.head") == null);
    }

    @Test
    public void powerUpsRaiseWeaponLevelsAndPointsGiveLives() throws Exception
    {
        Object world = get(playing(), "world");
        int step = num(type("unnamed.BattleScreen"), "moveStep");
        int lives = num(world, "player.lives");
        set(world, "player.y", 215);
        collect(world, 0);
        collect(world, 3);
        // Frame 0 raises speed level timers[1] and adds 2 to moveStep. Frame 3 raises fire level
        // timers[3] and sets shootTimers[1] to 220. Each pickup taken adds to pickupCount.
        assertEquals("speed level", 1, num(world, "player.timers.1"));
        assertEquals("speed", step + 2, num(type("unnamed.BattleScreen"), "moveStep"));
        assertEquals("fire level", 1, num(world, "player.timers.3"));
        assertEquals("fire rate", 220, num(world, "player.shootTimers.1"));
        assertEquals(2, num(world, "pickupCount"));

        set(world, "player.timers.3", 3);
        set(world, "scoreValue", 198000);
        // At the full fire level 3, a fire pickup pays 3000 points instead. From 198000 that
        // passes 200000, which gives a life and moves nextLevelScore to 400000.
        collect(world, 3);
        assertEquals("a full level pays 3000 instead", 3, num(world, "player.timers.3"));
        assertTrue(num(world, "scoreValue") >= 201000);
        assertEquals("200000 points give a life", lives + 1, num(world, "player.lives"));
        assertEquals(400000, num(world, "nextLevelScore"));
    }

    @Test
    public void animationsLoadEveryBoxAndCopiesKeepTheirPageImages() throws Exception
    {
        // the test sprite lies with the test classes, which the MIDlet's class loader does not search
        ((MIDletClassLoader) loader).addURL(GameRulesTest.class.getResource("/"));
        // The first animation reads the test sprite and its page image. The copy is made with the
        // copy constructor and shifted by (10, 20); painted onto a new image, which starts white,
        // it must show the page image's colour at (75, 25) while (75, 5) stays white.
        Class<?> animation = type("unnamed.Animation");
        Object pages = animation.getConstructor(String.class, String.class).newInstance("/test/pages.sprite",
                "/pro/d_.png");
        assertEquals("a frame with two boxes loads", 1, num(pages, "loaded"));
        Object copy = animation.getConstructor(animation).newInstance(pages);
        call(copy, "shift", 10, 20);
        Image image = Image.createImage(240, 320);
        call(copy, "paint", image.getGraphics());
        assertEquals("the copy paints its page image where it was shifted", 0x00ff80, pixel(image, 75, 25));
        assertEquals(0xffffff, pixel(image, 75, 5));
    }

    @Test
    public void minionsTurnAwayFromTheLimitTheyReach() throws Exception
    {
        Object world = get(playing(), "world");
        Object image = ((Object[]) get(world, "bulletImages"))[1];
        java.lang.reflect.Constructor<?> make = type("unnamed.Minion").getDeclaredConstructor(type("unnamed.GameScene"),
                int.class, Image.class, Image.class);
        make.setAccessible(true);
        // Forty new minions each start at x 41 and y 120 in state 1 with direction 5. Over two
        // updates each must turn exactly once, so the first turn must head away from the left
        // limit and not straight back into it.
        for (int i = 0; i < 40; ++i)
        {
            Object minion = make.newInstance(world, 1, image, image);
            set(minion, "state", 1);
            set(minion, "direction", 5);
            set(minion, "x", 41);
            set(minion, "y", 120);
            call(minion, "update");
            call(minion, "update");
            assertEquals("north-west at the left limit turns once, away from it", 1, num(minion, "turns"));
        }
    }
}
