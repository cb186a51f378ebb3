package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers shared by every scene: font metrics, images, random numbers, frame cutting, the
 * soft-key labels, hit tests, key codes and text layout.
 */
public final class DrawUtil
{
    /**
     * Every helper here measures and draws with this one font, so wrapText's widths match what
     * drawString renders.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    /**
     * Two pixels of spacing on top of the font height; drawTextPage steps by fontHeight, not by
     * this.
     */
    public static final int lineHeight = fontHeight + 2;

    /**
     * Soft-key labels by index: 0 menu, 1 back, 2 select, 3 main menu, 4 OK, 6 skip, 7 next stage,
     * 8 yes, 9 no, 10 resume; 5 is used by no screen.
     */
    private static final String[] softKeyLabels = { "菜单", "返回", "选择", "主菜单", "确定", "", "跳过",
            "下一关", "是", "否", "继续" };

    private static final Random random = new Random();

    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (IOException e)
        {
            // A missing image stops the caller with an unchecked exception, so no scene ever holds
            // a null image from here.
            throw new RuntimeException("cannot load " + path);
        }
    }

    /** 0 to n - 1. */
    public static int randomInt(int n)
    {
        // Shifting right by one clears the sign bit, so the remainder is never negative; n must be
        // positive, and 0 throws ArithmeticException.
        return (random.nextInt() >>> 1) % n;
    }

    /** min to max, both included. */
    public static int randomInt(int min, int max)
    {
        // max - min + 1 counts both ends: randomInt(3, 5) gives 3, 4 or 5. max must not be below
        // min.
        return min + randomInt(max - min + 1);
    }

    /**
     * Draws the cell at column col and row row of a grid of w x h cells, cut the way
     * Animation.drawPart mode 0 cuts a piece: clip, shifted draw, then the full 240x320 clip.
     */
    public static void drawCell(Graphics g, Image image, int col, int row, int w, int h, int x, int y)
    {
        g.setClip(x, y, w, h);
        // Shifting the whole image left by col * w and up by row * h puts the wanted cell at (x,
        // y), and the clip hides its neighbours. With col 2 and w 16 the image is drawn from x -
        // 32.
        g.drawImage(image, x - col * w, y - row * h, Graphics.TOP | Graphics.LEFT);
        // The clip goes back to the full screen, not to whatever clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }

    /** Draws frame number frame of a horizontal strip of w x h frames. */
    public static void drawFrame(Graphics g, Image image, int frame, int w, int h, int x, int y)
    {
        drawCell(g, image, frame, 0, w, h, x, y);
    }

    /**
     * Draws value with the digit frames of a strip, each step w + gap pixels to the right. With
     * zeroPad the number is cut or padded with zeros to digits places; without it, all of its
     * digits are drawn from x.
     */
    public static void drawNumber(Graphics g, Image image, int x, int y, int w, int h, int digits, int value,
            int gap, boolean zeroPad)
    {
        String text = String.valueOf(value);
        if (zeroPad)
        {
            while (text.length() < digits)
            {
                text = "0" + text;
            }
            // Only the lowest digits are kept: 12345 with 3 places shows 345, and 7 with 3 places
            // shows 007.
            text = text.substring(text.length() - digits);
        }
        for (int i = 0; i < text.length(); ++i)
        {
            // Each character picks its frame by its digit value, so value must not be negative.
            drawFrame(g, image, text.charAt(i) - '0', w, h, x + i * (w + gap), y);
        }
    }

    /** Draws the soft-key labels in the bottom corners, where pointerPressed takes taps. */
    public static void drawSoftKeys(Graphics g, boolean showLeft, boolean showRight, int leftLabel, int rightLabel)
    {
        g.setClip(0, 0, 240, 320);
        g.setFont(font);
        g.setColor(0xffffff);
        if (showLeft)
        {
            // A bottom anchor at y 320 sits the label on the screen's lower edge; both label
            // indices must lie in 0 to 10.
            g.drawString(softKeyLabels[leftLabel], 2, 320, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (showRight)
        {
            g.drawString(softKeyLabels[rightLabel], 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** True when (px, py) lies in the rectangle from (x1, y1) to (x2, y2), edges included. */
    public static boolean isInRect(int px, int py, int x1, int y1, int x2, int y2)
    {
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    public static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
    {
        // The comparisons are strict, so boxes that only share an edge do not count as touching.
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    /** The intersects test on a box of x, y, width and height, as Enemy2.getHitBox returns. */
    public static boolean hitTest(int[] box, int x, int y, int w, int h)
    {
        return intersects(box[0], box[1], box[2], box[3], x, y, w, h);
    }

    /**
     * The scenes test -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 for the soft keys, and
     * the digit keys 48 to 57. The host's device already sends these codes, so they pass as they
     * are.
     */
    public static int translateKey(int keyCode)
    {
        return keyCode;
    }

    /** Appends text from index start to lines, broken into lines no wider than width. */
    public static void wrapText(Vector lines, String text, int width, int start)
    {
        int lineStart = start;
        int lineWidth = 0;
        for (int i = start; i < text.length(); ++i)
        {
            int charWidth = font.charWidth(text.charAt(i));
            // The i > lineStart test keeps at least one character on every line, so a character
            // wider than width still gets a line of its own.
            if (lineWidth + charWidth > width && i > lineStart)
            {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        // This adds the last, partly filled line. A start at or past the end of text adds no line.
        if (lineStart < text.length())
        {
            lines.addElement(text.substring(lineStart));
        }
    }

    public static int ceilDiv(int a, int b)
    {
        // Rounds up for positive a and b, so ceilDiv(7, 3) is 3: seven lines at three a page need
        // three pages. b must not be 0.
        return (a + b - 1) / b;
    }

    /** Draws page page of lines, linesPerPage lines one font height apart, clipped to width. */
    public static void drawTextPage(Graphics g, Vector lines, int x, int y, int width, int linesPerPage, int page,
            int color)
    {
        g.setColor(color);
        // The clip is exactly linesPerPage font heights tall, so no line of the next page shows
        // below the last one.
        g.setClip(x, y, width, linesPerPage * fontHeight);
        for (int i = page * linesPerPage; i < lines.size() && i < (page + 1) * linesPerPage; ++i)
        {
            g.drawString((String) lines.elementAt(i), x, y + (i - page * linesPerPage) * fontHeight,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
    }
}
