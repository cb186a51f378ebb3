/*
 * Acts as the loading scene between two scenes. Each frame it draws the canvas loading bar from
 * counter, and update uses counter to dispose GameCanvas.previousScene, pass nextScene its init
 * steps 4 to 20, and then make nextScene current. init resets counter and picks a random tip index
 * for the canvas.
 */
package unnamed;

import abcd.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Scene
{
    private GameCanvas canvas = null;

    public SplashScreen(GameCanvas gameCanvas)
    {
        canvas = gameCanvas;
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
    }

    public final void init(int step)
    {
        // counter comes from Scene; resetting it restarts the whole sequence.
        counter = 0;
        canvas.tipIndex = DrawUtil.randomInt(canvas.tips.length);
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void dispose()
    {
    }

    public final void render(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        canvas.drawLoadingBar(g, counter);
    }

    public final void keyPressed(int keyCode)
    {
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void update()
    {
        // frame 3 frees the old scene, frames 4..20 initialise the next one step by step
        ++counter;
        if (counter == 3)
        {
            if (GameCanvas.previousScene != null)
            {
                GameCanvas.previousScene.dispose();
                GameCanvas.previousScene = null;
            }
        }
        else if (counter > 20)
        {
            // Reached on the frame after init step 20, so the next scene becomes current only once
            // all its steps have run.
            GameCanvas.currentScene = GameCanvas.nextScene;
            GameCanvas.nextScene = null;
        }
        else if (counter > 3 && counter <= 20 && GameCanvas.nextScene != null)
        {
            GameCanvas.nextScene.init(counter);
        }

    
    }

}
