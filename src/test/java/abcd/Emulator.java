package abcd;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, as a phone would, and reaches the game's
 * classes in the MIDlet class loader by reflection: the tests see them only as Objects.
 */
final class Emulator
{
    /**
     * These are the codes the scenes test, which DrawUtil.translateKey passes through unchanged.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static ClassLoader loader;
    static Object canvas;

    static synchronized void start() throws Exception
    {
        // One MIDlet serves every test in the JVM, so later calls return at once.
        if (canvas != null)
        {
            return;
        }
        // The 240x320 device matches the screen size the game draws to. Records kept in memory
        // last only for this run.
        Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "abcd.GameMIDLet" });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Game classes must come from this loader, because classes loaded by the test's own loader
        // would be distinct, with their own static fields.
        loader = midlet.getClass().getClassLoader();
        // The MIDlet sets its canvas on its own thread, so the test polls for it.
        await("the canvas", () -> (canvas = Display.getDisplay(midlet).getCurrent()) != null);
        await("the opening scene", () -> scene().equals("GameScene2"));
    }

    static Class<?> type(String name) throws Exception
    {
        return loader.loadClass(name);
    }

    private static Field field(Class<?> type, String name) throws Exception
    {
        // Superclasses are searched as well, so fields declared in a base class like Scene are
        // found.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /**
     * Follows a dotted path of fields and array indices from target; a Class target starts at its
     * static fields, and an empty path gives target itself.
     */
    static Object get(Object target, String path) throws Exception
    {
        for (String name : path.split("\\."))
        {
            // Empty segments are skipped, so the path "" returns target itself.
            if (name.isEmpty())
            {
                continue;
            }
            // A numeric segment indexes an array: "skillSlots.1.mode" reads the mode of element 1.
            if (target.getClass().isArray())
            {
                target = java.lang.reflect.Array.get(target, Integer.parseInt(name));
                continue;
            }
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            // Static fields are read with a null receiver.
            target = field(type, name).get(target instanceof Class ? null : target);
        }
        return target;
    }

    static int num(Object target, String path) throws Exception
    {
        Object value = get(target, path);
        // Booleans read as 1 or 0, so flags can be compared as ints.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    /** Sets the last field or array element of a dotted path; ints are narrowed to its type. */
    static void set(Object target, String path, Object value) throws Exception
    {
        int dot = path.lastIndexOf('.');
        // A path with no dot sets a field of target itself.
        if (dot > 0)
        {
            target = get(target, path.substring(0, dot));
        }
        String name = path.substring(dot + 1);
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = type.isArray() ? null : field(type, name);
        Class<?> valueType = f == null ? type.getComponentType() : f.getType();
        // Field.set only widens, and never narrows an Integer into a byte or short field, so
        // callers can pass plain int literals.
        if (valueType == byte.class)
        {
            value = ((Number) value).byteValue();
        }
        else if (valueType == short.class)
        {
            value = ((Number) value).shortValue();
        }
        if (f == null)
        {
            java.lang.reflect.Array.set(target, Integer.parseInt(name), value);
        }
        else
        {
            f.set(target instanceof Class ? null : target, value);
        }
    }

    static Object call(Object target, String name, Object... args) throws Exception
    {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                // The first method with that name and argument count wins, so same-arity overloads
                // cannot be chosen between.
                if (m.getName().equals(name) && m.getParameterCount() == args.length)
                {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /** A new instance of a game class, made with its first constructor. */
    static Object make(String name, Object... args) throws Exception
    {
        // The order of getDeclaredConstructors is not specified, so this only picks reliably for
        // classes with a single constructor.
        java.lang.reflect.Constructor<?> constructor = type(name).getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    static Object config(String name) throws Exception
    {
        return get(type("unnamed.GameConfig"), name);
    }

    static Object current() throws Exception
    {
        return get(type("abcd.GameCanvas"), "currentScene");
    }

    static String scene() throws Exception
    {
        return current().getClass().getSimpleName();
    }

    static void key(int code) throws Exception
    {
        // A press followed by a release, like one tap on a phone key.
        call(canvas, "keyPressed", code);
        call(canvas, "keyReleased", code);
    }

    /** Holds a key down for ms milliseconds, as the plane's moves need. */
    static void hold(int code, long ms) throws Exception
    {
        call(canvas, "keyPressed", code);
        Thread.sleep(ms);
        call(canvas, "keyReleased", code);
    }

    static void keys(int... codes) throws Exception
    {
        for (int code : codes)
        {
            key(code);
        }
    }

    static void tap(int x, int y) throws Exception
    {
        call(canvas, "pointerPressed", x, y);
    }

    /** Paints the current scene onto a 240x320 image, as the display does. */
    static Image paint() throws Exception
    {
        Image image = Image.createImage(240, 320);
        call(canvas, "paint", image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** True when some pixel of the w x h area at (x, y) has the given colour. */
    static boolean drawn(Image image, int x, int y, int w, int h, int color)
    {
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        for (int i = 0; i < rgb.length; ++i)
        {
            if ((rgb[i] & 0xffffff) == color)
            {
                return true;
            }
        }
        return false;
    }

    static void await(String what, Callable<Boolean> condition) throws Exception
    {
        // The wait gives up after 30 seconds, polling every 20 ms, and failing the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Leaves any scene for the main menu the way the game's own menus do, with switchScene(3). */
    static Object toMenu() throws Exception
    {
        call(canvas, "switchScene", 3);
        // State 1 is the menu's entry list, so waiting for it skips any loading states.
        await("the main menu", () -> scene().equals("MenuScreen") && num(current(), "state") == 1);
        return current();
    }

    /** Main menu entry by its value: 0 new game, 1 help, 2 about, 3 exit, 4 more games, 5 settings, 6 continue. */
    static void pick(int entry) throws Exception
    {
        Object menu = toMenu();
        // The entry's value, not its position, stops the loop, so pick works whatever the menu's
        // order.
        while (num(menu, "selectedItem") != entry)
        {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Starts a new game from the main menu and waits until the plane can be steered. */
    static Object newGame() throws Exception
    {
        pick(0);
        return awaitPlay();
    }

    static Object awaitPlay() throws Exception
    {
        // Stage 1, world mode 0 and an existing player together mean the keys now steer the plane.
        await("play", () -> scene().equals("GameScreen") && num(current(), "stage") == 1
                && num(current(), "world.mode") == 0 && get(current(), "world.player") != null);
        return current();
    }

    /** The game's own ScoreStore, opened as the menu and the game open it. */
    static Object scoreStore() throws Exception
    {
        Object store = make("unnamed.ScoreStore");
        call(store, "openOrCreate");
        return store;
    }

    /** Writes a save row into record 1, as the in-game menu does. */
    static void writeSave(int[] row) throws Exception
    {
        call(scoreStore(), "save", 1, row);
    }

    /** A save row of the given stage and level at the given second; other slots as a new game. */
    static int[] saveRow(int stage, int level, int seconds)
    {
        // 20 slots. The jobs read slot 0 as energy, 1 as stage, 2 as level, 7 as elapsed seconds
        // and 8 as score.
        int[] row = new int[20];
        row[0] = 5;
        row[1] = stage;
        row[2] = level;
        row[3] = 4;
        row[4] = 3;
        row[6] = 1000;
        row[7] = seconds;
        row[11] = 280;
        row[12] = 280;
        return row;
    }
}
