package unnamed;

import abcd.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Opening scene: asks whether music is on. The left soft key turns GameConfig.musicOn on, the
 * right one leaves it off, and either goes on to the main menu.
 */
public final class GameScene2 extends Scene
{
    private GameCanvas canvas = null;
    private int leftSoftKey = 0;
    private int rightSoftKey = 0;
    private int width = 0;
    private int height = 0;

    /**
     * leftSoftKey and rightSoftKey are the raw codes that keyPressed compares with the translated
     * key, so a tap passing them acts as the key itself.
     */
    public GameScene2(GameCanvas canvas, int leftSoftKey, int rightSoftKey, int width, int height, int mode)
    {
        this.canvas = canvas;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        this.width = width;
        this.height = height;
    }

    public final void init(int mode)
    {
    }

    public final void render(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString("是否开启音乐?", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
        // Label 8 is yes and label 9 is no.
        DrawUtil.drawSoftKeys(g, true, true, 8, 9);
    }

    public final void update()
    {
    }

    public final void keyPressed(int keyCode)
    {
        int key = DrawUtil.translateKey(keyCode);
        if (key == leftSoftKey)
        {
            // Only the left key sets musicOn; the right one leaves it as it was. Both go on to
            // scene 3, the main menu.
            GameConfig.musicOn = true;
            canvas.switchScene(3);
        }
        else if (key == rightSoftKey)
        {
            canvas.switchScene(3);
        }
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void pointerPressed(int x, int y)
    {
        // taps on the left and right soft key areas act as the soft keys
        if (DrawUtil.isInRect(x, y, x, height - 12, 26, height))
        {
            // Passing the stored code sends a tap down the same path as a real soft key press.
            keyPressed(leftSoftKey);
        }
        else if (DrawUtil.isInRect(x, y, width - 26, height - 12, width, height))
        {
            keyPressed(rightSoftKey);
        }
    }

    public final void dispose()
    {
    }

    public final void onHide()
    {
    }

    public final void onShow()
    {
    }
}
