/*
 * Scrolls a wrapped block of story text up through a clipped window on a 240 by 320 screen, then
 * hands control on. start wraps messages[0] into visibleLines and fixes where the scroll begins
 * and ends, and each paint call draws the lines and moves them up by SCROLL_SPEED. One constructor
 * ties the screen to the menu, whose paintAndAdvance and handleKey report back to it; the other
 * ties it to the play field, whose paintScroll moves the game on when the text has gone by. start
 * should run before painting; without it the clip window is empty and the scroll ends on the first
 * paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StoryScreen { 
    /**
     * Pixels the text rises per paint call.
     */
    private static final int SCROLL_SPEED = 2;
    private GameScene game = null;
    private MenuScreen menu = null;
    private Vector visibleLines = null;
    private int textX = 0; 
    private int scrollY = 0; 
    private int textY = 0; 
    private int textWidth = 0; 
    private int textHeight = 0; 
    private int textBlockHeight = 0; 
    private int scrollEnd = 0; 
    /**
     * start wraps only messages[0].
     */
    private String[] messages = { 
        "      \u57fa\u5730\u88ab\u653b\u51fb\uff0c\u4f5c\u4e3a\u6700\u7cbe\u82f1\u6218\u58eb\u7684\u4f60\uff0c\u4e34\u5371\u53d7\u547d\u53bb\u7834\u574f\u654c\u4eba\u7684\u6307\u6325\u8230\u3002\u8fd9\u6b21\u884c\u52a8\u662f\u5426\u4f1a\u6210\u529f\u5462\uff1f\u5c31\u770b\u4f60\u7684\u52c7\u6c14\u4e0e\u529b\u91cf\u4e86\uff01",
        "    \u51fa\u53d1\uff0c\u5148\u7a81\u7834\u654c\u4eba\u7684\u5305\u56f4\u5708\u518d\u8bf4\uff01"
    };

    
    /**
     * Sets only menu, so an instance made here is for paintAndAdvance and handleKey; paintScroll
     * needs game.
     */
    public StoryScreen(MenuScreen ms) { 
        String[] stageLines = {"", "\u8fd9\u4e48\u591a\u654c\u4eba\uff01\u4e00\u5b9a\u8981\u51b2\u51fa\u53bb\uff01", "",
                "\u524d\u9762\u5c31\u662f\u51fa\u53e3\u4e86\uff0c\u96be\u9053\u8fd9\u4e48\u8f7b\u6613\u5c31\u80fd\u7a81\u56f4\u4e48\uff1f",
                "\u7ec8\u4e8e\u51b2\u51fa\u6765\u4e86\uff0c\u8fd9\u662f......\u654c\u4eba\u7684\u6218\u529b\u90e8\u7f72\u56fe\uff01\u6069......\u8981\u5230\u654c\u4eba\u7684\u6307\u6325\u8230\u9700\u8981\u7a7f\u8fc7\u6c99\u6f20\u3001\u548c\u68ee\u6797\u624d\u884c\u3002\u6069\uff0c\u51fa\u53d1\uff01",
                "", "\u597d\u591a\u654c\u4eba\uff01", "",
                "\u8fd9\u53ea\u662f\u654c\u4eba\u5728\u6c99\u6f20\u91cc\u7684\u7b2c\u4e00\u9053\u5c01\u9501\uff0c\u4e5f\u4e0d\u77e5\u9053\u524d\u9762\u8fd8\u6709\u591a\u5c11\u8270\u9669\u3002\u5e0c\u671b\u80fd\u65e9\u70b9\u5b8c\u6210\u4efb\u52a1\uff01",
                "",
                "\u4e5f\u4e0d\u77e5\u9053\u57fa\u5730\u600e\u4e48\u6837\u4e86\uff0c\u8981\u6293\u7d27\u65f6\u95f4\u554a\uff01",
                "",
                "\u547c\u547c\u547c\u547c...\u597d\u5389\u5bb3\u7684\u5bb6\u4f19\uff01\u524d\u9762\u5c31\u662f\u68ee\u6797\u4e86\uff0c\u7a7f\u8fc7\u68ee\u6797\u5c31\u662f\u6307\u6325\u90e8\u6240\u5728\u4e86\uff01\u51fa\u53d1\uff01",
                "",
                "\u8fd9\u68ee\u6797\u8fd9\u4e48\u5927\uff0c\u8981\u5feb\u70b9\u627e\u5230\u654c\u4eba\u7684\u6307\u6325\u90e8\uff01\uff01",
                "",
                "\u524d\u9762\u600e\u4e48\u8fd8\u662f\u68ee\u6797\uff01\u660e\u660e\u8bf4\u7a81\u7834\u8fd9\u9053\u9632\u7ebf\u5c31\u80fd\u5230\u8fbe\u654c\u4eba\u7684\u6307\u6325\u90e8\uff0c\u600e\u4e48....\u96be\u9053...\u5728\u5929\u4e0a\uff01\uff01",
                "", "",
                "\u8fd9\u5c31\u662f\u6307\u6325\u8230\u4e48\uff1f\uff01\u4e00\u5b9a\u8981\u5c0f\u5fc3\uff0c\u4e00\u4e3e\u7834\u574f\u654c\u4eba\u7684\u90e8\u7f72\uff01",
                "\u7ec8\u4e8e\u7834\u574f\u654c\u4eba\u7684\u6307\u6325\u8230\u4e86\uff01\u6211\u4eec\u8d62\u4e86\uff01\uff01\uff01"};
        menu = ms; 
    }

    /** The story scroll of the play field, which hands back to gs when it ends. */
    StoryScreen(GameScene gs) {
        game = gs;
    }
    
    /**
     * With textX 20 and textY 50 the window is 200 wide and 220 high, at 20,50, leaving equal
     * margins on both sides.
     */
    public final void start(int currentLevel) {
        this.visibleLines = new Vector();
        this.textX = 20;
        this.textY = 50;
        this.textWidth = 240 - (this.textX << 1);
        this.textHeight = 320 - (this.textY << 1);

        DrawUtil.wrapText(visibleLines, messages[0], this.textWidth, 0);
        // Starting at 300, below the window's bottom edge at 270, makes the text enter from below.
        this.scrollY = 300;
        this.textBlockHeight = visibleLines.size() * DrawUtil.lineHeight;
        // Example: 6 lines of height 20 give a block of 120 and scrollEnd -70, where the last
        // line's bottom reaches the window top at 50; from 300 at 2 pixels a call, that takes 186
        // calls.
        this.scrollEnd = (-this.textBlockHeight + this.textY);
    }

    /**
     * Drops the text and both owner references so they can be collected.
     */
    public final void dispose() { 
        visibleLines = null; 
        game = null; 
        menu = null; 
        System.gc(); 
    }
    
    final void paintScroll(Graphics g) { 
        g.setColor(0); 
        g.fillRect(0, 0, 240, 320); 
        g.setClip(textX, textY, textWidth, textHeight); 
        
        if (visibleLines != null) { 
            g.setColor(16777215); 
            
            for (int i = 0; i < visibleLines.size(); i++) { 
                g.drawString((String)visibleLines.elementAt(i), textX, scrollY + i * DrawUtil.lineHeight, 0); 
            } 
        } 
        
        // Restores the full-screen clip so later drawing is not cut to the text window.
        g.setClip(0, 0, 240, 320); 
        scrollY -= SCROLL_SPEED;
        
        // stageAdvancing is used as a one-time switch: the first time the scroll ends, exitStage
        // runs and the switch is cleared; later times call enterStage.
        if (scrollY < scrollEnd) { 
            if(GameConfig.stageAdvancing){
                GameConfig.stageAdvancing = false;
                game.game.stage=1;
                game.exitStage();
                return;
            }else{
                game.game.stage=1;
                game.enterStage();
            }
        } 
    }
    
    public final void paintAndAdvance(Graphics g, int mode) {
        g.setColor(0); 
        g.fillRect(0, 0, 240, 320); 
        g.setClip(textX, textY, textWidth, textHeight); 
        
        if (visibleLines != null) { 
            g.setColor(16777215);
            for (int i = 0; i < visibleLines.size(); i++) { 
                g.drawString((String)visibleLines.elementAt(i), textX, scrollY + i * DrawUtil.lineHeight, 0); 
            } 
        }

        g.setClip(0, 0, 240, 320); 
        scrollY -= SCROLL_SPEED;
        // Mode 0 returns to the main menu when the scroll ends; any other mode confirms at the end
        // and draws the soft-key labels every frame.
        if (mode == 0) {
            if (scrollY < scrollEnd) 
                menu.showMainMenu();
        } else {
            if (scrollY < scrollEnd) {
                menu.onConfirm(true);
            }
            DrawUtil.drawSoftKeys(g, true, true, 6, 1);
        }
    }
    
    /**
     * Codes -6 and -5 confirm and -7 declines, both reported through menu.onConfirm; other codes
     * are ignored.
     */
    public final void handleKey(int keyCode) { 
        switch (keyCode) { 
            case -6: 
            case -5: 
                menu.onConfirm(true); 
                break; 
            case -7: 
                menu.onConfirm(false); 
                break; 
        } 
    }
}
