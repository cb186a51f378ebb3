/*
 * Drives the in-game scene. init is fed step numbers one at a time to load music, create the
 * GameScene world and its images, read the save slots, build the dialog and create the player.
 * Step 8 must come before steps 9 to 18, because those steps dereference world. After loading,
 * render, update and the key handlers each branch on stage, handing drawing, ticking and keys to
 * world, to the dialog box, or to end-of-stage and confirmation screens. A nonzero pauseState
 * overrides every stage in render, update and keyPressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;

// 类名必须和文件名一样
public final class GameScreen extends Scene {
	Image endingImage;
	//是否暂停
	private int pauseState=0;

	public MusicPlayer bgm = null;

	GameCanvas controller = null;

	private DialogBox dialog = null;
	GameScene world = null;
	ScoreStore saveStore = null;
	private Panel cache = null;

	int[][] saveSlots = null;

	private Image[] images = null;
	
	/**
	 * Other values are also used: 6 draws only soft keys, 12 overlays endingImage, 13 shows the
	 * all-clear screen, and 7, 8, 9 and 11 draw the world; a value no branch names draws and
	 * updates nothing.
	 */
	int stage =0;
	//场景阶段。 
	// 0 对话中，右软键跳过
	// 1 主游戏，用户可操作
	// 2 弹出菜单，按键交给菜单处理
	// 3 主持续动画，仍可移动
	// 4 关卡结束（空场）
	// 5 返回主菜单确认，取消时回到第4或12步

	private byte exitChoice = 0;   // 0:未选择, 1:菜单, 2:通关


	public GameScreen(GameCanvas c) {
		controller = c;
	}

	public final void init(int sceneId) {
		// 按初始化步骤分段加载资源
		switch (sceneId) {
			// Any previous player is stopped and closed before the game track is created; the step
			// then falls into case 6 and returns with stage set to 1.
			case 19:
				if (bgm != null) {
					bgm.stop();
					bgm.close();
					bgm = null;
				}
				bgm = new MusicPlayer("/sound/game.mid", 0, 100);
				if (GameConfig.musicOn) {
					bgm.play();
				}
				stage =1;
			case 6:
				return;
			case 7:
				return; 
			case 8:
				world = new GameScene(this);
				return;
			case 9:// 加载图片
				world.bulletImages = new Image[8];
				world.bulletImages[0] = DrawUtil.loadImage("/game/b_01.png");
				world.bulletImages[1] = DrawUtil.loadImage("/pro/d_0.png");
				world.bulletImages[2] = DrawUtil.loadImage("/game/npc_b_1.png");
				world.bulletImages[3] = DrawUtil.loadImage("/game/npc_b_2.png");
				world.bulletImages[4] = DrawUtil.loadImage("/game/npc_b_3.png");
				world.bulletImages[5] = DrawUtil.loadImage("/game/npc_b_4.png");
				world.bulletImages[6] = DrawUtil.loadImage("/game/npc_b_5.png");
				world.bulletImages[7] = DrawUtil.loadImage("/pro/d_1.png");
				// Only indices 3 and 4 are filled, from effect_04.png and effect_05.png; indices 0
				// to 2 stay null.
				world.effectFrames = new Image[5];
				// 只加载后两帧特效
				for (int i = 0; i < world.effectFrames.length; i++) {
					if (i >= 3) {
						world.effectFrames[i] = DrawUtil.loadImage("/effect/effect_0" + (i + 1) + ".png");
					}
				}
				return;
			case 10:
				world.loadUiImages();
				return;
			case 11:
				world.loadProImages();
				return;
			case 12:
				// loadSaves must run before the DialogBox is built in this same step.
				loadSaves();// 读取存档
				dialog = new DialogBox(this);
				return;
			case 13:
				world.resetBackground();
				return;
			case 14:
				world.initNpcSprites();
				return;
			case 15:
				world.player = new BattleScreen(
					world,
					"/game/hero.sprite",
					"/game/hero.png",
					"/effect/boo.sprite",                     
					world.effectImage
				);
				// The player's energy is restored and the next level threshold starts at one
				// levelScoreStep.
				world.player.restoreEnergy();
				world.nextLevelScore = world.levelScoreStep;
				return;
			case 16:
				world.restartStage();
				return;
			case 17:
				return;
			case 18:
				world.startStage();
				return;
		}
	}

	/**
	 * Reads store slots 1 and 2 into rows 0 and 1; each int[20] row allocated here is replaced by
	 * the array that load returns.
	 */
	private void loadSaves() {
		saveStore = new ScoreStore();
		saveStore.openOrCreate();
		saveSlots = new int[2][20];
		for (int i = 0; i < saveSlots.length; i++) {
			saveSlots[i] = saveStore.load(i + 1);
		}

	}

	public final void render(Graphics g) {
		// The pause screen is drawn on a fixed 240x320 area and replaces whatever stage is
		// current.
		if (pauseState > 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("暂停中", GameConfig.centerX, GameConfig.centerY, (Graphics.HCENTER | Graphics.TOP));
			g.drawString("返回", 240, 320, (Graphics.BOTTOM | Graphics.RIGHT));
			return;
		}
		switch (stage) {
			case 0:
				// 对话/关卡间过渡
				world.render(g);
				g.setColor(0x000000);
				g.fillRect(0, 260, 240, 60);
				g.setColor(0xff0000);
				g.drawString("对话中......", 10, 270, 0);

				break;
			case 1:
				world.render(g);
				break;
			case 2:
				world.render(g);
				dialog.paint(g);
				break;
			case 3:
				world.render(g);
				break;
			case 4:
				world.paintHud(g);
				break;
			case 5:
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("返回主菜单", GameConfig.centerX, GameConfig.centerY, Graphics.HCENTER | Graphics.TOP);
				DrawUtil.drawSoftKeys(g, true, true, 8,9);
				break;
			case 6:
				DrawUtil.drawSoftKeys(g, false, true, 4 , 3);
				break;
			case 7:
				world.render(g);
				break;
			case 8:
				world.render(g);
				break;
			case 9:
				world.render(g);
				break;
			case 11:
				world.render(g);
				break;	
			case 12:// 通关
				world.render(g);
				if (endingImage != null) {
					g.drawImage(endingImage, GameConfig.centerX, GameConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
				}
				DrawUtil.drawSoftKeys(g, true, true, 4, 3);
				break;
			case 13:// 游戏通关
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("恭喜！！", GameConfig.centerX, GameConfig.centerY, (Graphics.HCENTER | Graphics.TOP));
				g.drawString("游戏全部通关", GameConfig.centerX, GameConfig.centerY + DrawUtil.lineHeight,(Graphics.HCENTER | Graphics.TOP));
				DrawUtil.drawSoftKeys(g, true, true, 4,3);
				break;
		}
	}

	public final void update() {
		if (pauseState > 0) {
			return;
		}
		// Stages 2, 4 and 5 do not tick the world, so gameplay stands still behind the menu,
		// end-of-stage and confirmation screens.
		switch (stage) {
			case 1:
				world.update();
				break;
			case 2:
				break;
			case 3:
				world.update();
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
				// frameCounter rises by two per call here, once on this line and once in the test,
				// and wraps to 0 after passing 100000.
				world.frameCounter++;
				if (++world.frameCounter > 100000)
					world.frameCounter = 0;
				break;
			case 8:
				world.update();
				break;
			case 9:
				world.update();
				break;
			case 11:
				world.update();
				break;
		}
	}

	public final void keyPressed(int keyCode) {
		int key = DrawUtil.translateKey(keyCode);
		if (pauseState > 0) {
			// Only state 2 reacts to keys; in state 1 every key is dropped. When music is on, the
			// track is restarted with stop then play.
			if (pauseState == 2) {
				if (key == -7) { // 右软键返回
					if (GameConfig.musicOn && bgm != null) {
						bgm.stop();
						bgm.play();
					}
					pauseState = 0;
				}
			}
			return;
		}
		switch (stage) {
			case 0:
				switch (key) {
					case -7:
						// 右软键跳过对话
						stage = 1;
						break;
					case -6:
					case -5:
						// 左软键、确定键无操作
						break;
					default:
						break;
				}
				break;
			case 1:// 游戏状态，但对于菜单激活等可以改成2

				// 左软键打开菜单

				if (key == -6 && world.mode == 0) {
					stage = 2;
					break;
				}
				// Keys other than the menu shortcut go to the world, and so does the left soft key
				// whenever world.mode is nonzero.
				world.pressKey(key);
				break;
			case 2:
				if (dialog != null) {
					dialog.handleKey(key);
				}
				break;
			case 3:
				world.pressKey(key);
				break;
			case 4:
				// End-of-stage keys count only once world.stageStep is -10; before that every key
				// is ignored in this stage.
				if (world.stageStep == -10) {
					if (key == -6) {
						GameConfig.stageAdvancing = false;
						// When stage has reached lastStage the game is complete, so show
						// the final screen. Otherwise advance one stage with lives reset to 1.
						if (GameConfig.stage >= GameConfig.lastStage ) {
							stage = 13;
							GameConfig.onBossLevel = false;
						}
						else {
							// stageAdvancing is true only while exitStage runs, and it is false
							// again before stage returns to 1.
							GameConfig.stageAdvancing = true;
							GameConfig.onBossLevel = false;
							GameConfig.stage += 1;
							GameConfig.level = 1;
							world.exitStage();
							GameConfig.stageAdvancing = false;
							stage = 1;
							if (world.moneyImages != null) {
								for (int i = 0; i < world.moneyImages.length; i++)
									world.moneyImages[i] = null;
								world.moneyImages = null;
							}
						}
						break;
					} else if (key == -7 && GameConfig.stage < GameConfig.lastStage ){
						exitChoice = 1;
						stage = 5;
					}
				}
				
				
				break;
			
			case 5:
				if (key == -6) { // 左软键确认
					controller.switchScene(3);
					return;
				} else if (key == -7) { // 右软键取消
					// If exitChoice is 0, the right soft key leaves stage at 5.
					if (exitChoice == 1) {
						stage = 4;
					} else if (exitChoice == 2) {
						stage = 12;
					}
					break;
				}
				break;
			case 6:
				if(key == -7){
				stage = 13;
				break;
				}
				break;
			case 8:
				world.pressKey(key);
				break;
			case 9:
				world.pressKey(key);
				break;
			case 11:
				break;
			case 12:
				// Both soft keys leave for scene 3; only the left one clears endingImage first.
				if (key == -6) { // 左软键确认
					endingImage= null;
					controller.switchScene(3);
					return;
				} else if (key == -7) { // 右软键取消
					controller.switchScene(3);
					return;
				}
				break;
			case 13:
			//点击返回主菜单
				if (key == -5 //中键
					|| key == -6    // 左软键
					|| key == -7    // 右软键
				) {
					controller.switchScene(3);
					return;
				}
				break;
		}
	}

	public final void keyReleased(int keyCode) {
		int key = DrawUtil.translateKey(keyCode);
		switch (stage) {
			case 0:
				break;
			case 1:
				// Key release routes to releaseKey, while key press routes to pressKey, in the
				// same stages.
				world.releaseKey(key);
				break;
			case 2:
				break;
			case 3:
				world.releaseKey(key);
				break;
			case 8:
				world.releaseKey(key);
				break;
			case 9:
				world.releaseKey(key);
				break;
		}
	}

	// 处理画布指针事件
	public final void pointerPressed(int x, int y) {
		// Taps in the strip from y 308 to 320 become soft-key codes and go through keyPressed, so
		// the pause and stage rules apply to them as to real keys; the right key's area spans x
		// 214 to 240.
		if (DrawUtil.isInRect(x, y, x, 308, 26, 320)) {
			keyPressed(-6);
		} else if (DrawUtil.isInRect(x, y, 214, 308, 240, 320)) {
			keyPressed(-7);
		}
	}

	public final void onShow() {
		// Showing the scene again does not resume play: state 2 waits for the right soft key, and
		// keys pressed before hiding are released so none are left held.
		pauseState = 2;
		controller.repaint();

		if(world != null && world.player != null) {
        world.player.releaseAllKeys();
   	 }
	}

	public final void onHide() {
		// The music is stopped but not closed, so keyPressed can play the same player again on
		// resume.
		pauseState = 1;
		if (GameConfig.musicOn && bgm != null) {
			bgm.stop();
		}
	}

	public final void dispose() {
		System.gc();
		saveSlots = null;
		saveStore = null;
		if (dialog != null) {
			System.gc();
			dialog = null;
		}
		if (bgm != null) {
			bgm.stop();
			bgm.close();
			bgm = null;
		}
		controller = null;
		System.gc();
	}

}
