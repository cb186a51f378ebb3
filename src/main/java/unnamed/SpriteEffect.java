/*
 * Moves and draws short-lived projectiles and effects, one class covering every type. type chooses
 * the movement rule in update() and the drawing in render(), and state chooses the phase; state 0
 * means idle, and render() then draws nothing. The nine-argument constructor sets up type 0 and 1
 * shots that start moving right away. The two-argument constructor makes an object with state -1
 * that reset() later starts again at a new position. update() also stops off-screen effects and
 * advances frame. Types 20, 21 and 40 work through fields of GameScene (comboFlag, effectPhase,
 * burstX/burstY, pendingEnemyBurst) and through GameConfig.bossDefeated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteEffect extends Sprite {
  private GameScene scene = null;
  int pathStep = 0;
  /**
   * clipY, clipWidth and clipStep drive type 21's growing clipped strip in render().
   */
  private int clipY = 0;
  private int clipWidth = 0;
  private boolean isOffGround = false;
  int frame = 0;
  /**
   * Counts the impact frames drawn by drawFrames(); once it reaches 2, the effect is switched off.
   */
  int hitFrame = 0;
  int x = 0;
  int y = 0;
  int state = 0;
  int type = 0;
  private int direction = 0;
  private int speed = 0;
  int velocityX = 0;
  int velocityY = 0;
  Image image = null;
  boolean isOffFloor = false;
  boolean isVanish = false;
  private byte clipStep = 0;
  int extraType = 0;

  public SpriteEffect(GameScene gamescene, int posX, int posY, int effectType, int reservedA, int reservedB, Image image, int direction, int extraType) {
    this.scene = gamescene;
    type = effectType;
    // Type 1 shots start 2 pixels left of posX for direction 0 and 2 pixels right for direction 2.
    // update() then moves them sideways by 4 per tick in that same direction.
    if (effectType == 1) {
      this.direction = direction;
      switch (this.direction) {
        case 0:
          x = posX - 2;
          y = posY;
          break;

        case 1:
          x = posX;
          y = posY;
          break;

        case 2:
          x = posX + 2;
          y = posY;
          break;
      }
    } else {
      x = posX;
      y = posY;
    }
    state = 1;
    // Types 0 and 1 rise by speed (16 pixels) on each update while state is 1.
    speed = 16;
    this.image = image;
    this.extraType = extraType;
    frame = 0;
    hitFrame = 0;
  }

  public SpriteEffect(GameScene gameScene, int type) {
    scene = gameScene;
    this.type = type;
    state = -1;
    isVanish = false;
  }

  /**
   * Restarts an effect at a new position. Types 20 and 31 get velocityY 8, and types 32 and 33 get
   * 4; any other type keeps its previous velocityY.
   */
  public final void reset(int posX, int posY, int newExtraType) {
    x = posX;
    y = posY;
    extraType = newExtraType;
    state = 1;
    frame = 0;
    switch (type) {
      case 20:
        velocityY = 8;
        break;

      case 31:
        velocityY = 8;
        break;

      case 32:
        velocityY = 4;
        break;

      case 33:
        velocityY = 4;
        break;
    }
    isVanish = true;
  }

  public final void render(Graphics graphics) {
    if (state == 0) {
      return;
    }
    switch (type) {
      case 0:
        if (state == 1) {
          graphics.drawImage(image, x, y, 0);
          return;
        }
        if (state == 2) {
          drawFrames(graphics, scene, x, y);
        }
        return;

      // Type 2 draws nothing, and update() does not move it.
      case 2:
        return;

      case 1:
        if (state == 1) {
          graphics.drawImage(image, x, y, 0);
          return;
        }
        if (state == 2) {
          drawFrames(graphics, scene, x, y);
        }
        return;

      case 20:
        if (state == 1) {
          if (scene.comboFlag == 0) {
            DrawUtil.drawFrame(graphics, null, scene.frameParity, 7, 24, scene.scrollOffset, y);
            return;
          }
          if (scene.comboFlag == 1) {
            DrawUtil.drawFrame(graphics, null, scene.idleTicks / 20, 20, 58, scene.scrollOffset, 100);
            return;
          }
          if (scene.comboFlag == 2) {
            DrawUtil.drawFrame(graphics, null, scene.frameParity, 7, 24, scene.scrollOffset, y);
            return;
          }
        } else if (state == 5) {
          // The 44-pixel-wide burst is offset by 22 so that it centres on scrollOffset.
          DrawUtil.drawFrame(graphics, null, frame, 44, 39, scene.scrollOffset - 22, y);
          return;
        }
        return;

      case 21:
        // The boss's defeat cancels this effect; the flag is consumed here, so it is only acted on
        // once.
        if (GameConfig.bossDefeated) {
          clipStep = 0;
          scene.effectPhase = 0;
          state = 0;
          GameConfig.bossDefeated = false;
        }
        if (state == 6) {
          DrawUtil.drawFrame(graphics, null, scene.frameParity, 27, 57, x, y);
          return;
        }
        if (state == 1) {
          // The strip is 15 pixels high, starting 22 pixels below y. At clipStep 4 its width
          // reaches x+10. Below 3 it uses the width already in clipWidth, and at exactly 3 nothing
          // is drawn.
          clipY = y + 22;
          if (clipStep == 4) {
            clipWidth = x + 10;
            graphics.setClip(0, clipY, clipWidth, 15);
            graphics.drawImage(null, 0, clipY, 0);
            graphics.setClip(0, 0, 240, 320);
            DrawUtil.drawFrame(graphics, null, scene.frameParity, 27, 57, x, y);
            return;
          }
          if (clipStep < 3) {
            graphics.setClip(0, clipY, clipWidth, 15);
            graphics.drawImage(null, 0, clipY, 0);
            graphics.setClip(0, 0, 240, 320);
            return;
          }
        } else if (state == 7) {
          DrawUtil.drawFrame(graphics, null, scene.frameParity, 27, 57, x, y);
          return;
        }
        return;

      case 30:
      case 31:
      case 32:
      case 33:
        if (state == 1) {
          graphics.drawImage(image, x, y, 0);
          return;
        }
        if (state == 3) {
          drawFrames(graphics, scene, x, y);
          return;
        }
        return;

      case 40:
        if (state == 1) {
          // The 49x49 frame is drawn up and to the left of (x, y), at (x-14, y-39).
          DrawUtil.drawFrame(graphics, scene.bulletImages[6], frame, 49, 49, x - 14, y - 24 - 15);
          return;
        }
        if (state == 4) {
          DrawUtil.drawFrame(graphics, scene.bulletImages[6], frame, 49, 49, x - 14, y - 24 - 15);
          return;
        }
        return;
    }
  }

  private void drawFrames(Graphics graphics, GameScene gamescene, int drawX, int drawY) {
    // Entering with hitFrame 2 ends the effect without drawing, so hitFrames 0 and 1 are the only
    // two frames shown. State 3 places the frame at (-10, 0) from the position, and other states
    // at (-5, -19).
    if (hitFrame == 2) {
      state = 0;
      return;
    }
    if (state == 3) {
      DrawUtil.drawFrame(graphics, gamescene.effectFrames[3], hitFrame, 28, 38, drawX - 10, drawY);
    } else {
      DrawUtil.drawFrame(graphics, gamescene.effectFrames[3], hitFrame, 28, 38, drawX - 5, drawY - 19);
    }
    hitFrame++;
  }

  public final void update() {
    switch (type) {
      case 0:
        if (state == 1) {
          y -= speed;
          updateGround();
        }
        break;

      case 1:
        if (state == 1) {
          switch (direction) {
            case 0:
              x -= 4;
              break;
            case 2:
              x += 4;
              break;
          }
          y -= speed;
          updateGround();
        }
        break;

      case 2:
        break;

      case 30:
        if (state == 1) {
          x += velocityX;
          y += velocityY;
          updateGround();
        }
        break;

      case 31:
        y += velocityY;
        break;

      case 32:
        // pathStep is read here but never changed. Going through steps 1 to 7 once, x changes by
        // -3, -2, -1, 0, +1, +2, +3 (net 0) and y by +1 to +4 and back down (net +16), which
        // traces a downward arc.
        switch (pathStep) {
          case 1:
            x -= 3;
            y++;
            break;

          case 2:
            x -= 2;
            y += 2;
            break;

          case 3:
            x--;
            y += 3;
            break;

          case 4:
            y += 4;
            break;

          case 5:
            x++;
            y += 3;
            break;

          case 6:
            x += 2;
            y += 2;
            break;

          case 7:
            x += 3;
            y++;
            break;
        }
        break;

      case 33:
        // Steps 1 to 12 walk around a loop. Their x changes add up to 0 and their y changes add up
        // to 0, so one pass returns to the starting point.
        switch (pathStep) {
          case 1:
            x--;
            y -= 3;
            break;

          case 2:
            x -= 3;
            y--;
            break;

          case 3:
            x -= 4;
            break;

          case 4:
            x -= 3;
            y++;
            break;

          case 5:
            x--;
            y += 3;
            break;

          case 6:
            y += 4;
            break;

          case 7:
            x++;
            y += 3;
            break;

          case 8:
            x += 3;
            y++;
            break;

          case 9:
            x += 4;
            break;

          case 10:
            x += 3;
            y--;
            break;

          case 11:
            x++;
            y -= 3;
            break;

          case 12:
            y -= 4;
            break;
        }
        break;

      case 40:
        if (state == 1) {
          // Moves left 2 per tick. In state 1, frame goes 0, 2, 4, then back to 0, because the
          // increment at the end of update() also applies. Once x drops below centerX, the return
          // skips the screen check and the increment, and state 4 starts from frame 0.
          x -= 2;
          if (x < GameConfig.centerX) {
            frame = 0;
            state = 4;
            return;
          }
          frame++;
          if (frame > 4) {
            frame = 0;
            return;
          }
        } else if (state == 4 && frame == 9) {
          // At state-4 frame 9 the burst is placed 25 pixels inside the drawn 49x49 box, at (x+11,
          // y-14). The effect then ends at frame 11.
          scene.burstX = x - 14 + 25;
          scene.burstY = y - 24 - 15 + 25;
          scene.pendingEnemyBurst = true;
        } else if (state == 4 && frame >= 11) {
          state = 0;
        }
        break;

      case 20:
        if (state == 1) {
          if (scene.comboFlag == 0) {
            y -= velocityY;
          } else if (scene.comboFlag == 2) {
            y += velocityY;
            // When comboFlag is 2 the effect falls until it is within 30 pixels of player.maxY. It
            // then plays its burst in state 5 until frame passes 7.
            if (y >= scene.player.maxY - 30) {
              frame = 0;
              state = 5;
            }
          }
        }
        if (state == 5 && frame > 7) {
          frame = 0;
          state = 0;
        }
        break;

      case 21:
        // effectPhase is a handshake with the scene: 1 starts the strip and moves to 2, 3 switches
        // to state 7 and moves to 4, and in phase 4 clipStep counts past 7 before everything
        // returns to idle.
        if (scene.effectPhase == 1) {
          state = 1;
          scene.effectPhase = 2;
        } else if (scene.effectPhase == 3) {
          state = 7;
          scene.effectPhase = 4;
        } else if (scene.effectPhase == 4) {
          clipStep++;
          if (clipStep > 7) {
            clipStep = 0;
            scene.effectPhase = 0;
            state = 0;
          }
        }
        if (state == 1) {
          clipStep++;
          // In state 1, clipStep stops at 4, the full-width value that render() checks for.
          if (clipStep > 4) {
            clipStep = 4;
          }
        }
        break;
    }
    // Effects other than type 20 stop once they leave the screen
    if (type != 20 && (x < 0 || x > 240 || y < 0 || y > 320)) {
      state = 0;
    }
    // frame wraps at 100000 so the counter cannot overflow.
    if (++frame > 100000) {
      frame = 0;
    }
  }

  private void updateGround() {
    // Being at or below centerY counts as off the floor.
    if (y < GameConfig.centerY) {
      isOffFloor = false;
    } else {
      isOffFloor = true;
    }
  }

  /**
   * Drops the image reference. A later render() of type 0, 1 or 30–33 in state 1 would then pass
   * null to drawImage.
   */
  public final void release() {
    image = null;
  }
}
