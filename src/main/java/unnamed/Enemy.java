/*
 * Moves one enemy craft a pixel per update inside a box of x 40 to 200 and y 100 to 180. It picks
 * a new direction 200 ms after creation and then every 2000 ms. From its ninth direction change
 * on, the box no longer applies and every later change picks up. update takes a rectangle and
 * flags a hit on overlap; the next update only clears that flag, so a hit enemy stays still for
 * one call. render draws the sprite image with a 14x14 animation frame on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Enemy extends Sprite {

  private int x; // 敌人飞机xy坐标，宽高
  private int y;
  private int width; 
  private int height;

  private int direction = 0; // 移动方向：1上 2下 3左 4右

  
  int frame = 0;// 记录当前帧

  private Image frameImage;// 包含各个帧的形象
  private Image spriteImage;// 敌人飞机图片
  boolean hit = false;   //是不是被打到了

  private boolean turnedBack = false; // 是否已转为一直向上移动，不再受区域边界限制

  private int boxX = 0;// 动画帧的绘制位置和尺寸
  private int boxY = 0;
  private int boxWidth = 14;
  private int boxHeight = 14;

  private byte stepCount = 0;// 记录方向改变的次数

  private long lastTime = 0;// 记录上一次改变方向的时间


  public Enemy(GameScene scene, int x, int y, Image frameImage, Image spriteImage) {
    this.frameImage = frameImage;
    this.spriteImage = spriteImage;

    this.x = x;
    this.y = y;

    this.width = spriteImage.getWidth();
    this.height = spriteImage.getHeight();

    this.direction = DrawUtil.randomInt(1, 4);// 随机出方向

    this.frame = DrawUtil.randomInt(5);// 设定动画帧

    this.stepCount = 0;

    this.hit = false;
    this.turnedBack = false;

    this.lastTime = System.currentTimeMillis();
    this.waiting = true;
  }
  
  private long now = 0;//记录当前时间
  private int minY = 100;//区域移动边界定义
  private int maxY = 180;
  private int minX = 40;
  private int maxX = 200;

  /**
   * True only until the first direction change; it selects the 200 ms wait instead of 2000 ms.
   */
  private boolean waiting = false;// 是否处于首次改变方向前的等待
  
  
  /**
   * rect holds x, y, width and height in that order, as passed to DrawUtil.intersects.
   */
  final void update(int[] rect) {
    // 被击中时只清除标记，本帧不再移动
    if (this.hit) {
      this.hit = false;
      return;
    }
    if (waiting) {
      now = System.currentTimeMillis();
      if ((now - this.lastTime) >= 200L) { // 首次改变方向前等待200毫秒
        if (this.turnedBack) {
          this.direction = 1;// 向上
        } else {
          this.direction = DrawUtil.randomInt(1, 4);// 随机方向
          // stepCount counts the changes made before this one, so it is 8 on the ninth change;
          // that change is still random and only later ones force up.
          if (this.stepCount == 8) {	// 改变方向8次后转为向上
            this.turnedBack = true;
          }
        }
        frame = ++frame > 4 ? 0 : frame;// 下一个动画帧
        this.lastTime = System.currentTimeMillis();
        stepCount = (byte) (stepCount + 1);
        waiting = false;
      }
    } else {
      now = System.currentTimeMillis();
      if ((now - this.lastTime) >= 2000L) { // 之后每2000毫秒改变一次方向
        if (this.turnedBack) {
          this.direction = 1;// 向上
        } else {
          this.direction = DrawUtil.randomInt(1, 4);// 随机方向
          if (this.stepCount == 8) {	// 改变方向8次后转为向上
            this.turnedBack = true;
          }
        }
        frame = ++frame > 4 ? 0 : frame;// 下一个动画帧
        this.lastTime = System.currentTimeMillis();
        stepCount = (byte) (stepCount + 1);
      }
    }

    // The else-if chain corrects at most one axis per call; the clamped value then moves one pixel
    // back inside, e.g. y 99 becomes 100 and then 101.
    if (!this.turnedBack ) { // 越界时拉回并反向
      if (y < minY) {
        y = minY;
        this.direction = 2;
      } else if (y > maxY) {
        y = maxY;
        this.direction = 1;
      } else if (x < minX) {
        x = minX;
        this.direction = 4;
      } else if (x > maxX) {
        x = maxX;
        this.direction = 3;
      }
    }
    switch (this.direction) { //4个方向映射
    case 1: // up
      y--;
      break;
    case 2:// down
      y++;
      break;
    case 3:// left
      x--;
      break;
    case 4:// right
      x++;
      break;
    }

    if (DrawUtil.intersects(rect[0], rect[1], rect[2], rect[3], x, y, width, height)) {
      this.hit = true;
    }

    // Places the 14x14 frame 9 pixels right of and 2 below the sprite's corner.
    boxX = x + 9;
    boxY = y + 2;
  }
  
  public final void render(Graphics graphics) {
    graphics.drawImage(this.spriteImage, x, y, 0);  // 画出敌人飞机，再画当前动画帧
    DrawUtil.drawFrame(graphics, this.frameImage, this.frame, this.boxWidth, this.boxHeight, this.boxX,
	    this.boxY);
  }
  public final void update() {
  }



  /**
   * Only drops the image references; SpriteList.remove calls it before unlinking.
   */
  public final void release() {
    this.frameImage = null;
    this.spriteImage = null;
  }
}
