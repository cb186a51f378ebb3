/*
 * Drives one running MIDlet through the jobs as a player would: keys and taps go to the canvas
 * through Emulator, and each assertion reads scene, world or GameConfig fields by reflection. All
 * tests share the one MIDlet, so GameConfig, the score store and the current scene carry over from
 * test to test. NAME_ASCENDING makes job01 run first, while the opening music prompt is still on
 * screen. Every later job first reaches the main menu through toMenu, pick or newGame. Some
 * GameConfig values a job changes, such as musicOn and level, are set back before it ends.
 */
package abcd;

import static abcd.Emulator.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** One test a job of shared/jobs.md, in its order, on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest
{
    /**
     * start returns at once once a canvas exists, so a MIDlet started by another test class in the
     * same JVM is reused.
     */
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        start();
    }

    @Test
    public void job01_startAsksAboutMusicThenShowsTheMenu() throws Exception
    {
        // GameScene2 draws its prompt centred at x 120 with its top at y 160, so white text must
        // show in the 120x30 area whose corner is (60, 150).
        assertTrue("the prompt is drawn", drawn(paint(), 60, 150, 120, 30, 0xffffff));
        // The right soft key leaves musicOn untouched and switches to scene 3, which appears first
        // as the splash screen and then as the menu in state 1.
        key(RIGHT_SOFT);
        await("the loading bar", () -> scene().equals("SplashScreen"));
        await("the main menu", () -> scene().equals("MenuScreen") && num(current(), "state") == 1);
        // An empty path makes num read the Boolean itself, as 0 or 1.
        assertEquals("the right soft key leaves music off", 0, num(config("musicOn"), ""));

        // A second opening scene, built with the soft-key codes -6 and -7, tests the left key
        // without restarting the MIDlet; musicOn is set back to false afterwards so later jobs
        // start with music off.
        Object opening = make("unnamed.GameScene2", canvas, -6, -7, 240, 320, 0);
        call(opening, "keyPressed", LEFT_SOFT);
        assertEquals("the left soft key turns music on", 1, num(config("musicOn"), ""));
        await("the main menu again", () -> scene().equals("MenuScreen") && num(current(), "state") == 1);
        set(type("unnamed.GameConfig"), "musicOn", false);
    }

    @Test
    public void job02_menuCursorWrapsAndPicks() throws Exception
    {
        Object menu = toMenu();
        // The expected background colour is checked at a corner pixel the menu items do not cover.
        assertEquals("the menu background is drawn", 0x102040, pixel(paint(), 5, 5));
        // UP from cursor 0 wraps to cursor 6, whose entry value is 3 (exit). RIGHT, RIGHT, LEFT
        // from 0 lands on cursor 1 (more games), and four DOWNs from there reach cursor 5 (about).
        // The left soft key selects like FIRE.
        key(UP);
        assertEquals(6, num(menu, "cursorIndex"));
        assertEquals("the last entry is exit", 3, num(menu, "selectedItem"));
        key(DOWN);
        assertEquals(0, num(menu, "cursorIndex"));
        keys(RIGHT, RIGHT, LEFT);
        assertEquals(1, num(menu, "cursorIndex"));
        assertEquals("the second entry is more games", 4, num(menu, "selectedItem"));
        keys(DOWN, DOWN, DOWN, DOWN);
        assertEquals("about", 2, num(menu, "selectedItem"));
        key(LEFT_SOFT);
        assertEquals("the left soft key opens about", 6, num(menu, "state"));
    }

    @Test
    public void job03_newGamePlays() throws Exception
    {
        // newGame returns only once stage is 1, world.mode is 0 and a player exists.
        Object world = get(newGame(), "world");
        assertEquals("the energy gauge is drawn", 0x00ff00, pixel(paint(), 92, 5));
        // The plane flies in from below and stops at y 260, which later moves and collisions rely
        // on.
        await("the plane flies in", () -> num(world, "player.y") == 260);

        int x = num(world, "player.x");
        hold(LEFT, 200);
        assertTrue("left moves the plane", num(world, "player.x") < x);
        // The plane's own shots are looked for in the list named enemyBullets.
        await("an automatic shot", () -> get(world, "enemyBullets.head") != null);

        // Digit key '5' (code 53) selects combo 1, whose shots are type 1. Digit key '9' (code 57)
        // spends a charge on the beam: player state 2 and skill slot 1 in mode 2.
        key('5');
        await("the triple shot", () -> num(world, "player.comboIndex") == 1);
        await("three shots at once", () -> num(world, "enemyBullets.tail.type") == 1);

        key('9');
        assertEquals("the skill uses a charge", 2, num(world, "player.state"));
        assertEquals("the beam rises", 2, num(world, "skillSlots.1.mode"));
        await("the beam is out", () -> ((boolean[]) get(world, "player.enabled"))[1]);

        await("an enemy", () -> get(world, "enemyList.head") != null);
        await("a hit scores", () -> num(world, "scoreValue") > 0);

        // a kind 6 enemy in lane 4 (x 108), firing as often as the ones spawnEnemy makes
        call(world, "spawnWaveEnemy", 6, 0, 4);
        // Other enemies may already be in the list, so the walk looks for the kind 6, pattern 1
        // enemy that spawnWaveEnemy added. Its health is raised so hits cannot kill it before it
        // fires, and its cooldown is set through a long.
        Object enemy = get(world, "enemyList.head");
        while (num(enemy, "kind") != 6 || num(enemy, "pattern") != 1)
        {
            enemy = get(enemy, "next");
        }
        set(enemy, "health", 100000);
        set(enemy, "cooldown", 120L);
        // Its shots are looked for in playerBullets. Lane 4 puts the enemy at x 108 (12 + 4 × 24),
        // so each type 31 shot with extraType 1 must lie at x 100 or 116; the assertion inside the
        // poll fails at once if a pair shot lands elsewhere.
        await("the hovering enemy's pair of shots", () -> {
            boolean fired = false;
            for (Object s = get(world, "playerBullets.head"); s != null; s = get(s, "next"))
            {
                if (num(s, "type") == 31 && num(s, "extraType") == 1)
                {
                    assertEquals("beside the enemy", 8, Math.abs(num(s, "x") - 108));
                    fired = true;
                }
            }
            return fired;
        });
    }

    @Test
    public void job04_levelsBossTallyAndNextStage() throws Exception
    {
        // A non-zero save row at stage 1, level 2, second 998 makes continue go straight to play,
        // with no story intro.
        writeSave(saveRow(1, 2, 998));
        pick(6);
        key(LEFT_SOFT);
        Object game = awaitPlay();
        Object world = get(game, "world");
        assertEquals(2, num(config("level"), ""));

        // The test expects the running clock to carry play on to level 3, the boss level, while
        // the await is still waiting.
        await("the boss level", () -> num(config("level"), "") == 3 && num(config("onBossLevel"), "") == 1
                && num(world, "mode") == 0 && get(world, "boss") != null);
        assertEquals(10, num(world, "boss.phase"));
        // The score is taken before the kill so the tally's bonuses can be seen as a rise. Boss
        // health 3 lets the next hits kill it; stage 8 then stage 4 follow, and stageStep -10
        // marks the tally as counted.
        int score = num(world, "scoreValue");
        set(world, "boss.health", 3);
        await("the boss dies", () -> num(game, "stage") == 8);
        await("the tally", () -> num(game, "stage") == 4);
        await("the tally is counted", () -> num(world, "stageStep") == -10);
        assertTrue("the bonuses go into the score", num(world, "scoreValue") > score);

        // The left soft key on the tally loads the next stage through world mode 1. The next stage
        // then starts at level 1 with no boss.
        key(LEFT_SOFT);
        await("the loading bar", () -> num(world, "mode") == 1);
        awaitPlay();
        assertNotNull("the next stage's map", get(world, "background"));
        assertEquals("the next stage", 2, num(config("stage"), ""));
        assertEquals(1, num(config("level"), ""));
        assertEquals("no boss", 0, num(config("onBossLevel"), ""));
    }

    /**
     * Flies the plane right of the centre line, where an enemy low on the screen can touch it, and
     * moves the first flying enemy onto it until the game takes that for a collision.
     */
    private static void crash(Object game) throws Exception
    {
        // Holding RIGHT for 200 ms puts the plane right of centre. On each poll the first enemy in
        // phase 1 is moved 20 pixels above the plane until the game's own collision check reaches
        // stage 11. The move repeats because the enemy keeps flying between polls.
        Object world = get(game, "world");
        await("the plane flies in", () -> num(world, "player.y") == 260);
        hold(RIGHT, 200);
        await("a collision", () -> {
            Object enemy = get(world, "enemyList.head");
            if (enemy != null && num(enemy, "phase") == 1)
            {
                set(enemy, "posX", num(world, "player.x"));
                set(enemy, "posY", num(world, "player.y") - 20);
            }
            return num(game, "stage") == 11;
        });
    }

    @Test
    public void job05_deathRespawnAndGameOver() throws Exception
    {
        // Two pickups and one energy point mean a single crash kills the plane and drops both
        // power-ups.
        Object game = newGame();
        Object world = get(game, "world");
        set(world, "pickupCount", 2);
        set(world, "player.energy", 1);
        crash(game);
        await("the power-ups drop", () -> num(world, "pickupCount") == 0);
        await("the respawn", () -> num(game, "stage") == 1);
        // The new game starts with 4 lives, so one death leaves 3, and the respawn refills energy
        // to 5.
        assertEquals("a life less", 3, num(world, "player.lives"));
        assertEquals("full energy", 5, num(world, "player.energy"));

        set(world, "player.lives", 0);
        set(world, "player.energy", 1);
        // A crash during the respawn's invincibility would cost no energy, so the timer must reach
        // 0 first. With lives at 0, the crash leads to game over at stage 12.
        await("the end of the respawn's invincibility", () -> num(world, "player.invincibleTimer") == 0);
        crash(game);
        await("game over", () -> num(game, "stage") == 12);
        assertNotNull(get(game, "endingImage"));
        key(LEFT_SOFT);
        await("the main menu", () -> scene().equals("MenuScreen"));
    }

    @Test
    public void job06_inGameMenu() throws Exception
    {
        // The in-game menu starts on restart, and its entries run restart, save, sound, help, back
        // to the main menu. DOWN then the left soft key opens the save prompt (state 4); a second
        // left soft key saves and shows the notice (state 3).
        Object game = newGame();
        Object world = get(game, "world");
        key(LEFT_SOFT);
        assertEquals("the menu opens", 2, num(game, "stage"));
        Object dialog = get(game, "dialog");

        keys(DOWN, LEFT_SOFT);
        assertEquals("save asks first", 4, num(dialog, "state"));
        key(LEFT_SOFT);
        assertEquals("saving", 3, num(dialog, "state"));
        Object store = scoreStore();
        int[] saved = (int[]) call(store, "load", 1);
        // Slot 0 of the row holds energy, slot 1 the stage and slot 7 the seconds; a tolerance of
        // 1 covers the clock ticking during the save.
        assertEquals(num(world, "player.energy"), saved[0]);
        assertEquals(num(config("stage"), ""), saved[1]);
        assertEquals(num(world, "elapsedSeconds"), saved[7], 1);
        await("the notice ends", () -> num(dialog, "state") == 0);

        keys(DOWN, LEFT_SOFT);
        // The sound page toggles musicOn on the left soft key, and the bgm player starts or drops
        // back to prefetched to match.
        assertEquals("sound", 2, num(dialog, "state"));
        int music = num(config("musicOn"), "");
        key(LEFT_SOFT);
        assertEquals("sound toggles", 1 - music, num(config("musicOn"), ""));
        assertEquals("the music follows", music == 0 ? Player.STARTED : Player.PREFETCHED,
                ((Player) get(game, "bgm.player")).getState());
        // The next keys leave the sound page and move down to help (state 1). From help, the right
        // soft key, DOWN and the left soft key reach the back-to-menu prompt (state 5); the right
        // soft key answers no and returns to state 0.
        keys(LEFT_SOFT, RIGHT_SOFT, DOWN, LEFT_SOFT);
        assertEquals("help", 1, num(dialog, "state"));
        keys(RIGHT_SOFT, DOWN, LEFT_SOFT);
        assertEquals("back to the menu asks first", 5, num(dialog, "state"));
        key(RIGHT_SOFT);
        assertEquals(0, num(dialog, "state"));

        set(type("unnamed.GameConfig"), "level", num(config("firstStageBossLevel"), ""));
        keys(DOWN, LEFT_SOFT);
        assertEquals("restart is refused on a boss level", -1, num(dialog, "state"));
        keys(RIGHT_SOFT, DOWN, LEFT_SOFT);
        assertEquals("save is refused on a boss level", -1, num(dialog, "state"));
        key(RIGHT_SOFT);
        set(type("unnamed.GameConfig"), "level", 1);
        // DOWN, the right soft key to close, then the left soft key reopens the menu with the
        // cursor back on restart, and the last key restarts the game as a new scene object.
        keys(DOWN, RIGHT_SOFT, LEFT_SOFT, LEFT_SOFT);
        await("closing the menu puts the pick back on restart",
                () -> current() != game && scene().equals("GameScreen"));

        Object again = awaitPlay();
        key(LEFT_SOFT);
        // UP from restart wraps to the back-to-menu entry, and the left soft key answers yes.
        keys(UP, LEFT_SOFT);
        assertEquals(5, num(get(again, "dialog"), "state"));
        key(LEFT_SOFT);
        await("the main menu", () -> scene().equals("MenuScreen"));
    }

    @Test
    public void job07_continueWithAndWithoutSave() throws Exception
    {
        // An all-zero save row counts as no save, so continue opens the story intro. The right
        // soft key there returns to the menu, and the left soft key skips the story into a new
        // game at stage 1.
        writeSave(new int[20]);
        pick(6);
        key(LEFT_SOFT);
        await("the story intro", () -> scene().equals("StoryScreen2"));
        Object story = current();
        int scroll = num(story, "scrollY");
        await("the story scrolls", () -> num(story, "scrollY") < scroll);
        key(RIGHT_SOFT);
        await("the main menu", () -> scene().equals("MenuScreen"));

        pick(6);
        key(LEFT_SOFT);
        await("the story intro", () -> scene().equals("StoryScreen2"));
        key(LEFT_SOFT);
        awaitPlay();
        assertEquals(1, num(config("stage"), ""));

        // Slot 8 holds the score. Elapsed seconds and score are compared with at least, since play
        // goes on after the restore.
        int[] row = saveRow(2, 3, 500);
        row[8] = 12345;
        writeSave(row);
        pick(6);
        key(LEFT_SOFT);
        Object world = get(awaitPlay(), "world");
        assertEquals(2, num(config("stage"), ""));
        assertEquals(3, num(config("level"), ""));
        assertTrue(num(world, "elapsedSeconds") >= 500);
        assertTrue(num(world, "scoreValue") >= 12345);
    }

    @Test
    public void job08_settingsTurnMusicOnAndOff() throws Exception
    {
        // Settings is menu state 4. Each left soft key flips musicOn and moves the menu's player
        // between started and prefetched, so two presses return it to where it began.
        pick(5);
        Object menu = current();
        assertEquals(4, num(menu, "state"));
        Player player = (Player) get(menu, "music.player");
        boolean music = num(config("musicOn"), "") == 1;
        key(LEFT_SOFT);
        assertEquals(!music, num(config("musicOn"), "") == 1);
        assertEquals(music ? Player.PREFETCHED : Player.STARTED, player.getState());
        key(LEFT_SOFT);
        assertEquals(music ? Player.STARTED : Player.PREFETCHED, player.getState());
        key(RIGHT_SOFT);
        assertEquals(1, num(menu, "state"));
    }

    @Test
    public void job09_helpScrollsAndGoesBack() throws Exception
    {
        pick(1);
        Object menu = current();
        assertEquals(5, num(menu, "state"));
        // The help image scrolls during paint, so one paint call moves scrollY below 0; leaving
        // help resets it to 0.
        paint();
        assertTrue("the help image scrolls", num(menu, "scrollY") < 0);
        key(RIGHT_SOFT);
        assertEquals(1, num(menu, "state"));
        assertEquals(0, num(menu, "scrollY"));
    }

    @Test
    public void job10_aboutPages() throws Exception
    {
        pick(2);
        Object menu = current();
        // RIGHT and LEFT switch the about panel's layout. Leaving about drops the panel, leaving
        // the field null.
        Object about = get(menu, "aboutPanel");
        assertTrue("the text is drawn", drawn(paint(), 0, 30, 240, 100, 0xffffff));
        key(RIGHT);
        assertEquals("the info lines", 1, num(about, "useAlternateLayout"));
        key(LEFT);
        assertEquals("the legal text", 0, num(about, "useAlternateLayout"));
        key(RIGHT_SOFT);
        assertEquals(1, num(menu, "state"));
        assertNull(get(menu, "aboutPanel"));
    }

    @Test
    public void job11_moreGamesAsksTheHostForThePage() throws Exception
    {
        List<String> messages = new ArrayList<String>();
        // The game's request to show the more-games page reaches MicroEmulator, which reports it
        // through Message; the listener collects the reports so the page address can be found in
        // them.
        Message.addListener((level, title, text, error) -> messages.add(title + " " + text));
        pick(4);
        await("the host's report", () -> messages.toString().contains("http://wap.portal.example/gamecms/go/jpgd"));
    }

    @Test
    public void job13_pauseWhenHiddenAndShown() throws Exception
    {
        Object menu = toMenu();
        // Hiding and showing the canvas pauses it. While the menu is paused, DOWN is ignored and
        // only the right soft key clears pauseState.
        call(canvas, "hideNotify");
        call(canvas, "showNotify");
        key(DOWN);
        assertEquals("keys wait for the right soft key", 0, num(menu, "cursorIndex"));
        key(RIGHT_SOFT);
        assertEquals(0, num(menu, "pauseState"));

        Object game = newGame();
        call(canvas, "hideNotify");
        call(canvas, "showNotify");
        assertEquals(2, num(game, "pauseState"));
        // While the game is paused (pauseState 2), the world's frame counter must not move over
        // 300 ms, and it must move again after the right soft key.
        int frame = num(game, "world.frameCounter");
        Thread.sleep(300);
        assertEquals("play stops", frame, num(game, "world.frameCounter"));
        key(RIGHT_SOFT);
        await("play resumes", () -> num(game, "world.frameCounter") > frame);
    }

    @Test
    public void job14_tapsOnTheCornersActAsSoftKeys() throws Exception
    {
        toMenu();
        // The tap at (5, 314) falls in the bottom-left corner. On the menu it picks the entry
        // under the cursor and starts a new game; in play it opens the in-game menu (stage 2). A
        // tap at (230, 314) in the right corner closes that menu.
        tap(5, 314);
        Object game = awaitPlay();
        tap(5, 314);
        assertEquals("the left corner opens the menu", 2, num(game, "stage"));
        tap(230, 314);
        assertEquals("the right corner closes it", 1, num(game, "stage"));
    }
}
