/*
 * Runs the in-game pause menu as a state machine over state: 0 shows the option list, -1 a
 * boss-level refusal, 1 a scrolling image screen, 2 the sound toggle, 3 a timed saving notice, 4
 * the save confirmation and 5 the return-to-menu confirmation. handleKey changes state and acts on
 * the owning GameScreen, and paint draws whatever the current state shows, so both must use the
 * same state values. Confirming a save copies player and world values into the owner's first save
 * slot and passes it to the save store.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {
	/**
	 * Option id under the cursor, taken from optionIds; it starts at 0 to match cursor 0.
	 */
	private int selected = 0;
	/**
	 * Option ids in display order; each id is both the frame drawn from uiImages[7] and the action
	 * chosen in handleKey.
	 */
	private int[] optionIds = {
			0,1,4,3,5
	};
	/**
	 * Width and height of one menu row; rows start at y 127 and step down by the height.
	 */
	private int[] itemSize = {95, 22};
	/**
	 * Vertical offset of the scrolling image in state 1; each paint lowers it by 2.
	 */
	private int scrollY = 0;
	private int cursor = 0;
	private Image[] backgrounds = null;
	private GameScreen owner = null;
	private int state = 0;
	/**
	 * Counts paints in state 3; on the 51st paint the notice returns to the menu.
	 */
	private int timer = 0;

	public DialogBox(GameScreen owner) {
		this.owner = owner;
		this.state = 0;
	}

	public final void paint(Graphics graphics) {
		int i;
		switch(this.state) {
			case -1:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawString("BOSS关卡不能", GameConfig.centerX, GameConfig.centerY, 17);
				graphics.drawString("进行此项操作", GameConfig.centerX, GameConfig.centerY + DrawUtil.lineHeight, 17);
				DrawUtil.drawSoftKeys(graphics, true, true, 4, 1);
				return;
			case 0: {
				for(i = 0; i < this.optionIds.length; ++i) {
					// Row i is drawn at y 127 + 22 * i, and the highlight frame is drawn over the
					// cursor row.
					DrawUtil.drawFrame(graphics, this.owner.world.uiImages[8], 0, this.itemSize[0], this.itemSize[1], GameConfig.centerX - this.itemSize[0] / 2, 127 + i * this.itemSize[1]);
					if (this.cursor == i) {
						DrawUtil.drawFrame(graphics, this.owner.world.uiImages[8], 1, this.itemSize[0], this.itemSize[1], GameConfig.centerX - this.itemSize[0] / 2, 127 + this.cursor * this.itemSize[1]);
					}

					DrawUtil.drawFrame(graphics, this.owner.world.uiImages[7], this.optionIds[i], 53, 14, GameConfig.centerX - 27, 129 + i * this.itemSize[1] + 1);
				}

				DrawUtil.drawSoftKeys(graphics, true, true, 4, 10);
				return;
			}
			case 1: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setClip(0, 30, 240, 260);
				graphics.drawImage(this.backgrounds[1], GameConfig.centerX, 290 + this.scrollY, 17);
				graphics.setClip(0, 0, 240, 260);
				graphics.drawImage(this.backgrounds[0], GameConfig.centerX, 0, 17);
				this.scrollY -= 2;
				// Restarts the scroll once the image has moved past its height plus 290 pixels;
				// for a 400-pixel image, that happens when scrollY drops below -690.
				if (this.scrollY < -(this.backgrounds[1].getHeight() + 320 - 30)) {
					this.scrollY = 0;
				}

				DrawUtil.drawSoftKeys(graphics, false, true, 13, 1);
				return;
			}
			case 2:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawString("设    置", GameConfig.centerX, 5, 17);
				// The text offers the opposite of the current setting, which is what confirming in
				// state 2 does.
				if (GameConfig.musicOn) {
					graphics.drawString("声音：关闭?", GameConfig.centerX, GameConfig.centerY, 17);
				} else {
					graphics.drawString("声音：开启?", GameConfig.centerX, GameConfig.centerY, 17);
				}

				DrawUtil.drawSoftKeys(graphics, true, true, 4, 1);
				return;
			case 3:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawString("保存中...", GameConfig.centerX, GameConfig.centerY, 17);
				++this.timer;
				if (this.timer > 50) {
					this.timer = 0;
					this.state = 0;
					return;
				}
				break;
			case 4:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawString("是否保存?", GameConfig.centerX, GameConfig.centerY, 17);
				DrawUtil.drawSoftKeys(graphics, true, true, 8, 9);
				return;
			case 5:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawString("返回主菜单?", GameConfig.centerX, GameConfig.centerY, 17);
				DrawUtil.drawSoftKeys(graphics, true, true, 8, 9);
				return;
			case 6:
				break;
			default:
		}

	}

	// 为真时处于BOSS关卡，不能进行此项操作
	private static boolean isBossLevel()
	{
		// True means the action is refused, and ids 0 and 1 then show the state -1 notice. Stage 1
		// compares against firstStageBossLevel, later stages against bossLevel.
		return GameConfig.stage == 1 && GameConfig.level == GameConfig.firstStageBossLevel
                || GameConfig.stage == 2 && GameConfig.level == GameConfig.bossLevel
                || GameConfig.stage == 3 && GameConfig.level == GameConfig.bossLevel
                || GameConfig.stage == 4 && GameConfig.level == GameConfig.bossLevel
                || GameConfig.stage == 5 && GameConfig.level == GameConfig.bossLevel;
	}

	/**
	 * -7 backs out, -6 and -5 confirm, -2 moves the cursor down and -1 moves it up, each as
	 * handled per state below.
	 */
	public final void handleKey(int key) {
		switch(this.state) {
			case -1:
				switch(key) {
				case -7:
				case -6:
				case -5:
					this.state = 0;
				}
				return;
			case 0:
				switch(key) {
				// -7 closes the menu: the cursor and the pick return to the top row, the player
				// resumes and the owner's stage becomes 1.
				case -7:
					this.cursor = 0;
					this.selected = this.optionIds[this.cursor];
					this.owner.world.player.releaseAllKeys();
					this.owner.stage = 1;
					break;
				case -6:
				case -5:
					// Dispatches on selected, the option id, not on the cursor row.
					switch(this.selected) {
					case 0:
						if (isBossLevel()) {
							this.state = -1;
						} else {
							this.state = 0;
							this.owner.controller.switchScene(4);
						}
						break;
					case 1:
						if (isBossLevel()) {
							this.state = -1;
							this.timer = 0;
						} else {
							this.state = 4;
						}
						break;
					case 2:
						this.state = 6;
						break;
					case 3: {
						this.backgrounds = new Image[2];
						this.backgrounds[0] = DrawUtil.loadImage("/menu/back3.png");
						this.backgrounds[1] = DrawUtil.loadImage("/menu/back5.png");
						this.state = 1;
						break;
					}
					case 4:
						this.state = 2;
						break;
					case 5:
						this.state = 5;
					default:
						return;
					}
					break;
				case -2:
					// Wraps from the last row to the first; with 5 options, cursor 4 moves to 0.
					this.cursor = ++this.cursor > this.optionIds.length - 1 ? 0 : this.cursor;
					this.selected = this.optionIds[this.cursor];
					break;
				case -1:
					// Wraps from the first row to the last.
					this.cursor = --this.cursor < 0 ? this.optionIds.length - 1 : this.cursor;
					this.selected = this.optionIds[this.cursor];
				default:
					return;
				}
				return;
			case 1:
				switch(key) {
				case -7:
					this.state = 0;
				default:
				}
				return;
			case 2:
				if (key == -6 || key == -5) {
					// Flips the stored setting, then starts or stops the owner's music to match
					// the new value.
					if (GameConfig.musicOn = !GameConfig.musicOn) {
						this.owner.bgm.play();
					} else {
						this.owner.bgm.stop();
					}
					return;
				}

				if (key == -7) {
					this.state = 0;
					return;
				}
				break;
			case 4:
				if (key == -6) {
					// Values go into fixed indices 0 to 17 of slot 0, and that row is then passed
					// to saveStore.save with 1.
					this.owner.saveSlots[0][0] = this.owner.world.player.energy;
					this.owner.saveSlots[0][1] = GameConfig.stage;
					this.owner.saveSlots[0][2] = GameConfig.level;
					this.owner.saveSlots[0][3] = this.owner.world.player.lives;
					this.owner.saveSlots[0][4] = this.owner.world.player.state;
					this.owner.saveSlots[0][5] = this.owner.world.player.comboIndex;
					this.owner.saveSlots[0][6] = this.owner.world.nextSpawnSecond;
					this.owner.saveSlots[0][7] = this.owner.world.elapsedSeconds;
					this.owner.saveSlots[0][8] = this.owner.world.scoreValue;
					this.owner.saveSlots[0][9] = GameConfig.killCount;
					this.owner.saveSlots[0][10] = this.owner.world.player.swingOffset;
					this.owner.saveSlots[0][11] = this.owner.world.player.shootTimers[0];
					this.owner.saveSlots[0][12] = this.owner.world.player.shootTimers[1];
					this.owner.saveSlots[0][13] = this.owner.world.pickupCount;
					this.owner.saveSlots[0][14] = this.owner.world.player.timers[1];
					this.owner.saveSlots[0][15] = this.owner.world.player.timers[2];
					this.owner.saveSlots[0][16] = this.owner.world.player.timers[3];
					this.owner.saveSlots[0][17] = GameConfig.selectedRow;
					this.owner.saveStore.save(1, this.owner.saveSlots[0]);
					this.timer = 0;
					// State 3 shows the saving notice, and paint returns to state 0 once timer
					// passes 50.
					this.state = 3;
					return;
				}

				if (key == -7) {
					this.state = 0;
					return;
				}
				break;
			case 5:
				if (key == -6) {
					this.state = 0;
					this.owner.controller.switchScene(3);
					return;
				}

				if (key == -7) {
					this.state = 0;
				}
			case 6:
			default:
		}

	}
}
