/*
 * Wraps one MIDP media Player built from a bundled resource and set to loop. The constructor
 * realizes and prefetches the player so start has less to load, and it sets volume 100. Setup
 * failures are printed, not thrown. close deallocates and then closes the player, after which it
 * cannot play again.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
  private Player player = null;
  private int volume = 100;

  public MusicPlayer(String path, int replayCount, int mode) {
    String[] aud = new String[] { "audio/midi", "audio/x-wav" };
    try {
      this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), aud[0]);
      this.player.realize();
      this.player.prefetch();
      // Plays the piece 100 times in total, not without end.
      this.player.setLoopCount(100);		// 循环播放
      try {
        ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(this.volume);
      }catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * 播放音乐
   *
   */
  public final void play() {
    try {
      this.player.start();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }
  /**
   * 停止播放音乐
   *
   */
  public final void stop() {
    try {
      this.player.stop();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }
  /**
   * 关闭播放器
   *
   */
  public final void close() {
    this.player.deallocate();		// 释放播放器资源
    this.player.close();		// 关闭播放器
  }
}
