package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every screen implements this set; GameCanvas forwards its loop, paint, input and visibility
 * events to the current scene.
 */
public abstract class Scene {
  /** 计数器 */
  public int counter = 0;

  /**
   * 初始化
   * @param mode 类型标识
   */
  public abstract void init(int mode);

  /**
   * 绘制图形
   * @param graphics Graphics
   */
  public abstract void render(Graphics graphics);

  /**
   * 游戏逻辑
   */
  public abstract void update();

  /**
   * 按键按下
   * @param keyCode 原始代码
   */
  public abstract void keyPressed(int keyCode);

  /**
   * 按键释放
   * @param keyCode 原始代码
   */
  public abstract void keyReleased(int keyCode);

  /**
   * 触屏支持
   * @param x x坐标
   * @param y y坐标
   */
  public abstract void pointerPressed(int x, int y);

  /**
   * 释放资源
   */
  public abstract void dispose();

  /**
   * 暂停游戏
   */
  public abstract void onHide();

  /**
   * 恢复游戏
   */
  public abstract void onShow();
}
