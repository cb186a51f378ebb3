/*
 * Holds the game's settings and progress as static fields with no instances, so every scene reads
 * and writes the same values directly. centerX and centerY are half of the 240x320 canvas.
 * bossTimer and newRecordRank use -1 as an end or not-ranked marker, and ScoreStore.recordScore
 * writes newRecordRank.
 */
package unnamed;

public final class GameConfig {
  /** 屏幕中心x坐标 */
  public static int centerX = 120;
  /** 屏幕中心y坐标 */
  public static int centerY = 160;
  /** 当前大关 */
  public static int stage = 1;
  /** 当前小关 */
  public static int level = 4;
  /** 每小关的秒数 */
  public static int levelSeconds = 1000;
  /** 最后一个大关 */
  public static int lastStage = 3;
  /** 第一大关的BOSS小关 */
  public static int firstStageBossLevel = 3;
  /** 其他大关的BOSS小关 */
  public static int bossLevel = 5;
  /** 移动速度 */
  public static byte moveSpeed = 6;
  /** BOSS被击败后的秒数，-1表示已结束 */
  public static byte bossTimer = 0;
  /** 击毁敌人数 */
  public static short killCount = 0;
  /** 是否处于BOSS小关 */
  public static boolean onBossLevel = false;
  /** 是否正在进入下一大关 */
  public static boolean stageAdvancing = false;
  /** 过渡时是否进入下一小关 */
  public static boolean advanceLevel = false;
  /** 是否正在读取存档 */
  public static boolean loadingSave = false;
  /** 音乐是否开启 */
  public static boolean musicOn = false;
  /** 是否第一次启动游戏? */
  public static boolean firstRun = true;
  /** 新纪录在排行榜中的名次，-1表示未上榜 */
  public static int newRecordRank = 0;
  public static int selectedRow = 0;
  /** BOSS是否刚被击败 */
  public static boolean bossDefeated = false;
  /** 背景滚动速度 */
  public static byte scrollSpeed = 2;
}
