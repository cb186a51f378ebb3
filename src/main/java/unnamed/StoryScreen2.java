/*
 * Shows the opening story as text scrolling up through a clipped box, then hands over to scene 4,
 * or to scene 3 on the right soft key. Init step 9 wraps storyLines into lines and resets
 * scrolling. update moves the text; once it has passed, update resets the shared GameConfig
 * progress the same way an early skip in keyPressed does. phase also has stage-select (-1) and
 * level-adjust (-4) branches in render and keyPressed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;

public final class StoryScreen2 extends Scene {
	private boolean scrollStarted = false;
	private boolean confirmed = false;
	private boolean finished = false;
	private Image background = null;
    private int frameCounter = 0;
	private Vector lines = null;
	private int marginX = 10;
	private int textTop = 90;
	/**
	 * The text box is 220 pixels wide and 200 high, running from y 90 to 290 on the 240x320
	 * screen.
	 */
	private int textWidth = (240 - (marginX << 1));
	private int textHeight = (320 - textTop - 30);
	private GameCanvas controller = null;
	private Image[] images = null;


	// -1 选关界面，0 滚动剧情文本，-4 调节初始生命
	private int phase = 0;
	private int totalHeight = 0;
	private int scrollY = 0;

	private String[] storyLines = {
			"     出发，先突破敌人的包围圈再说！",
	};

	public StoryScreen2(GameCanvas controller) {
		this.controller = controller;
	}

	public final void init(int sceneId) {
		// 按初始化步骤分段准备数据
		switch (sceneId) {
			case 6:
			return;
			case 9:// 游戏一开始的剧情画面
			frameCounter = 0;
			lines = null;
			System.gc();
			lines = new Vector();
			for (int i = 0; i < storyLines.length; i++)
				DrawUtil.wrapText(lines, storyLines[i], textWidth, 0);
			// totalHeight counts wrapped lines, not source strings; scrollY starts at -40, so the
			// first line begins at y 280, just above the box's bottom edge at 290.
			totalHeight = (lines.size() * DrawUtil.lineHeight);
			scrollY = -40;
			scrollStarted = false;
			confirmed = false;
			finished = false;
			phase = 0;
			return;
			case 12:
			return;
			case 13:// 创建图片数组
			images = new Image[3];
			return;
		}
	}

	// 处理画布指针事件
	public final void pointerPressed(int x, int y) {
		if (DrawUtil.isInRect(x, y, x, 308, 26, 320)) {
			// The left soft key
			keyPressed(-6);
		} else if (DrawUtil.isInRect(x, y, 214, 308, 240, 320)) {
			// The right soft key
			keyPressed(-7);
		}
	}

	public final void render(Graphics g) {
		switch (phase) {
			case -1: // 选关界面
				g.drawImage(null, GameConfig.centerX, GameConfig.centerY,
						Graphics.HCENTER | Graphics.VCENTER);
				// 绘制选关编号
				
				DrawUtil.drawCell(g, images[0], 0, GameConfig.stage - 1, 90, 31, GameConfig.centerX-45, 10);
				// 绘制左右提示
				if (GameConfig.stage > GameConfig.firstStageBossLevel)
					DrawUtil.drawFrame(g, images[1], 1, 14, 14, 5 + frameCounter % 2, GameConfig.centerY);
				// The arrows shift by one pixel on alternate frames; the left one shows only above
				// firstStageBossLevel and the right one only below bossLevel.
				if (GameConfig.stage < GameConfig.bossLevel)
					DrawUtil.drawFrame(g, images[1], 3, 14, 14, 216 - frameCounter % 2, GameConfig.centerY);
				DrawUtil.drawSoftKeys(g, true, true, 2, 1);
				break;
			case 0: // 滚动文本
				if (lines != null) {
					g.setColor(0xffffff);
					g.setClip(marginX, textTop, textWidth, textHeight);
					// Each line sits at 320 + scrollY + lineHeight * i; the clip hides anything
					// outside the box, and the full-screen clip is restored afterwards for the
					// soft keys.
					for (int i = 0; i < lines.size(); i++) {
						g.drawString((String) lines.elementAt(i), marginX, 320 + scrollY + DrawUtil.lineHeight * i, 0);
					}
					g.setClip(0, 0, 240, 320);
				}
				DrawUtil.drawSoftKeys(g, true, true, 6,1);
				break;
			case -4:
				int px = GameConfig.centerX - 30;
				int py = GameConfig.centerY+3;
				g.setColor(0xffffff);
				g.fillRect(px, GameConfig.centerY, 60, 15);

				if (GameConfig.stage == 3) {
					DrawUtil.drawNumber(g, images[2], px + 14, py, 7, 9, 1, 1, 1, false);
					DrawUtil.drawFrame(g, images[2], 11, 7, 9, px + 24, py);
					DrawUtil.drawNumber(g, images[2], px + 34, py, 7, 9, 2, GameConfig.level + 1, 1, true);
				} else if (GameConfig.stage == 5) {
					DrawUtil.drawNumber(g, images[2], px + 14, py, 7, 9, 1, 2, 1, false);
					DrawUtil.drawFrame(g, images[2], 11, 7, 9, px + 24, py);
					DrawUtil.drawNumber(g, images[2], px + 34, py, 7, 9, 2, GameConfig.level + 1, 1, true);
				}
				// 绘制左右提示
				if (frameCounter % 20 > 5) {
					DrawUtil.drawFrame(g, images[1], 1, 14, 14, px - 30, GameConfig.centerY);
					DrawUtil.drawFrame(g, images[1], 3, 14, 14, px + 70, GameConfig.centerY);
				}
				DrawUtil.drawSoftKeys(g, true, true, 4, 1);
				break;
		}
	}

    
	public final void update() {
			switch (phase) {
				case 0: // 滚动文本更新
					scrollY -= 2;
					// At this limit the last line lies above the box's top edge. For example, one
					// wrapped line with lineHeight 16 gives a limit of -266, reached after 113
					// updates from -40.
					if (scrollY <= -totalHeight - textHeight - 50) {
						scrollY = 0;
						GameConfig.stage = 1;
						GameConfig.level = 1;
						GameConfig.killCount = 0;
						GameConfig.stageAdvancing = false;
						GameConfig.onBossLevel = false;
						GameConfig.selectedRow = 0;
						phase = -1;
						controller.switchScene(4);
					}
					break;	
			}
		// frameCounter keeps counting in every phase for the blinking arrows and wraps to 0 after
		// passing 100000.
		if (++frameCounter > 100000)
			frameCounter = 0;
	}

	public final void keyPressed(int keyCode) {
		int key = DrawUtil.translateKey(keyCode);
		switch (phase) {
			case -4: // 调节生命
				switch (key) {
					// Level cycles through 0 to 9 in both directions; keys not listed fall through
					// to the stage-select case and return.
					case -4:
						GameConfig.level++;
						if (GameConfig.level > 9)
							GameConfig.level = 0;
						return;
					case -3:
						GameConfig.level--;
						if (GameConfig.level < 0)
							GameConfig.level = 9;
						return;
					case -7:
						GameConfig.level = 0;
						phase = -1;
						return;
					case -6:
					case -5:	
						return;
				}
			case -1: // 选关界面
				return;
			case 0: // 文本界面
				switch (key) {
					// Skipping applies the same GameConfig reset as the end of scrolling in
					// update, so both paths start the game at stage 1, level 1.
					case -6:
					case -5:
						GameConfig.stage = 1;
						GameConfig.level = 1;
						GameConfig.killCount = 0;
						GameConfig.stageAdvancing = false;
						GameConfig.onBossLevel = false;
						GameConfig.selectedRow = 0;
						phase = -1;
						controller.switchScene(4);
						return;
					case -7:
						controller.switchScene(3);
						return;
				}
				return;
		}
	}

	public final void keyReleased(int keyCode) {
	}

	public final void dispose() {
			// Nulls each image slot and the line list before collecting garbage; the controller is
			// released last.
			if (images != null) {
				images[0] = null;
				images[1] = null;
				images[2]=null;
				images = null;
			}
			if (lines != null) {
			lines = null;
			}
			System.gc();
			controller = null;

	}

	public final void onHide() {
	}

	public final void onShow() {
			
	}

}
