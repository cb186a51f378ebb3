package unnamed;

import javax.microedition.lcdui.Image;

public final class Panel {
  private Image background = null; // 背景
  private Image foreground = null;   // 分数图片
  private int[] scores = null;// 要显示的分数数据
  private int level = 0;
  private MenuScreen menuScreen = null;
  private GameScreen gameScreen = null;
  private int panelWidth = 98; // 面板宽度
  private int panelHeight = 80; // 高度

  public Panel(Image background, Image foreground, int level, MenuScreen menuScreen, GameScreen gameScreen) {
    this.background = background;
    this.foreground = foreground;
    // The level argument is ignored and level is always 0, so scores always come from
    // menuScreen.saveSlots[1] and menuScreen must not be null.
    this.level = 0;
    this.menuScreen = menuScreen;
    this.gameScreen = null;
    if (this.level == 0) {
      this.scores = this.menuScreen.saveSlots[1];
    } else {
      this.scores = this.gameScreen.saveStore.recordScore(2, this.gameScreen.world.scoreValue);
    }
  }

  public final void release() {
    this.background = null;
    this.foreground = null;
    this.scores = null;
    this.menuScreen = null;
    this.gameScreen = null;
  }
}
