/*
 * Runs the game on one full-screen 240x320 canvas. A background thread loops about every 40 ms,
 * queuing a repaint and calling update on the current scene, and paint, key and pointer events go
 * to that same scene. switchScene stores the outgoing scene in previousScene, makes the loading
 * scene current and records the target in nextScene. showNotify and hideNotify set a paused flag
 * that the loop checks before each frame.
 */
package abcd;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.DrawUtil;
import unnamed.GameScene2;
import unnamed.GameScreen;
import unnamed.MenuScreen;
import unnamed.Scene;
import unnamed.SplashScreen;
import unnamed.StoryScreen2;

/**
 * Scene switching goes through loadingScene as a transition: currentScene, nextScene and
 * previousScene are static, so one canvas instance is assumed.
 */
public final class GameCanvas extends Canvas implements Runnable {

  public GameMIDLet midlet = null;

  private Thread thread = null;

  /**
   * The one loading scene, reused as the current scene on every switch.
   */
  private Scene loadingScene = null;
  public static Scene currentScene = null;
  public static Scene nextScene = null;
  public static Scene previousScene = null;

  private boolean running = false;
  private boolean paused = false;
  /**
   * Picks the line drawLoadingBar shows, so it must stay within 0 to tips.length - 1 or drawing
   * throws ArrayIndexOutOfBoundsException.
   */
  public int tipIndex = 0;
  public String tips[] = {
		  "BOSS关卡不能保存",
		  "良好的保存习惯很重要",
		  "BOSS关卡不能重置游戏",
		  "单发子弹火力高一点点",
		  "玩家的要害区域是身体上部",
		  "得分每20万加条生命",
		  "数字键9是保命的技能啊"
  };

  /**
   * 初始化GameCanvas
   * @param midlet 
   *             @see GameMIDLet
   */
  public GameCanvas(GameMIDLet midlet) {
    this.setFullScreenMode(true);
    this.midlet = midlet;
    this.loadingScene = new SplashScreen(this);
    // The first scene is built and initialised before the thread starts, so run never meets a null
    // currentScene.
    this.currentScene = new GameScene2(this, -6, -7, 240, 320, 0);
    this.currentScene.init(0);
    this.thread = new Thread(this);
    this.thread.start();
  }

  /**
   * 使用switchScene()方法可切换Scene：先显示过渡场景，并记录下一个场景
   * @param scene 场景标识
   */
  public final void switchScene(int scene) {
    this.previousScene = this.currentScene;
    this.currentScene = this.loadingScene;
    // loadingScene is reinitialised on every switch, so its counter state restarts each time.
    this.loadingScene.init(0);
    // Ids 1, 3, 4 and 5 build a fresh scene each time; any other id, 2 included, makes the loading
    // scene its own target.
    switch(scene) {
      case 1:
        this.nextScene = new GameScene2(this, 240, 320, -6, -7, 0);
        break;
      case 3:
        this.nextScene = new MenuScreen(this);
        break;
      case 4:
        this.nextScene = new GameScreen(this);
        break;
      case 5:
    	this.nextScene = new StoryScreen2(this);
        break;
      default:
          this.nextScene = this.loadingScene;
        break;
    }
  }

  /**
   * 游戏循环（其实就是一个访问一直死循环，不停的调用）
   */
  public final void run() {
    /**
       * 为了控制游戏速度，游戏循环中加入了延时：
       * 记录上一次循环开始的时间，若两次循环的间隔t
       * 小于40毫秒，就执行40-t的延时
       */
      long last = 0;
      long t;

    this.running = true;
    while(this.running) {
      // last starts at 0, so the first pass never sleeps; later passes sleep the rest of 40 ms,
      // capping the loop at 25 frames per second, e.g. a 15 ms frame sleeps 25 ms.
      if ((t = System.currentTimeMillis() - last) < 40L) {
        if (Runtime.getRuntime().freeMemory() < 500L) {
          System.gc();
        }
        try {
          Thread.sleep(40L - t);
        } catch(Exception exception) {}
      }
      // Taken after the sleep, so the next t measures only this frame's repaint and update work.
      last = System.currentTimeMillis();
      if (!this.paused) {
        // repaint only queues a paint for the UI thread, so the update below can change the scene
        // before that paint runs.
        repaint(0, 0, 240, 320);
        this.currentScene.update();
      }
    }
    // Reached after stop clears running; the MIDlet is then told it is destroyed.
    this.midlet.notifyDestroyed();
  }

  /**
   * 关闭线程
   */
  public final void stop() {
    this.running = false;
  }

  /**
   * 当游戏界面切换到前台时调用
   */
  public final void showNotify() {
    this.paused = false;
    this.currentScene.onShow();
  }

  /**
   * 当游戏界面切换到后台时调用
   */
  public final void hideNotify() {
    // While paused the loop keeps its 40 ms pace but skips repaint and update.
    this.paused = true;
    this.currentScene.onHide();
  }

  public final boolean equals(Object o) {
    throw new RuntimeException();
  }
  /**
   * 绘屏方法
   * 清空背景后，由当前场景currentScene负责绘制。
   */
  public final void paint(Graphics graphics) {
    graphics.setFont(DrawUtil.font);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320); // 清空背景

    this.currentScene.render(graphics);
  }

  /**
   * 按键处理
   * @param keyCode - keyCode - 产生此事件的物理键的代码
   * @see Canvas
   */
  public final void keyPressed(int keyCode) {
    this.currentScene.keyPressed(keyCode);
  }
  /**
   * 按键释放
   * @param keyCode - keyCode - 产生此事件的物理键的代码
   * @see Canvas
   */
  public final void keyReleased(int keyCode) {
    this.currentScene.keyReleased(keyCode);
  }
  /**
   * 触屏支持
   * @see Canvas
   */
  public final void pointerPressed(int x, int y) {
    this.currentScene.pointerPressed(x, y);
  }
  
  /**
   * 绘制进度条（Loading...）
   *
   */
  public final void drawLoadingBar(Graphics graphics, int loadRatio) {
    // -1 sets white because setColor keeps the low 24 bits; anchor 36 is BOTTOM|LEFT, so the tip's
    // baseline edge sits at y 285, right on the bar.
    graphics.setColor(-1);
    graphics.drawString(tips[tipIndex], 5, 285, 36);
    graphics.setColor(-1);
    graphics.drawRect(0, 285, 238 , 7);
    graphics.setColor(16711680);
    // The red fill is 12 pixels per unit of loadRatio, e.g. 10 gives 120 pixels; the outline's
    // inner width of 237 is reached near 20.
    graphics.fillRect(1, 286, loadRatio * 12 , 5);
  }
  
}
