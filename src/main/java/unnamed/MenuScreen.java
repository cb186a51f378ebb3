/*
 * Runs the main menu scene: state picks what render draws and how keyPressed reacts, and a
 * non-zero pauseState overrides both with a paused screen. Resources arrive through init steps
 * that SplashScreen passes in ascending order: 7 loads images, 10 creates the music player, 13
 * reads saves and 17 opens the main menu. That order matters because showMainMenu and the settings
 * toggle use what the earlier steps set up. Menu choices switch state, start a game through
 * hostCanvas.switchScene or stop the canvas. dispose drops images, saves, panels and music.
 */
package unnamed;

import abcd.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Scene
{
    /**
     * Action code of the highlighted entry, always menuOrder[cursorIndex]; the state-1 confirm
     * switch maps it to an action.
     */
    private   int              selectedItem    = 0;
    private   int              scrollY          = 0;
    private   int              frameTick          = 0;
    private  Image            titleImage        = null;
    /**
     * Position in menuOrder, wrapping at both ends.
     */
    private int        cursorIndex = 0;
    private ScoreStore        saveStore       = null;
    /**
     * 0 running, 1 after onHide, 2 after onShow; render pauses for any non-zero value, but only 2
     * lets key -7 resume.
     */
    private   int       pauseState      = 0;
    private   Image[] spareImages = null;
    private  Image[] menuImages = null;
    private  AboutScreen        aboutPanel       = null;
    /**
     * Rows 0 and 1 hold ScoreStore slots 1 and 2; only row 0 is read here: [0] zero means no save,
     * [1] stage, [2] level.
     */
    public  int[][]            saveSlots         = null;
    private  Panel             scorePanel     = null;
  private int          state    = 0;
    /**
     * Cursor order of the seven actions; e.g. moving forward from index 1 gives selectedItem 6,
     * which opens the save prompt.
     */
    private   int[] menuOrder    = {0, 4,6, 5, 1, 2, 3};
    /**
     * Frame width 29 and height 23 of the selector arrow image; [3] is the y of the menu row.
     */
    private int[]              selectorLayout              = { 29, 23, 0, 260 };
    private  StoryScreen            storyScene     = null;
	private  Image           spareImage   = null;
    private GameCanvas       hostCanvas   = null;
    private MusicPlayer music    = null;
	
  
	/**
	 * Only stores the canvas; every resource comes later through init.
	 */
	public MenuScreen(GameCanvas canvas)
	{
		hostCanvas = canvas;
	}
    /**
     * Pause state 2 lets the next key -7 resume, and the repaint shows the paused screen at once.
     */
    public final void onShow()
    {
        pauseState = 2;
        hostCanvas.repaint();
    }
    
    public final void onHide()
    {
        pauseState = 1;
        if (GameConfig.musicOn && music != null)
        {
            music.stop();
        }
    }
	
	
  /**
   * Opens or creates the store and reads slots 1 and 2 into saveSlots rows 0 and 1; init runs this
   * at step 13.
   */
  private void loadSaves()
    {
        saveStore = new ScoreStore();
        saveStore.openOrCreate();
        saveSlots = new int[2][20];
        for (int i = 0; i < saveSlots.length; ++i)
        {
            saveSlots[i] = saveStore.load(i + 1);
        }
    }
	
	 /**
	  * Uses UI images 6 and 5 loaded at init step 7, so this must come after that step.
	  */
	 public final void showMainMenu()
    {
        scorePanel = new Panel(menuImages[6], menuImages[5], 0, this, null);
        state = 1;
    }
	 
    /**
     * True resets stage, level, kill count and progress flags before switching the canvas to scene
     * 4; false only returns to the menu.
     */
    public final void onConfirm(boolean newGame)
    {
        if (newGame)
        {
            GameConfig.stage = 1;
            GameConfig.level = 1;
            GameConfig.killCount = 0;
            GameConfig.stageAdvancing = false;
            GameConfig.onBossLevel = false;
            GameConfig.selectedRow = 0;
            hostCanvas.switchScene(4);
        }
        else
        {
            state = 1;
        }
    }
    
     public final void pointerPressed(int x, int y)
    {
        // taps on the left and right soft key areas act as the soft keys
        if (DrawUtil.isInRect(x, y, x, 308, 26, 320))
        {
            this.keyPressed(-6);
        }
        else if (DrawUtil.isInRect(x, y, 214, 308, 240, 320))
        {
            this.keyPressed(-7);
        }

    }

   
     /**
      * A non-zero pauseState draws just the paused screen; otherwise the screen is cleared and
      * state picks the content.
      */
     public final void render(Graphics g)
    {
        if (pauseState > 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
			  g.setColor(-1);
				g.drawString("暂停中", GameConfig.centerX, GameConfig.centerY, 17);
                g.drawString("返回", 240, 320, 40);
            
            	return;
        }
        else{
			g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            switch (state)
            {
               case 0:
                if (storyScene != null)
                {
                    storyScene.paintAndAdvance(g, 0);
                }
				
			   break;
				 case 1:
                g.drawImage(menuImages[1], GameConfig.centerX, 0, 17);
                g.drawImage(titleImage, GameConfig.centerX, 70, 17);
                // Alternates 0 and 1 per frame, shifting both selector arrows one pixel right
                // together.
                int blink = frameTick % 2;
               DrawUtil.drawFrame(g, menuImages[0], 0, selectorLayout[0], selectorLayout[1], GameConfig.centerX - 50 - 34 + blink, selectorLayout[3]);
                DrawUtil.drawFrame(g, menuImages[0], 1, selectorLayout[0], selectorLayout[1], GameConfig.centerX + 50 + 4 + blink, selectorLayout[3]);

                // The label cell index is menuOrder[cursorIndex], the same value as selectedItem,
                // so the label always matches the action confirm would run.
                DrawUtil.drawCell(g, menuImages[2], 0, menuOrder[cursorIndex], 101, 26, GameConfig.centerX - 50 - 1, selectorLayout[3] - 2);
					 
               
                break;
					case 4:
                g.setColor(-1);
                g.drawString("设  置", GameConfig.centerX, 5, 17);
                // The text offers the opposite of the current setting, matching the toggle in
                // keyPressed state 4.
                if (GameConfig.musicOn)
                {
                    g.drawString("音乐：关闭？", GameConfig.centerX, GameConfig.centerY, 17);
                }
                else
                {
                    g.drawString("音乐：开启？", GameConfig.centerX, GameConfig.centerY, 17);
                }

                
                DrawUtil.drawSoftKeys(g, true, true, 4, 1);
                break;
				 case 2:
                // With a save, [1] and [2] are shown as stage-level, the same values keyPressed
                // loads into GameConfig on confirm.
                if (saveSlots[0][0] == 0)
                {
                    g.setColor(-1);
                    g.drawString("现无存档", GameConfig.centerX, GameConfig.centerY, 33);
                    g.drawString("是否开启新游戏", GameConfig.centerX, GameConfig.centerY + 4, 17);
                }
                else
                {
                    g.setColor(-1);
                    g.drawString("当前存档：" + saveSlots[0][1] + "-" + saveSlots[0][2], GameConfig.centerX, GameConfig.centerY, 33);
                    g.drawString("是否读取游戏", GameConfig.centerX, GameConfig.centerY + 4, 17);
                }
            DrawUtil.drawSoftKeys(g, true, true, 8, 9);
            break;
				
			case 5:	
				g.setColor(0);
                g.fillRect(0, 0, 240, 320);
				// The first clip limits the image to y 30..290; the second lets the header image
				// drawn at the top cover the band above it.
				g.setClip(0, 30, 240, 320 - 60);
                g.drawImage(menuImages[7], GameConfig.centerX, 290 + scrollY, 17);
                g.setClip(0, 0, 240, 320 - 60);
                g.drawImage(menuImages[3], GameConfig.centerX, 0, 17);
			// The image top is at 290 + scrollY, so it restarts once the whole image has risen
			// above y 0.
			this.scrollY -= 2;

                
				if (this.scrollY < -(menuImages[7].getHeight() + 320 - 30))
                {
                    this.scrollY = 0;
                }
                DrawUtil.drawSoftKeys(g, false, true, 13, 1);
                
                break;
				case 6:
			
                if (aboutPanel != null)
                {
                    aboutPanel.drawScreen(g);
                }

                
                DrawUtil.drawSoftKeys(g, false, true, 0, 1);
                break;
				
			case 7:
                g.setColor(-1);
                g.drawString("是否退出?", GameConfig.centerX, GameConfig.centerY, 17);
                DrawUtil.drawSoftKeys(g, true, true, 8, 9);
                break;
				case 8:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(null, GameConfig.centerX, GameConfig.centerY, 3);

                DrawUtil.drawSoftKeys(g, true, true, 8, 9);
                break;
				 case 9:
                break;
			case 10:
					if (this.storyScene != null)
                {
                    this.storyScene.paintAndAdvance(g, 1);
                }
				break;
				
			}
            }
        }
    
  

   
    /**
     * Counts frames only while not paused, wrapping to 0 past 100000; the count's parity drives
     * the blinking arrows.
     */
    public final void update()
    {
        if (pauseState > 0)
        {
            return;
        }
        ++frameTick;
        if (frameTick > 100000)
        {
            frameTick = 0;
        }
    }

   
    public final void keyPressed(int keyCode)
    {
        // All key values compared below are those DrawUtil.translateKey returns.
        int key = DrawUtil.translateKey(keyCode);
        if (pauseState > 0)
        {
            // While paused, every other key is swallowed; resuming restarts the music with stop
            // then play.
            if (pauseState == 2 && key == -7)
            {
                if (GameConfig.musicOn && music != null)
                {
                    music.stop();
                    music.play();
                }

                pauseState = 0;
            }

           
            return;
        }

        // The label lets the nested switches leave the whole state switch in one step.
        stateSwitch:
        switch (this.state)
        {
			case 0:
            break;
			case 1:
            switch (key)
            {
                case -6:
                case -5:
                    // A selectedItem outside 0..6 falls through to the default and does nothing.
                    switch (this.selectedItem)
                    {
                        case 0:
                            this.onConfirm(true);
                            break stateSwitch;
                        case 1:
							state = 5;
                            break stateSwitch;
                        case 2:
							if (aboutPanel == null){
							aboutPanel = new AboutScreen();
								}
							state = 6;
                            break stateSwitch;
						case 3:
							this.state = 7;
                            break stateSwitch;
						case 4:
							this.hostCanvas.midlet.showWap();
							break stateSwitch;
						case 5:
							this.state = 4; 
							break stateSwitch;
					case 6:
								state = 2;
								break stateSwitch;
                       
                    }
                default:
                    break stateSwitch;
                case -4:
                case -2:
					
                // Pre-increment then wrap: index 6 becomes 7, which exceeds 6, so it goes to 0.
                this.cursorIndex = ++this.cursorIndex > this.menuOrder.length - 1 ? 0 : this.cursorIndex;
                this.selectedItem = this.menuOrder[this.cursorIndex];
                    break stateSwitch;
                case -3:
                case -1:
                // Index 0 becomes -1, which wraps to 6.
                this.cursorIndex = --this.cursorIndex < 0 ? this.menuOrder.length - 1 : this.cursorIndex;
                this.selectedItem = this.menuOrder[this.cursorIndex];
            }

            break;
			
			case 2:
			 // With no save, -6 switches to scene 5 without onConfirm's resets; with a save, -6
			 // sets loadingSave and loads the stored stage and level before switching to scene 4.
			 if (saveSlots[0][0] == 0)
            {
                if (key == -6)
                {
                    hostCanvas.switchScene(5);
                    return;
                }
                else if (key == -7)
                {
                    state = 1;
                    return;
                }
            }
            else if (key == -6)
            {
                GameConfig.loadingSave = true;
                GameConfig.stage = saveSlots[0][1];
                GameConfig.level = saveSlots[0][2];
                hostCanvas.switchScene(4);
                return;
            }
            else if (key == -7)
            {
                state = 1;
                return;
            }

            
            break;
			
			case 4:
			
			   switch (key)
            {
                case -7:

                    
                    state = 1;
                   
                    break stateSwitch;
                case -6:
                case -5:
                    // Needs music to be set, which init step 10 does.
                    if (GameConfig.musicOn)
                    {
                        GameConfig.musicOn = false;
                        this.music.stop();
                    }
                    else
                    {
                         GameConfig.musicOn = true;
                        this.music.play();
                     }

                      break stateSwitch;
                
                }
			break;
			  case 5:
			  switch (key)
					{
				case -7:

					 // Reset so the image scrolls from the start next time.
					 scrollY = 0;
                    state = 1;
                   

					break stateSwitch;
					}
			break;
				
			case 6:
			case 9:
			 // The key reaches the panel first so paging works; -6, -7 and -5 then close it and
			 // free its text and image.
			 if (aboutPanel != null)
                {
                    aboutPanel.onKey(key);
                }

                if (key == -6 || key == -7 || key == -5)
                {
                    state = 1;
                    if (aboutPanel != null)
                    {
                        aboutPanel.releaseResources();
                        aboutPanel = null;
                    }
                }

                
                
                break;
			case 7:
			// Key -6 stops the canvas; key -7 returns to the menu.
			if (key == -6)
                {
                    hostCanvas.stop();
                   
                }
                else if (key == -7)
                {
                    state = 1;
                 }

               break;
			case 8:
			 if (key == -6)
                {
                    hostCanvas.midlet.showWap();
                    hostCanvas.stop();
                }
                else
                {
                    if (key == -7)
                    {
                        hostCanvas.stop();
                    }
                }

                break;
			case 10:
			if (this.storyScene != null)
                {
                    this.storyScene.handleKey(key);
                }

                
                
                break;
		
			
		
		}
    }

   
    public final void keyReleased(int keyCode)
    {
    }
	
	
	/**
	 * SplashScreen calls this once for each step from 4 to 20 in order; steps with no work here do
	 * nothing.
	 */
	public final void init(int step)
    {
        switch (step)
        {
		case 7:

                this.titleImage = DrawUtil.loadImage("/menu/ps.png");
                // Eight slots: 0-3 from back0-back3, 4 left null, 5 and 6 for the panel, and 7 for
                // the scrolling image of state 5.
                menuImages = new Image[8];

                int i;
                for (i = 0; i < 5; ++i)
                {
                    if (i != 4)
                    {
                        menuImages[i] = DrawUtil.loadImage("/menu/back" + i + ".png");
                    }
                }

                this.menuImages[5] = DrawUtil.loadImage("/ui/ui_5.png");
                menuImages[6] = DrawUtil.loadImage("/ui/ui_2.png");
               menuImages[7] = DrawUtil.loadImage("/menu/back5.png");
			
                break;
			case 17:
               // Runs after images (step 7), music (10) and saves (13) exist.
               this.frameTick = 0;
                GameConfig.firstRun = false;
               
                // the story intro is switched off; the main menu is shown directly
                if (false)
                {
                    this.storyScene = new StoryScreen(this);
                    this.storyScene.start(0);
                    this.state = 0;
                    GameConfig.firstRun = false;
                }
                else
                {
                    this.showMainMenu();
                }

                this.scrollY = 0;
                break;
			
			case 10:
               // Any earlier player is stopped and closed first, so a repeated step 10 leaves only
               // one open.
               if (music != null)
                {
                    music.stop();
                    music.close();
                    music = null;
                }

               music = new MusicPlayer("/sound/game.mid", 0, 100);
                if (GameConfig.musicOn)
                {
                    music.play();
                }

               
                break;
			
			
			case 13:
                this.loadSaves();
                break;
			case 16:
			
			break;
			
		case 9:
			
			break;
		case 8:
			
			break;


			
		case 12:
			break;	
		case 14:
			
			break;
  case 11:
			break;
		case 15:
			
			break;
		case 6:
		
			break;
			
		    }
              }
    
	
	/**
	 * Releases the story and panel objects, drops image and save references, stops and closes the
	 * music, then clears hostCanvas last, after requesting a collection.
	 */
	public final void dispose()
    {
        this.titleImage = null;
       this.saveStore = null;
        this.saveSlots = null;
        if (this.storyScene != null)
        {
            this.storyScene.dispose();
            this.storyScene = null;
        }

        if (this.scorePanel != null)
        {
            this.scorePanel.release();
            this.scorePanel = null;
        }
		
		if (this.menuImages != null){
                for (int i = 0; i < this.menuImages.length; ++i)
                {
                    if (this.menuImages[i] != null)
                    {
                        this.menuImages[i] = null;
                    }
                }

                this.menuImages = null;
            }


        if (this.music != null)
        {
            this.music.stop();
            this.music.close();
            this.music = null;
        }

       
        System.gc();
        this.hostCanvas = null;
    }
 
}
