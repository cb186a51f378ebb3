package unnamed;

public final class GameConfig {
  /** 游戏界面x坐标 */
  public static int startX = 120;
  /** 游戏界面y坐标 */
  public static int startY = 160;
  /** 游戏起始关卡 */
  public static int initialStage = 1;
  /** 生命 */
  public static int initialLives = 4;
  /** 最大分数 */
  public static int maxScore = 1000;
  /** 初始走速 */
  public static int initialSpeed = 3;
  /** 初始火力值 */
  public static int initialPower = 3;
  /** 最大火力值 */
  public static int maxPower = 5;
  /** 保命次数 */
  public static byte bombCount = 6;
  /** 难度标识 */
  public static byte difficulty = 0;
  /** 按键延迟 */
  public static short shotDelay = ((byte)(0 & 0xFF)); 
  /** 声音是否开启 */
  public static boolean soundOn = false;
  /** 音乐是否开启 */
  public static boolean musicOn = false;
  /** 振动是否开启 */
  public static boolean vibrate = false;
  /** 是否调试 */
  public static boolean debug = false;
  /** 是否挂起 */
  public static boolean paused = false;
  /** 是否第一次启动游戏? */
  public static boolean firstRun = true;
  /** 新纪录在排行榜中的名次，-1表示未上榜 */
  public static int selectedIndex = 0;
  public static int selectedRow = 0;
  /** 是否存在数据 */
  public static boolean hasSave = false;
  /** 游戏模式 */
  public static byte mode = 2;
}
