package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

    /**
     * Owning screen. Its stage field chooses the branch that update and render take, its
     * controller draws the loading bar and holds the tip list, and row 0 of its saveSlots is read
     * when a session is restored. Several branches here set game.stage themselves, to 3, 9 or 11.
     */
    GameScreen game = null;

    /**
     * Step counter for the mode-1 loading sequence. update raises it before acting on it, so the
     * first call runs step 1, and render passes it to drawLoadingBar as the progress. startStage
     * also sets it to 0.
     */
    private byte stage = 0;

    /**
     * 0 means normal play and 1 means the loading sequence. enterStage and exitStage set it to 1,
     * and startStage or the step-20 check in update sets it back to 0.
     */
    byte mode = 0;

    private StoryScreen story = null;

    /**
     * This array and the next five are {width, height} pairs for one frame of a strip image,
     * passed as the size arguments to DrawUtil.drawFrame and drawNumber. moneyClipSize is used
     * instead as the clip window for the sliding gauge image. hpBarSize[0] also sets the bar's
     * distance from the bottom edge: 320 - 30 = 290.
     */
    private int[] digitSize = {
        8, 11
    };
    private int[] gaugeSize = {
        8, 11
    };
    private int[] smallDigitSize = {
        5, 7
    };
    private int[] levelDigitSize = {
        7, 9
    };
    private int[] hpBarSize = {
        30, 29
    };
    private int[] moneyClipSize = {
        22, 23
    };
    /**
     * Five sprites built by initSkillSlots and laid out by updateSkillPositions; they move up 3 px
     * per frame while skill slot 1 is in mode 2.
     */
    Animation[] skillSprites = null;
    /**
     * frameCounter rises once per update call and once per paintHud call, and wraps to 0 past
     * 100000. frameIndex and frameParity hold its value modulo 3 and modulo 2, taken just before
     * the increment.
     */
    int frameCounter = 0;
    int frameIndex = 0;
    int frameParity = 0;
    //player hitbox
    private int[] playerRect = {
        0, 0, 0, 0
    };
    /**
     * startStage builds boss and bossImage only when GameConfig.onBossLevel is set. Every boss use
     * below checks both onBossLevel and a non-null boss.
     */
    Enemy2 boss = null;
    Image bossImage = null;
    Image[] bossFrames = null;
    /**
     * Two boss health images. Entry [0] is drawn at (229, 65), and entry [1] is drawn at (230, 66)
     * with its height clipped to the remaining health. releaseBossHp drops both.
     */
    private Image[] bossHpImages = null;
    //UI anchors: [uiIndex][axis]
    private int[][] layoutPositions = {
        {
            91, 4
        }, {
            5, 1
        }, {
            100, 290
        }, {
            116, 290
        }, {
            124, 290
        }, {
            109, 310
        }, {
            119, 310
        }, {
            125, 310
        }, {
            157, 3
        }
    };
    /**
     * Bonus total shown on the end-of-stage tally. paintHud sets it at step 5 to the sum of the
     * four bonuses, then drains it into the score at 1000 per frame.
     */
    int damageNumber = 0;
    /**
     * Reveal step of the tally in paintHud. Rows 1 to 5 appear once it exceeds 0, 1, 2, 3 and 4
     * respectively. It rises every 20 frames while it is in 0..5, and -10 marks a finished tally
     * in which every row and the soft keys are shown.
     */
    int stageStep = 0;
    /**
     * True while the bonus total is being moved into the score. It is set at tally step 6 and
     * cleared once damageNumber reaches 0.
     */
    boolean damageShowing = false;
    /**
     * x, y pairs used by paintHud. The first pair places the blinking image and the second a fixed
     * image. The last four pairs place the kill, state, energy and time bonus rows, spaced 31 to
     * 34 px apart.
     */
    private short[] hudPositions = {
        12, 23, 64, 30, 33, 72, 33, 103, 33, 134, 33, 168
    };
    /**
     * Gate for the bullets list in the default branch. The list is updated and drawn only while
     * this value is nonzero, and update sets it back to 0 once the list is empty.
     */
    byte effectCount = 0;
    /**
     * Pool of 60 Minion objects built by startStage on boss levels. updateEffects and paintEffects
     * run them only while GameConfig.bossTimer is nonzero, and loading step 16 releases each entry
     * and sets it to null.
     */
    Minion[] enemies = null;
    //hit box dimensions {width, height}; 0 = enemy shot, 2 = player shot
    private byte[][] hitBoxes = {
        {
            10, 10
        }, {
            7, 24
        }, {
            6, 14
        }
    };
    //spawn time skillSlots
    private int[] spawnThresholds = {
        5, 20, 40, 60, 80, 100, 120, 140, 1000
    };
    /**
     * Index of the next entry in spawnThresholds. spawnEnemy advances it by one per enemy, so with
     * the thresholds above the first random enemy appears at second 5, the second at 20 and the
     * third at 40.
     */
    private byte spawnIndex = 0;
    /**
     * Request for a ring of 12 shots at (burstX, burstY). The next updatePlayerBullets call
     * creates them with pathStep 1 to 12 and clears the flag, so several requests within one frame
     * still yield only one ring.
     */
    boolean pendingEnemyBurst = false;
    int burstX = 0;
    int burstY = 0;
    /**
     * Whole seconds of play in the stage, raised once per wall-clock second by updateTimer or
     * updateTimerBoss. It drives the spawn thresholds, wave arming, the HUD clock and the time
     * bonus, and it is restored from slot column 7.
     */
    int elapsedSeconds = 0;
    /**
     * Seconds between wave starts. It is 2 after startStage and is redrawn with
     * DrawUtil.randomInt(12, 17) each time a wave is armed.
     */
    private byte enemySpawnDelay = 0;
    /**
     * Row of wavePlan used by the current wave. It is drawn with randomInt(6) before stage 3 and
     * with randomInt(6, 11) from stage 3 on, and startStage resets it to 0.
     */
    private byte comboStep = 0;
    /**
     * True while updateTimer waits for elapsedSeconds to reach nextSpawnSecond. It is cleared when
     * a wave is armed and set again once that wave's last entry has spawned.
     */
    private boolean waitingForSpawn = true;
    /**
     * Request read by updateTimerBoss, which restarts the wave at entry 0 of row comboStep on the
     * next one-second tick.
     */
    boolean wavePending = false;
    private byte tickCounter = 0;
    /**
     * Next entry of wavePlan[comboStep] to spawn, or -1 when no wave is running. Each one-second
     * tick spawns one entry and moves this index on.
     */
    private byte scriptIndex = -1;
    /**
     * Second at which the next wave is armed. The initializer reads enemySpawnDelay, which is 0 at
     * this point, and startStage later sets both fields to 2.
     */
    int nextSpawnSecond = enemySpawnDelay;
    /**
     * Wave scripts, one row per wave, with one four-digit entry spawned per second. For 1038, the
     * decoding in updateTimer gives type 1038 / 1000 = 1, skillTable row 0 * 10 + 3 = 3 and lane
     * 8, so spawnWaveEnemy places it at x = 12 + 8 * 24 = 204. The two-digit row in each entry
     * must stay below 12, the length of skillTable.
     */
    private int[][] wavePlan = {
        {
            1038, 2038, 3038, 3039, 5039, 1039
        }, {
            2021, 3021, 1021, 3021, 1021, 2021
        }, {
            2002, 1003, 1004, 2005, 3006, 2007
        }, {
            2017, 1015, 1013, 2012, 3014, 2016
        }, {
            2051, 2051, 3051, 3051, 1051, 2051
        }, {
            2048, 3048, 3048, 2048, 1048, 2048
        }, {
            1098, 2098, 3098, 3098, 5098, 1098
        }, {
            2081, 3081, 1081, 3081, 1081, 2081
        }, {
            3061, 2062, 1063, 1065, 2066, 3067
        }, {
            2077, 1076, 1075, 2074, 3073, 2075
        }, {
            2111, 2111, 2111, 3111, 1111, 2111
        }, {
            2108, 3108, 3108, 2108, 1108, 2108
        }, {
            2076, 1075, 1074
        }, {
            2073, 3072, 2071
        }, {
            2111, 2111, 2111
        }, {
            2108, 3108, 3108
        }
    };
    /**
     * Spawn parameters per row, read by spawnWaveEnemy. Column 1 becomes the enemy's cooldown, and
     * columns 2, 0 and 4 go to Enemy2.start as its second, fifth and sixth arguments; column 3 is
     * not read there. Rows 0-5 and rows 6-11 both cycle column 2 through 0..5 and differ only in
     * column 4, which is 1 versus 2.
     */
    private short[][] skillTable = {
        {
            1, 3500, 0, 0, 1
        }, {
            1, 3500, 1, 0, 1
        }, {
            1, 3500, 2, 0, 1
        }, {
            1, 3500, 3, 0, 1
        }, {
            1, 3500, 4, 0, 1
        }, {
            1, 3500, 5, 0, 1
        }, {
            1, 3500, 0, 0, 2
        }, {
            1, 3500, 1, 0, 2
        }, {
            1, 3500, 2, 0, 2
        }, {
            1, 3500, 3, 0, 2
        }, {
            1, 3500, 4, 0, 2
        }, {
            1, 3500, 5, 0, 2
        }
    };
    MapBackground background = null;
    /**
     * Player object. Its position, hitBox, energy, timers and flags are read and written
     * throughout, so it must be assigned before initSkillSlots, startStage or any update runs.
     */
    BattleScreen player = null;
    /**
     * currentEnemy, currentBullet, pendingBullet, currentEffect and the two pickup fields are
     * cursors. Each list walk or spawn helper that uses them overwrites them.
     */
    private Enemy2 currentEnemy = null;
    private SpriteEffect currentBullet = null;
    private SpriteEffect pendingBullet = null;
    private Minion currentEffect = null;
    Enemy currentPickup = null;
    Enemy lastPickup = null;
    /**
     * Array of three slots, of which only index 1 is built; releaseSkillSlots sets the array to
     * null.
     */
    SkillSlot[] skillSlots = null;
    /**
     * Eight template animations, npc_1 to npc_8. initEnemy and spawnWaveEnemy build a new
     * Animation from the entry at index type - 1 for each enemy. effectSprite is the matching
     * template for each enemy's second sprite.
     */
    private Animation[] npcSprites = null;
    Animation effectSprite = null;
    //pools
    public SpriteList bullets = null;
    public SpriteList items = null;
    /**
     * Reward Minions dropped by defeated enemies in updateEnemies, collected through
     * applyEffectHit.
     */
    private SpriteList effects = null;
    /**
     * Shots launched from the player's position when bossAttackPending is set. The default branch
     * tests them against enemyList and the boss.
     */
    private SpriteList enemyBullets = null;
    /**
     * Enemy2 objects added by spawnEnemy and spawnWaveEnemy. enterStage clears this list and
     * exitStage does not.
     */
    private SpriteList enemyList = null;
    /**
     * Shots created by spawnEnemyBullet, spawnBossBullet and the 12-shot ring. updatePlayerBullets
     * tests them against the skill band and playerRect.
     */
    private SpriteList playerBullets = null;
    /**
     * Counts pickups that raised a counter while it was below its cap (frames 0, 2, 3 and 4). It
     * is restored from slot column 13.
     */
    int pickupCount = 0;
    int scoreValue = 0;
    /**
     * Score at which the next extra life is granted. addScore raises it by levelScoreStep each
     * time it is reached, so after a threshold of 200000 the next one is 400000.
     */
    int nextLevelScore = 0;
    int levelScoreStep = 200000;
    /**
     * Consumed once per default-branch frame. comboIndex 0 launches one shot, comboIndex 1
     * launches three shots with variants 0, 1 and 2, and any other value launches none; the flag
     * is cleared in every case.
     */
    boolean bossAttackPending = false;
    int scrollOffset = -100;
    /**
     * While comboFlag is 1, each updateTimer call raises idleTicks by one.
     */
    byte comboFlag = -1;
    byte idleTicks = 0;
    /**
     * Entry [0] is used for shots from the player's position, [2] for aimed enemy shots, [3] for
     * paired shots, and [4] for fan and ring shots.
     */
    Image[] bulletImages = null;
    Image[] effectFrames = null;
    Image effectImage = null;
    /**
     * Loaded from ui_1 to ui_16 at indices 1 to 16; entry 0 stays null.
     */
    Image[] uiImages = null;
    Image[] proImages = null;
    private Image[] npcImages = null;
    private Image[] proXImages = null;
    /**
     * Entries 0 to 6 are the fixed images of the end-of-stage tally that paintHud draws.
     */
    Image[] moneyImages = null;
    /**
     * minutes and seconds form the HUD clock. They are recomputed from elapsedSeconds as its
     * quotient and remainder by 60.
     */
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Wall-clock time of the last one-second tick. startStage sets it to the current time, so the
     * first tick comes one second into the stage.
     */
    private long lastTickMillis = 0L;
    private long nowMillis = 0L;
    byte effectPhase = 0;
    /**
     * Energy costs passed to consumeEnergy on contact: [0] for ordinary enemies, [1] for kind 8
     * and [2] for the boss.
     */
    private byte[] skillKeys = {
        1, 2, 3
    };

    /**
     * Creates the six lists once; later stages clear and refill them rather than replacing them.
     * Images, player and background are not set here.
     */
    public GameScene(GameScreen game) {
        this.game = game;
        this.story = new StoryScreen(this);
        this.bullets = new SpriteList();
        this.items = new SpriteList();
        this.effects = new SpriteList();
        this.enemyBullets = new SpriteList();
        this.enemyList = new SpriteList();
        this.playerBullets = new SpriteList();
    }

    /**
     * Releases the old tile set before building the new one, so two sets are never held at once.
     * Loading step 6 calls this method.
     */
    public final void resetBackground() {
        if (this.background != null) {
            this.background.releaseTiles();
            this.background = null;
        }

        this.background = new MapBackground(this);
    }

    /**
     * Needs npcImages from loadUiImages and effectImage from loadProImages. The file
     * npc_(i+1).sprite is paired with npcImages[i].
     */
    final void initNpcSprites() {
        this.npcSprites = new Animation[8];

        for (int i = 0; i < this.npcSprites.length; ++i) {
            this.npcSprites[i] = new Animation(
                    "/npc/npc_" + (i + 1) + ".sprite",
                    this.npcImages[i]);
        }

        this.effectSprite = new Animation("/effect/boo.sprite", this.effectImage);
    }

    /**
     * Clears the boss-level flag and rebuilds skill slot 1. startStage rebuilds the boss set only
     * if a later level step sets the flag again.
     */
    public final void restartStage() {
        GameConfig.onBossLevel = false;
        this.initSkillSlots();
    }

    /**
     * Only slot 1 is created, and updateSkillSlots and paintSkillSlots read skillSlots[1] directly.
     * This must therefore run before the first update or render.
     */
    private void initSkillSlots() {
        this.skillSlots = new SkillSlot[3];
        this.skillSlots[0] = null;
        this.skillSlots[2] = null;
        this.skillSlots[1] = new SkillSlot(this, 1);
        SkillSlot slot = this.skillSlots[1];
        slot.ready = false;
        slot.screenX = 157;
        slot.screenY = 290;
        // The cooldown logic in updateSkillSlots only counts up from values above -10, so -10
        // leaves it idle. cooldownHeight starts at 0 and falls toward -20 while a cooldown runs.
        slot.cooldown = -10;
        slot.cooldownHeight = 0;
        // Nine timestamps: updateSkillSlots uses [0] and [1] in mode 1, and [6] and [7] in mode 3.
        slot.timestamps = new long[9];

        for (int i = 0; i < slot.timestamps.length; ++i) {
            slot.timestamps[i] = 0L;
        }

        // skillId is compared with a difference between currentTimeMillis readings, so in modes 1
        // and 3 it acts as a duration in milliseconds.
        slot.skillId = slot.game.player.shootProb[1][1];
        slot.ticks = slot.game.player.shootProb[0][1];
        int ticks = slot.ticks;
        // The tick count from shootProb is converted into the cooldown length (ticks / 40), and
        // then into the step interval for the cooldown bar (seconds / 20).
        slot.seconds = ticks / 40;
        slot.minutes = slot.seconds / 20;
        slot.mode = 0;
        // All five sprites share the one image loaded here, and each keeps its own animation
        // state.
        this.skillSprites = new Animation[5];
        Image skillImage = DrawUtil.loadImage("/skill/skill_1.png");

        for (int i = 0; i < this.skillSprites.length; ++i) {
            this.skillSprites[i] = new Animation("/skill/skill_1.sprite", skillImage);
            this.skillSprites[i].setSequence((byte) 0);
        }

    }

    /**
     * The five skill sprites are spaced 60 px apart around centerX and form a V shape. The middle
     * one sits at baseY + 320, the inner pair 10 px lower and the outer pair 20 px lower.
     */
    public final void updateSkillPositions(int baseY) {
        // With baseY 100, as updateSkillSlots passes it, x runs centerX-120, -60, 0, +60 and +120,
        // and y is 440, 430, 420, 430 and 440. All of these are below the 320 px screen; slot mode
        // 2 then raises the sprites by 3 px per frame.
        for (int i = 0; i < this.skillSprites.length; ++i) {
            this.skillSprites[i].setX(GameConfig.centerX - 120 + i * 60);
            int row = 0;
            if (i != 0 && i != 4) {
                if (i == 1 || i == 3) {
                    row = 1;
                }
            } else {
                row = 2;
            }

            this.skillSprites[i].setY(baseY + 320 + row * 10);
        }

    }

    /**
     * The boss set (60 pooled minions, the boss and its HP images) is built only when
     * GameConfig.onBossLevel is set. The minions are 40 of type 1, 10 of type 2 and 10 of type 3. The
     * clock and spawn state below are reset on every stage.
     */
    public final void startStage() {
        if (GameConfig.onBossLevel) {
            // Minion type k is built with proXImages[k - 1] and proImages[k], the same image
            // pairing that updateEnemies uses for reward drops.
            this.enemies = new Minion[60];

            for (int i = 0; i < this.enemies.length; ++i) {
                if (i < 40) {
                    this.enemies[i] = new Minion(this, 1, this.proXImages[0],
                            this.proImages[1]);
                } else if (i >= 40 && i < 50) {
                    this.enemies[i] = new Minion(this, 2, this.proXImages[1],
                            this.proImages[2]);
                } else if (i >= 50) {
                    this.enemies[i] = new Minion(this, 3, this.proXImages[2],
                            this.proImages[3]);
                }
            }

            // Stages other than 1, 2 and 3 leave bossHealth at 0.
            int bossHealth = 0;
            this.bossFrames = null;
            this.bossHpImages = null;
            this.bossHpImages = new Image[2];
            this.bossHpImages[0] = DrawUtil.loadImage("/game/boss_hp_1.png");
            this.bossHpImages[1] = DrawUtil.loadImage("/game/boss_hp_2.png");
            // The boss is created at x = GameConfig.centerX, y = 20.
            int bossX = GameConfig.centerX;
            switch (GameConfig.stage) {
              case 1:
                bossHealth = 1000;
                break;
              case 2:
                bossHealth = 1800;
                break;
              case 3:
                bossHealth = 3000;
                break;
              default:
                break;
            }

            this.bossImage = DrawUtil.loadImage("/npc/boss_" + GameConfig.stage + ".png");
            this.boss = new Enemy2(this, GameConfig.stage, 10, bossHealth, bossX, 20);
            this.boss.mainSprite = new Animation("/npc/boss_" + GameConfig.stage + ".sprite", this.bossImage);
            this.boss.mainSprite.setSequence((byte) 0);
            // The boss's second sprite uses sequence 2 of boo.sprite, while ordinary enemies use
            // sequence 1.
            this.boss.altSprite = new Animation("/effect/boo.sprite", this.effectImage);
            this.boss.altSprite.setSequence((byte) 2);
        }

        // Reset at every stage start, boss level or not: the clock goes to 0:00, the first wave is
        // armed for second 2, random spawns restart from threshold 0, and no wave is running.
        this.minutes = 0;
        this.seconds = 0;
        this.lastTickMillis = System.currentTimeMillis();
        this.nowMillis = 0L;
        this.stage = 0;
        this.elapsedSeconds = 0;
        this.enemySpawnDelay = 2;
        this.comboStep = 0;
        this.spawnIndex = 0;
        this.waitingForSpawn = true;
        this.scriptIndex = -1;
        this.nextSpawnSecond = this.enemySpawnDelay;
        // Restores a session from row 0 of saveSlots, one column per field. The flag is cleared at
        // the end so the restore happens once.
        if (GameConfig.loadingSave) {
            this.player.energy = this.game.saveSlots[0][0];
            GameConfig.stage = this.game.saveSlots[0][1];
            GameConfig.level = this.game.saveSlots[0][2];
            this.player.lives = this.game.saveSlots[0][3];
            this.player.state = (byte) this.game.saveSlots[0][4];
            this.player.comboIndex = this.game.saveSlots[0][5];
            this.nextSpawnSecond = this.game.saveSlots[0][6];
            this.elapsedSeconds = this.game.saveSlots[0][7];
            this.scoreValue = this.game.saveSlots[0][8];
            GameConfig.killCount = (byte) this.game.saveSlots[0][9];
            this.player.swingOffset = (byte) this.game.saveSlots[0][10];
            this.player.shootTimers[0] = this.game.saveSlots[0][11];
            this.player.shootTimers[1] = this.game.saveSlots[0][12];
            this.pickupCount = this.game.saveSlots[0][13];
            this.player.timers[1] = (byte) this.game.saveSlots[0][14];
            this.player.timers[2] = (byte) this.game.saveSlots[0][15];
            this.player.timers[3] = (byte) this.game.saveSlots[0][16];
            GameConfig.selectedRow = this.game.saveSlots[0][17];
            // For example, elapsedSeconds 125 restores the HUD clock as 2:05.
            this.minutes = this.elapsedSeconds / 60;
            this.seconds = this.elapsedSeconds % 60;
            // Each point of timers[1] adds 2 to the static moveStep, as one pickup of frame 0 does
            // in applyPickup, so a restored value of 3 adds 6.
            BattleScreen.moveStep += this.player.timers[1] << 1;
            GameConfig.loadingSave = false;
        }

        this.mode = 0;
    }

    /**
     * Index 0 of uiImages is skipped; render reads indices 1 to 6, 9 to 11, 13 and 15.
     */
    public final void loadUiImages() {
        this.uiImages = new Image[17];

        for (int i = 0; i < this.uiImages.length; ++i) {
            if (i != 0) {
                this.uiImages[i] = DrawUtil.loadImage("/ui/ui_" + i + ".png");
            }
        }

        // npcImages 0 to 7 are loaded from npc_1 to npc_8 and are used by initNpcSprites.
        this.npcImages = new Image[8];

        for (int i = 0; i < this.npcImages.length; ++i) {
            this.npcImages[i] = DrawUtil.loadImage("/npc/npc_" + (i + 1)
                    + ".png");
        }

    }

    /**
     * effectImage is the boo sheet used by the second sprite of every enemy and of the boss.
     */
    public final void loadProImages() {
        this.effectImage = DrawUtil.loadImage("/effect/boo.png");
        this.proXImages = new Image[3];

        for (int i = 0; i < this.proXImages.length; ++i) {
            this.proXImages[i] = DrawUtil.loadImage("/pro/x_" + i + ".png");
        }

        this.proImages = new Image[4];

        for (int i = 0; i < this.proImages.length; ++i) {
            this.proImages[i] = DrawUtil.loadImage("/pro/s_" + i + ".png");
        }

    }

    /**
     * The play branches differ in which lists they draw and in what order, with later draws
     * covering earlier ones. Every play branch then draws the same HUD on top. Mode 1 and story
     * stage 7 return before the HUD is drawn.
     */
    public final void render(Graphics graphics) {
        if (this.mode == 1) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            this.game.controller.drawLoadingBar(graphics, this.stage);
            return;
        }

        if (this.game.stage == 7) {
            this.story.paintScroll(graphics);
            return;
        }

        if (this.game.stage == 11 || this.game.stage == 12) {
            this.background.drawTiles(graphics);
            this.paintBoss(graphics);
            this.player.paint(graphics);
            this.paintSkillSlots(graphics);
            this.paintPlayerBullets(graphics);
            this.paintEffects(graphics);
            this.paintItems(graphics);
        } else if (this.game.stage == 8) {
            this.background.drawTiles(graphics);
            this.paintEffects(graphics);
            this.paintItems(graphics);
            this.player.paint(graphics);
            this.paintSkillSlots(graphics);
        } else if (this.game.stage == 9) {
            this.background.drawTiles(graphics);
            this.paintBoss(graphics);
            this.paintSkillSlots(graphics);
            this.paintPlayerBullets(graphics);
            this.paintEffects(graphics);
            this.paintItems(graphics);
            this.player.paint(graphics);
        } else if (this.game.stage == 3) {
            this.background.drawTiles(graphics);
            this.paintBoss(graphics);
            this.paintSkillSlots(graphics);
            this.paintPlayerBullets(graphics);
            this.paintEffects(graphics);
            this.paintItems(graphics);
            // Stage 3 calls player.updateExit in place of player.paint.
            this.player.updateExit(graphics);
        } else {
            // Only this branch draws the bullets list (while effectCount is positive) and
            // enemyBullets, the shots launched from the player's position.
            this.background.drawTiles(graphics);
            this.paintBoss(graphics);
            this.player.paint(graphics);
            this.paintItems(graphics);
            if (this.effectCount > 0) {
                this.bullets.drawAll(graphics);
            }

            this.paintSkillSlots(graphics);
            this.paintPlayerBullets(graphics);
            this.paintEffects(graphics);
            this.enemyBullets.drawAll(graphics);
        }

        // Energy gauge: the frame image, then one uiImages[13] icon per energy unit, spaced 11 px
        // apart from the anchor. With energy 3 the icons land at x 91, 102 and 113; with energy 0
        // only the frame is drawn.
        graphics.drawImage(this.uiImages[1], this.layoutPositions[0][0],
                this.layoutPositions[0][1], 0);
        if (this.player.energy > 0) {
            graphics.drawImage(this.uiImages[13], this.layoutPositions[0][0],
                    this.layoutPositions[0][1], 0);

            for (int i = 1; i < this.player.energy; ++i) {
                graphics.drawImage(this.uiImages[13],
                        this.layoutPositions[0][0] + 11 + (i - 1) * 11,
                        this.layoutPositions[0][1], 0);
            }
        }

        // Lives are drawn as two digits, tens then units, 9 px apart. For example, 12 lives draws
        // frames 1 and 2.
        graphics.drawImage(this.uiImages[2], this.layoutPositions[1][0],
                this.layoutPositions[1][1], 0);
        graphics.drawImage(this.uiImages[11], this.layoutPositions[1][0] + 25,
                this.layoutPositions[1][1] + 4, 0);
        DrawUtil.drawFrame(graphics, this.uiImages[10],
                this.player.lives / 10, this.levelDigitSize[0],
                this.levelDigitSize[1], this.layoutPositions[1][0] + 39,
                this.layoutPositions[1][1] + 5);
        DrawUtil.drawFrame(graphics, this.uiImages[10],
                this.player.lives % 10, this.levelDigitSize[0],
                this.levelDigitSize[1], this.layoutPositions[1][0] + 39 + 9,
                this.layoutPositions[1][1] + 5);
        // Clock: two-digit minutes at (100, 290), frame 10 of the same strip at (116, 290), and
        // two-digit seconds at (124, 290).
        DrawUtil.drawNumber(graphics, this.uiImages[4], this.layoutPositions[2][0],
                this.layoutPositions[2][1], this.gaugeSize[0],
                this.gaugeSize[1], 2, this.minutes, 1, true);
        DrawUtil.drawFrame(graphics, this.uiImages[4], 10, this.gaugeSize[0],
                this.gaugeSize[1], this.layoutPositions[3][0],
                this.layoutPositions[3][1]);
        DrawUtil.drawNumber(graphics, this.uiImages[4], this.layoutPositions[4][0],
                this.layoutPositions[4][1], this.gaugeSize[0],
                this.gaugeSize[1], 2, this.seconds, 1, true);
        // Stage and level are drawn the same way on the row below, with frame 10 of the small
        // strip between them.
        DrawUtil.drawNumber(graphics, this.uiImages[3], this.layoutPositions[5][0],
                this.layoutPositions[5][1], this.smallDigitSize[0],
                this.smallDigitSize[1], 2, GameConfig.stage, 0, true);
        DrawUtil.drawFrame(graphics, this.uiImages[3], 10, this.smallDigitSize[0],
                this.smallDigitSize[1], this.layoutPositions[6][0],
                this.layoutPositions[6][1]);
        DrawUtil.drawNumber(graphics, this.uiImages[3], this.layoutPositions[7][0],
                this.layoutPositions[7][1], this.smallDigitSize[0],
                this.smallDigitSize[1], 2, GameConfig.level, 0, true);
        // Score, drawn in a nine-digit field at anchor 8.
        DrawUtil.drawNumber(graphics, this.uiImages[5], this.layoutPositions[8][0],
                this.layoutPositions[8][1], this.digitSize[0],
                this.digitSize[1], 9, this.scoreValue, 1, true);
        // With hpBarSize {30, 29}, barY is 290 and the sliding window starts 3 px lower, at 293.
        int barY = 320 - this.hpBarSize[0];
        DrawUtil.drawFrame(graphics, this.uiImages[6], 0, this.hpBarSize[0],
                this.hpBarSize[1], 52, barY);
        // When flags[0] is set, frame 1 of the bar strip is drawn over frame 0.
        if (this.player.flags[0]) {
            DrawUtil.drawFrame(graphics, this.uiImages[6], 1, this.hpBarSize[0],
                    this.hpBarSize[1], 52, barY);
        }

        int clipY = barY + 3;
        // The clip is the visible window, and the image slides horizontally by player.swingOffset
        // inside it.
        graphics.setClip(55, clipY, this.moneyClipSize[0],
                this.moneyClipSize[1]);
        graphics.drawImage(this.uiImages[9], 55 + this.player.swingOffset, clipY, 0);
        graphics.setClip(0, 0, 240, 320);
        // An attackStep in -109..-10 adds the uiImages[15] overlay on the window.
        if (this.player.attackStep > -110 && this.player.attackStep <= -10) {
            graphics.drawImage(this.uiImages[15], 55, clipY, 0);
        }

        // timers is indexed by comboIndex + 2, so comboIndex must keep that index within timers.
        DrawUtil.drawFrame(graphics, this.uiImages[3],
                this.player.timers[this.player.comboIndex + 2], 5, 7, 72, clipY + 17);
        // The boss health bar is drawn only while boss.phase is 10. The fill is clipped to a
        // height of health * 100 / maxHealth pixels, so 450 of 1000 shows 45 px. At full health
        // the fill is drawn unclipped, and the full-screen clip is restored afterwards.
        if (GameConfig.onBossLevel && this.boss != null) {
            if (this.boss.phase == 10) {
                graphics.drawImage(this.bossHpImages[0], 229, 65, 0);
                if (this.boss.health == this.boss.maxHealth) {
                    graphics.drawImage(this.bossHpImages[1], 230, 66, 0);
                } else {
                    graphics.setClip(230, 66, 3,
                            this.boss.health * 100 / this.boss.maxHealth);
                    graphics.drawImage(this.bossHpImages[1], 230, 66, 0);
                    graphics.setClip(0, 0, 240, 320);
                }
            }
        }

        DrawUtil.drawSoftKeys(graphics, true, false, 0, 0);
    }

    /**
     * In mode 1 each call advances one step of a fixed 20-step teardown and rebuild. The steps run
     * in this order: background (6), player reset (9), skillSlots (11), enemy disposal (16), player
     * actions (17), then startStage (18). The mode returns to play after step 19.
     */
    public final void update() {
        if (this.mode == 1) {
            // Pre-increment, so the first call in mode 1 runs step 1; steps without a case only
            // move the loading bar.
            ++this.stage;
            switch (this.stage) {
              case 4:
                  // advanceLevel is set only by enterStage. The level counter advances, and reaching
                  // the stage's boss level turns on GameConfig.onBossLevel, which
                  // startStage reads at step 18.
                  if (GameConfig.advanceLevel) {
                      ++GameConfig.level;
                      // Stage 1 compares the level with firstStageBossLevel, and every other stage
                      // compares it with bossLevel.
                      if (GameConfig.stage == 1) {
                          if (GameConfig.level == GameConfig.firstStageBossLevel) {
                              GameConfig.onBossLevel = true;
                          }
                      } else if (GameConfig.level == GameConfig.bossLevel) {
                          GameConfig.onBossLevel = true;
                      }

                      GameConfig.advanceLevel = false;
                      break;
                  }

                  // Reached through exitStage (advanceLevel false): the player is restored to full
                  // energy instead of the counter advancing.
                  GameConfig.selectedRow = 0;
                  this.player.energy = this.player.maxHits;
                  this.player.state = 3;
                  break;
              case 6:
                  this.resetBackground();
                  break;
              case 9:
                  this.player.resetStage();
                  break;
              case 11:
                  this.initSkillSlots();
                  break;
              case 16:
                  // Boss-level minions are released here, before startStage at step 18 can build a
                  // new pool.
                  if (this.enemies != null) {
                      for (int i = 0; i < this.enemies.length; ++i) {
                          if (this.enemies[i] != null) {
                              this.enemies[i].release();
                              this.enemies[i] = null;
                          }
                      }
                  }
                  break;
              case 17:
                  this.player.resetActions();
                  break;
              case 18:
                  // startStage also sets stage and mode to 0, so on this path the sequence ends at
                  // step 18 and the stage >= 20 test below is not met.
                  this.startStage();
                  break;
              default:
                  break;
            }

            if (this.stage >= 20) {
                this.stage = 0;
                this.mode = 0;
            }
            return;
        }

        // Branches on game.stage, and each branch refreshes playerRect right after player.update
        // and before any collision method. Stages 11 and 12 run no pickups and no clock. Stage 8
        // runs no enemy-fired shots and uses the boss clock. Stage 9 uses updateTimer, and stage 3
        // runs everything except the clock. Any other stage also runs the bullets list, the shots
        // from the player's position and updateTimer.
        if (this.game.stage == 11 || this.game.stage == 12) {
            this.background.scrollColumns();
            this.player.update();
            this.updatePlayerRect();
            this.updateEnemies();
            this.updatePlayerBullets();
            this.updateSkillSlots();
            this.updateEffects();
        } else if (this.game.stage == 8) {
            this.background.scrollColumns();
            this.player.update();
            this.updatePlayerRect();
            this.updateEnemies();
            this.updateSkillSlots();
            this.updateEffects();
            this.updatePickups();
            this.updateTimerBoss();
        } else if (this.game.stage == 9) {
            this.background.scrollColumns();
            this.player.update();
            this.updatePlayerRect();
            this.updateEnemies();
            this.updatePlayerBullets();
            this.updateSkillSlots();
            this.updateEffects();
            this.updatePickups();
            this.updateTimer();
        } else if (this.game.stage == 3) {
            this.background.scrollColumns();
            this.player.update();
            this.updatePlayerRect();
            this.updateEnemies();
            this.updatePlayerBullets();
            this.updateSkillSlots();
            this.updateEffects();
            this.updatePickups();
        } else {
            this.background.scrollColumns();
            this.player.update();
            this.updatePlayerRect();
            this.updatePickups();
            if (this.effectCount != 0) {
                // The head is read before the emptiness check. Once the list is empty, effectCount
                // drops to 0 and both update and render skip the list.
                Sprite node = this.bullets.getHead();
                if (this.bullets.isEmpty()) {
                    this.effectCount = 0;
                }

                // Every list walk here follows this pattern: dead nodes are removed and the cursor
                // moves on through node.next, while live nodes are advanced and handled.
                while (node != null) {
                    node.update();
                    if (!node.alive) {
                        this.bullets.remove(node);
                        node = node.next;
                        continue;
                    }

                    // Live nodes are cast to Enemy and tested against playerRect like items, so
                    // only Enemy objects may be placed in this list.
                    this.lastPickup = (Enemy) node;
                    this.lastPickup.update(this.playerRect);
                    if (this.lastPickup.hit) {
                        this.applyPickup(this.lastPickup);
                    }

                    node = node.next;
                }
            }

            if (this.bossAttackPending) {
                int shotX = this.player.x - 3;
                int shotY = this.player.y - 60;
                if (this.player.comboIndex == 0) {
                    this.currentBullet = new SpriteEffect(this, shotX, shotY,
                            this.player.comboIndex, 1, 16, this.bulletImages[0], 0,
                            this.player.frameDelay);
                    this.enemyBullets.add(this.currentBullet);
                } else if (this.player.comboIndex == 1) {
                    this.currentBullet = new SpriteEffect(this, shotX, shotY,
                            this.player.comboIndex, 1, 16, this.bulletImages[0], 0,
                            this.player.frameDelay);
                    this.enemyBullets.add(this.currentBullet);
                    this.currentBullet = new SpriteEffect(this, shotX, shotY,
                            this.player.comboIndex, 1, 16, this.bulletImages[0], 1,
                            this.player.frameDelay);
                    this.enemyBullets.add(this.currentBullet);
                    this.currentBullet = new SpriteEffect(this, shotX, shotY,
                            this.player.comboIndex, 1, 16, this.bulletImages[0], 2,
                            this.player.frameDelay);
                    this.enemyBullets.add(this.currentBullet);
                }

                this.bossAttackPending = false;
            }

            // State 0 retires a shot, state 1 is a shot in flight that can hit, and state 2
            // follows a hit and is only updated.
            Sprite node = this.enemyBullets.getHead();
            while (node != null) {
                if (!node.alive) {
                    this.enemyBullets.remove(node);
                    node = node.next;
                    continue;
                }

                this.currentBullet = (SpriteEffect) node;
                if (this.currentBullet.state == 0) {
                    this.currentBullet.image = null;
                    this.currentBullet.alive = false;
                } else {
                    this.currentBullet.update();
                    SpriteEffect bullet = this.currentBullet;

                    // A shot only hits an enemy that has started and is in phase 1, and only when
                    // the enemy's inRange matches the shot's isOffFloor. The enemy's box is
                    // spriteOffsets[kind] and the shot's box is hitBoxes[2]. The loop does not
                    // stop after a hit, but setting state to 2 keeps the shot from hitting again.
                    for (Sprite other = this.enemyList.getHead(); other != null; other = other.next) {
                        this.currentEnemy = (Enemy2) other;
                        if (this.currentEnemy.started && bullet.state == 1
                                && this.currentEnemy.phase == 1
                                && (this.currentEnemy.inRange && bullet.isOffFloor
                                || !this.currentEnemy.inRange && !bullet.isOffFloor)
                                && DrawUtil.intersects(
                                        this.currentEnemy.posX + this.currentEnemy.spriteOffsets[this.currentEnemy.kind][0],
                                        this.currentEnemy.posY + this.currentEnemy.spriteOffsets[this.currentEnemy.kind][1],
                                        this.currentEnemy.spriteOffsets[this.currentEnemy.kind][2],
                                        this.currentEnemy.spriteOffsets[this.currentEnemy.kind][3],
                                        bullet.x,
                                        bullet.y,
                                        this.hitBoxes[2][0],
                                        this.hitBoxes[2][1])) {
                            Enemy2 enemy = this.currentEnemy;
                            bullet.state = 2;
                            bullet.frame = 0;
                            // applyDamage returning true counts as a kill: killCount rises, and
                            // phase 3 moves the enemy to the update-only branch of updateEnemies,
                            // where a reward may drop. A kill scores 55 (5 + 50), and a hit that
                            // does not kill scores 2.
                            if (enemy.applyDamage(bullet.extraType)) {
                                // paintHud turns the kill count into the kill bonus (100 points
                                // per kill).
                                GameConfig.killCount++;
                                enemy.phase = 3;
                                // Kind 7 enemies carry mode 7 and keep it; every other kind
                                // switches to mode -1.
                                if (enemy.mode == 7) {
                                    enemy.mode = 7;
                                } else {
                                    enemy.mode = -1;
                                }

                                this.addScore(5);
                                this.addScore(50);
                            } else {
                                this.addScore(2);
                            }
                        }
                    }

                    // The boss takes a fixed 3 damage per shot, only in phase 10 and only from a
                    // shot still in state 1. A kill sets bossDefeated and phase 12 and scores 5.
                    if (GameConfig.onBossLevel && this.boss != null && bullet.state == 1
                            && this.boss.phase == 10
                            && DrawUtil.hitTest(this.boss.getHitBox(), bullet.x, bullet.y,
                                    this.hitBoxes[2][0], this.hitBoxes[2][1])) {
                        bullet.state = 2;
                        bullet.frame = 0;
                        if (this.boss.applyDamage(3)) {
                            GameConfig.bossDefeated = true;
                            this.boss.phase = 12;
                            this.addScore(5);
                        } else {
                            this.addScore(2);
                        }
                    }
                }

                node = node.next;
            }

            this.updateEnemies();
            this.updatePlayerBullets();
            this.updateEffects();
            this.updateSkillSlots();
            this.updateTimer();
        }

        // Runs after every play branch, and the frame counters below advance once per call.
        this.player.updateIdle();
        this.frameIndex = this.frameCounter % 3;
        this.frameParity = this.frameCounter % 2;
        ++this.frameCounter;
        if (this.frameCounter > 100000) {
            this.frameCounter = 0;
        }
    }

    /**
     * Drops both boss health images. render draws the bar only on a boss level with boss.phase 10,
     * so startStage must reload the images before that case occurs again.
     */
    public final void releaseBossHp() {
        if (this.bossHpImages != null) {
            for (int i = 0; i < this.bossHpImages.length; ++i) {
                this.bossHpImages[i] = null;
            }

            this.bossHpImages = null;
        }

    }

    /**
     * The hitbox is the player position plus the offsets in row 0 of hitBox. It is refreshed
     * each frame before any collision test that reads playerRect.
     */
    private void updatePlayerRect() {
        this.playerRect[0] = this.player.x + this.player.hitBox[0][0];
        this.playerRect[1] = this.player.y + this.player.hitBox[0][1];
        this.playerRect[2] = this.player.hitBox[0][2];
        this.playerRect[3] = this.player.hitBox[0][3];
    }

    public final void pressKey(int key) {
        this.player.handleKey(key);
    }

    public final void releaseKey(int key) {
        this.player.releaseKey(key);
    }

    /**
     * End-of-stage tally. It clears the screen, draws each revealed row and advances the reveal
     * and drain, with its timing counted in calls through frameCounter. The four bonuses are
     * recomputed on each call from killCount, player.state, player.energy and elapsedSeconds.
     */
    final void paintHud(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        DrawUtil.drawNumber(graphics, this.uiImages[5],
                this.layoutPositions[8][0], this.layoutPositions[8][1],
                this.digitSize[0], this.digitSize[1], 9,
                this.scoreValue, 1, true);
        graphics.drawImage(this.moneyImages[1],
                this.hudPositions[0],
                this.hudPositions[1], 0);
        if (this.frameCounter % 20 > 2) {
            graphics.drawImage(this.moneyImages[2],
                    this.hudPositions[0],
                    this.hudPositions[1], 0);
        }

        graphics.drawImage(this.moneyImages[0],
                this.hudPositions[2],
                this.hudPositions[3], 0);
        int labelWidth = this.moneyImages[3].getWidth() + 5;
        int valueX = labelWidth + 50;
        // Example: 12 kills, state 2, energy 3 and 100 seconds give 1200 + 10000 + 9000 + 9000 =
        // 29200.
        int killBonus = GameConfig.killCount * 100;
        int stateBonus = this.player.state * 5000;
        int energyBonus = this.player.energy * 3000;
        int timeBonus;
        // The time bonus is 17000 up to second 20, then falls by 100 per second and reaches 0 at
        // second 190.
        if (this.elapsedSeconds <= 20) {
            timeBonus = 17000;
        } else if (this.elapsedSeconds >= 190) {
            timeBonus = 0;
        } else {
            timeBonus = 17000 - (this.elapsedSeconds - 20) * 100;
        }

        // Each row appears once stageStep passes its index, and it stays shown on a finished tally
        // (-10).
        if (this.stageStep > 0 || this.stageStep == -10) {
            graphics.drawImage(this.moneyImages[3],
                    this.hudPositions[4],
                    this.hudPositions[5], 0);
            if (GameConfig.killCount > 999) {
                DrawUtil.drawNumber(graphics, this.uiImages[5], this.hudPositions[4] + valueX - 8, this.hudPositions[5] + 1,
                        this.digitSize[0], this.digitSize[1], 5, killBonus, 1, false);
            } else {
                DrawUtil.drawNumber(graphics, this.uiImages[5], this.hudPositions[4] + valueX, this.hudPositions[5] + 1,
                        this.digitSize[0], this.digitSize[1], 5, killBonus, 1, false);
            }
        }

        if (this.stageStep > 1 || this.stageStep == -10) {
            graphics.drawImage(this.moneyImages[4],
                    this.hudPositions[6],
                    this.hudPositions[7], 0);
            // A state above 9 gives a bonus of 50000 or more, drawn in a six-digit field one digit
            // width further left.
            if (this.player.state > 9) {
                DrawUtil.drawNumber(graphics, this.uiImages[5], this.hudPositions[6] + valueX - 8, this.hudPositions[7] + 1,
                        this.digitSize[0], this.digitSize[1], 6, stateBonus, 1, false);
            } else {
                DrawUtil.drawNumber(graphics, this.uiImages[5], this.hudPositions[6] + valueX, this.hudPositions[7] + 1,
                        this.digitSize[0], this.digitSize[1], 5, stateBonus, 1, false);
            }
        }

        if (this.stageStep > 2 || this.stageStep == -10) {
            graphics.drawImage(this.moneyImages[5],
                    this.hudPositions[8],
                    this.hudPositions[9], 0);
            DrawUtil.drawNumber(graphics, this.uiImages[5], this.hudPositions[8] + valueX, this.hudPositions[9] + 1,
                    this.digitSize[0], this.digitSize[1], 5, energyBonus, 1, false);
        }

        if (this.stageStep > 3 || this.stageStep == -10) {
            graphics.drawImage(this.moneyImages[6],
                    this.hudPositions[10],
                    this.hudPositions[11], 0);
            // Below 10000 the time bonus uses 4 digits shifted right by one digit width, and below
            // 1000 3 digits shifted by two, to stay right-aligned with the five-digit rows above.
            if (timeBonus >= 10000) {
                DrawUtil.drawNumber(graphics, this.uiImages[5], this.hudPositions[10] + valueX, this.hudPositions[11] + 1,
                        this.digitSize[0], this.digitSize[1], 5, timeBonus, 1, false);
            } else if (timeBonus >= 1000) {
                DrawUtil.drawNumber(graphics, this.uiImages[5], this.hudPositions[10] + valueX + 8, this.hudPositions[11] + 1,
                        this.digitSize[0], this.digitSize[1], 4, timeBonus, 1, false);
            } else if (timeBonus > 0) {
                DrawUtil.drawNumber(graphics, this.uiImages[5], this.hudPositions[10] + valueX + 16, this.hudPositions[11] + 1,
                        this.digitSize[0], this.digitSize[1], 3, timeBonus, 1, false);
            } else {
                DrawUtil.drawFrame(graphics, this.uiImages[5], 0, this.digitSize[0], this.digitSize[1],
                        this.hudPositions[10] + valueX + 36, this.hudPositions[11] + 1);
            }
        }

        if (this.stageStep > 4 || this.stageStep == -10) {
            // Row 5 is the running total, 35 px below the time row; it shows a single 0 once the
            // drain ends.
            if (this.damageNumber == 0) {
                DrawUtil.drawFrame(graphics, this.uiImages[5], 0,
                        this.digitSize[0], this.digitSize[1],
                        this.hudPositions[10] + valueX + 36,
                        this.hudPositions[11] + 35);
            } else {
                DrawUtil.drawNumber(graphics, this.uiImages[5],
                        this.hudPositions[10] + valueX - 18,
                        this.hudPositions[11] + 35,
                        this.digitSize[0], this.digitSize[1],
                        7, this.damageNumber, 1, false);
            }
        }

        this.player.paintFlash(graphics);
        // Soft keys appear only on a finished tally, and before the last stage the second option
        // is also shown.
        if (this.stageStep == -10) {
            if (GameConfig.stage < GameConfig.lastStage) {
                DrawUtil.drawSoftKeys(graphics, true, true, 7, 3);
            } else {
                DrawUtil.drawSoftKeys(graphics, true, false, 7, 3);
            }
        }

        ++this.frameCounter;
        // Every 20 frames the step advances until it reaches 6: step 5 fixes the total and step 6
        // starts the drain. From -10 nothing advances.
        if (this.stageStep >= 0 && this.stageStep < 6 && this.frameCounter % 20 == 0) {
            ++this.stageStep;
            if (this.stageStep == 5) {
                this.damageNumber = killBonus + stateBonus + energyBonus + timeBonus;
            } else if (this.stageStep == 6) {
                this.damageShowing = true;
            }
        }

        // the bonus total is moved into the score 1000 points per frame
        if (this.damageShowing) {
            // Each frame adds a full 1000 even when less remains, so a total of 29200 takes 30
            // frames and adds 30000 to the score.
            this.damageNumber -= 1000;
            this.addScore(1000);
            if (this.damageNumber <= 0) {
                this.damageNumber = 0;
                this.damageShowing = false;
                this.stageStep = -10;
            }
        }

        this.player.updateFlash();
    }

    /**
     * Each call can cross at most one threshold, so a single call grants at most one life; the
     * flash fields show the gain.
     */
    private void addScore(int points) {
        this.scoreValue += points;
        if (this.scoreValue >= this.nextLevelScore) {
            this.player.flashTimer = 1;
            this.player.lives++;
            this.player.flashFrame = 5;
            this.nextLevelScore += this.levelScoreStep;
        }

    }

    /**
     * Shapes the shot by enemy.action: below 4 it is an aimed single shot, 5 gives one shot of a
     * fan, and 6 gives one shot of a pair. The shot goes into playerBullets, where
     * updatePlayerBullets tests it against the player.
     */
    final void spawnEnemyBullet(Enemy2 enemy, int index, int spread) {
        this.pendingBullet = new SpriteEffect(this, -1);
        int bulletX = 0;
        int bulletY = 0;
        // Aimed shot: a dead zone of 10 px on each side keeps velocityX at 0. For an enemy at x
        // 85, a player at 100 gives velocityX 1 and a player at 92 gives 0. The vertical speed is
        // 2 in one direction or the other, upward when the player is level with the enemy or above
        // it. isVanish is set because updatePlayerBullets only handles shots with isVanish true.
        if (enemy.action < 4) {
            this.pendingBullet.type = 30;
            this.pendingBullet.image = this.bulletImages[2];
            int startX = enemy.posX;
            int startY = enemy.posY;
            SpriteEffect bullet = this.pendingBullet;
            int targetX = this.player.x;
            int targetY = this.player.y;
            bullet.x = startX;
            bullet.y = startY;
            // aim horizontally at the player, vertically up or down
            if (targetX > startX + 10) {
                bullet.velocityX = 1;
            } else if (targetX < startX - 10) {
                bullet.velocityX = -1;
            } else {
                bullet.velocityX = 0;
            }

            if (targetY > startY) {
                bullet.velocityY = 2;
            } else {
                bullet.velocityY = -2;
            }

            bullet.extraType = enemy.pattern;
            bullet.state = 1;
            bullet.hitFrame = 0;
            bullet.isVanish = true;
        } else if (enemy.action == 5) {
            this.pendingBullet.type = 32;
            this.pendingBullet.image = this.bulletImages[4];
            this.pendingBullet.pathStep = index + 1;
            bulletX = enemy.posX;
            bulletY = enemy.posY + 10;
            this.pendingBullet.reset(bulletX, bulletY, enemy.pattern);
        } else if (enemy.action == 6) {
            this.pendingBullet.type = 31;
            this.pendingBullet.image = this.bulletImages[3];
            // Pair shot: spread picks the centre offset (0, -18 or -28 px for spread 1, 2 or 3),
            // and index 0 or 1 puts the shot 8 px left or right of that centre.
            switch (spread) {
              case 1:
                  if (index == 0) {
                      bulletX = enemy.posX - 8;
                      bulletY = enemy.posY + 10;
                  } else if (index == 1) {
                      bulletX = enemy.posX + 8;
                      bulletY = enemy.posY + 10;
                  }
                  break;
              case 2:
                  if (index == 0) {
                      bulletX = enemy.posX - 18 - 8;
                      bulletY = enemy.posY + 10;
                  } else if (index == 1) {
                      bulletX = enemy.posX - 18 + 8;
                      bulletY = enemy.posY + 10;
                  }
                  break;
              case 3:
                  if (index == 0) {
                      bulletX = enemy.posX - 28 - 8;
                      bulletY = enemy.posY + 10;
                  } else if (index == 1) {
                      bulletX = enemy.posX - 28 + 8;
                      bulletY = enemy.posY + 10;
                  }
                  break;
              default:
                  break;
            }

            this.pendingBullet.reset(bulletX, bulletY, enemy.pattern);
        }

        this.playerBullets.add(this.pendingBullet);
    }

    /**
     * A single type-40 shot that starts 10 px below the enemy and is already in flight (state 1).
     */
    final void spawnBossBullet(Enemy2 enemy) {
        this.pendingBullet = new SpriteEffect(this, -1);
        this.playerBullets.add(this.pendingBullet);
        this.pendingBullet.state = 1;
        this.pendingBullet.type = 40;
        this.pendingBullet.reset(enemy.posX, enemy.posY + 10, enemy.pattern);
    }

    /**
     * Only shots with isVanish set are advanced or tested. A shot in state 0 has the flag cleared
     * and is no longer handled here.
     */
    private void updatePlayerBullets() {
        Sprite node = this.playerBullets.getHead();
        while (node != null) {
            if (!node.alive) {
                this.playerBullets.remove(node);
                node = node.next;
                continue;
            }

            this.pendingBullet = (SpriteEffect) node;
            if (this.pendingBullet.isVanish) {
                if (this.pendingBullet.state == 0) {
                    this.pendingBullet.isVanish = false;
                } else {
                    this.pendingBullet.update();
                    // The skill band of slot 1 comes first: a shot in flight between
                    // getPosition(true) and getPosition(false) is switched to state 3 and skips
                    // the player test this frame.
                    if (this.player.enabled[1] && this.pendingBullet.state == 1
                            && this.pendingBullet.y >= this.skillSlots[1].getPosition(true)
                            && this.pendingBullet.y <= this.skillSlots[1].getPosition(false)) {
                        this.pendingBullet.state = 3;
                        node = node.next;
                        continue;
                    }

                    // Shots hurt the player only while game.stage is 1; in stages 3, 9, 11 and 12
                    // they still move but cannot hit. On a hit, extraType (set from enemy.pattern
                    // for aimed shots) is the energy cost. When consumeEnergy returns true, every
                    // shot from the player's position is cleared and game.stage becomes 11.
                    if (this.pendingBullet.state == 1 && this.game.stage == 1
                            && DrawUtil.intersects(this.pendingBullet.x, this.pendingBullet.y,
                                    this.hitBoxes[0][0], this.hitBoxes[0][1],
                                    this.playerRect[0], this.playerRect[1],
                                    this.playerRect[2], this.playerRect[3])) {
                        this.pendingBullet.state = 3;
                        this.pendingBullet.frame = 0;
                        if (this.player.consumeEnergy(this.pendingBullet.extraType)) {
                            this.disposeEnemyBullets();
                            this.game.stage = 11;
                        }
                    }
                }
            }

            node = node.next;
        }

        // The ring is built after the walk, so its shots first move on the next frame.
        if (this.pendingEnemyBurst) {
            for (int i = 0; i < 12; ++i) {
                this.pendingBullet = new SpriteEffect(this, -1);
                this.playerBullets.add(this.pendingBullet);
                this.pendingBullet.type = 33;
                this.pendingBullet.image = this.bulletImages[4];
                this.pendingBullet.pathStep = i + 1;
                this.pendingBullet.reset(this.burstX, this.burstY, 1);
            }

            this.pendingEnemyBurst = false;
        }
    }

    private void paintPlayerBullets(Graphics graphics) {
        this.playerBullets.drawAll(graphics);
    }

    private void disposePlayerBullets() {
        if (this.playerBullets != null) {
            this.playerBullets.clear();
        }

    }

    /**
     * Sets every slot's images and the array itself to null. initSkillSlots, through restartStage
     * or loading step 11, must run before the next update or render, because both read
     * skillSlots[1].
     */
    final void releaseSkillSlots() {
        if (this.skillSlots != null) {
            for (int i = 0; i < this.skillSlots.length; ++i) {
                if (this.skillSlots[i] != null) {
                    SkillSlot slot = this.skillSlots[i];
                    if (slot.images != null) {
                        for (int j = 0; j < slot.images.length; ++j) {
                            slot.images[j] = null;
                        }

                        slot.images = null;
                    }

                    this.skillSlots[i] = null;
                }
            }

            this.skillSlots = null;
        }

    }

    /**
     * The boss is drawn beneath the ordinary enemies.
     */
    private void paintBoss(Graphics graphics) {
        if (GameConfig.onBossLevel && this.boss != null) {
            this.boss.render(graphics);
        }

        this.enemyList.drawAll(graphics);
    }

    /**
     * Handles the boss first, then the enemy list. Both fire by calling the spawn helpers, are
     * tested against the slot-1 band or beam, and are tested for contact with playerRect, so
     * playerRect must already hold this frame's position.
     */
    private void updateEnemies() {
        if (GameConfig.onBossLevel && this.boss != null) {
            this.boss.update();
            if (this.boss.phase == 10) {
                // Boss attack by action: 4 fires one type-40 shot and 5 fires a seven-shot fan,
                // each once per activation because active is then cleared. Action 6 fires a pair
                // whenever readyToFire is set; after three pairs (hits reaches 6) it counts a
                // cycle and deactivates.
                if (this.boss.action == 4) {
                    if (this.boss.active) {
                        this.spawnBossBullet(this.boss);
                        this.boss.active = false;
                    }
                } else if (this.boss.action == 5) {
                    if (this.boss.active) {
                        for (int i = 0; i < 7; ++i) {
                            this.spawnEnemyBullet(this.boss, i, this.boss.kind);
                        }

                        this.boss.active = false;
                    }
                } else if (this.boss.action == 6 && this.boss.active && this.boss.readyToFire) {
                    this.spawnEnemyBullet(this.boss, 0, this.boss.kind);
                    this.spawnEnemyBullet(this.boss, 1, this.boss.kind);
                    this.boss.hits += 2;
                    this.boss.lastEventTime = System.currentTimeMillis();
                    this.boss.readyToFire = false;
                    if (this.boss.hits >= 6) {
                        this.boss.cycles++;
                        this.boss.hits = 0;
                        this.boss.active = false;
                    }
                }

                // The gate beam damages the boss only while visible is true. After a hit the lock
                // is released for 25 ticks, which stops the beam from dealing damage every frame.
                if (this.player.enabled[1] && this.boss.visible
                        && DrawUtil.hitTest(
                                this.boss.getHitBox(),
                                this.skillSlots[1].level + this.skillSlots[1].layout[4],
                                this.skillSlots[1].baseX + this.skillSlots[1].layout[5],
                                this.skillSlots[1].layout[6],
                                this.skillSlots[1].layout[7])) {
                    this.boss.visible = false;
                    this.boss.locked = 1;
                    if (this.boss.applyDamage(this.player.delayCounter[1])) {
                        GameConfig.bossDefeated = true;
                        this.boss.phase = 12;
                    }
                }

                if (this.boss.locked > 0) {
                    this.boss.locked++;
                    if (this.boss.locked > 25) {
                        this.boss.locked = 0;
                        this.boss.visible = true;
                    }
                }

                // Contact only counts when the player is on the boss's side of centerY.
                // invincibleTimer set to 1 starts the player's invulnerability after a hit that
                // does not kill.
                if ((this.boss.inRange && this.player.y > GameConfig.centerY
                        || !this.boss.inRange && this.player.y <= GameConfig.centerY)
                        && DrawUtil.hitTest(this.boss.getHitBox(),
                                this.playerRect[0], this.playerRect[1],
                                this.playerRect[2], this.playerRect[3])) {
                    // A hit during invulnerability is ignored; otherwise the cost is skillKeys[2],
                    // which is 3.
                    if (this.player.invincibleTimer == 0) {
                        if (this.player.consumeEnergy(this.skillKeys[2])) {
                            this.disposeEnemyBullets();
                            this.game.stage = 11;
                        } else {
                            this.player.invincibleTimer = 1;
                        }
                    }
                }
            }
        }

        // Enemies whose started flag is false are kept in the list but neither updated nor tested.
        Sprite node = this.enemyList.getHead();
        while (node != null) {
            if (!node.alive) {
                this.enemyList.remove(node);
                node = node.next;
                continue;
            }

            this.currentEnemy = (Enemy2) node;
            if (this.currentEnemy.started) {
                // Phase 0 retires the enemy and phase 1 is alive and fighting. Any other phase,
                // such as 3 after a kill, only updates and may drop a reward.
                if (this.currentEnemy.phase == 0) {
                    this.currentEnemy.started = false;
                    this.currentEnemy.alive = false;
                    this.currentEnemy.release();
                } else if (this.currentEnemy.phase == 1) {
                    this.currentEnemy.update();
                    Enemy2 enemy = this.currentEnemy;
                    // Kinds below 4 fire one shot per readyToFire, and kind 6 fires pairs like the
                    // boss. Kind 5 fires a seven-shot fan and kind 4 a single type-40 shot, once
                    // per activation, each stamping lastUpdate. Kinds 7 and above never fire here.
                    // The shape of the shot follows enemy.action inside spawnEnemyBullet.
                    if (enemy.kind < 7) {
                        if (enemy.kind < 4) {
                            if (enemy.readyToFire) {
                                enemy.scene.spawnEnemyBullet(enemy, 0, 0);
                                enemy.readyToFire = false;
                            }
                        } else if (enemy.kind == 6) {
                            if (enemy.mode == 0 && enemy.active && enemy.readyToFire) {
                                enemy.scene.spawnEnemyBullet(enemy, 0, 1);
                                enemy.scene.spawnEnemyBullet(enemy, 1, 1);
                                enemy.hits += 2;
                                enemy.lastEventTime = System.currentTimeMillis();
                                enemy.readyToFire = false;
                                if (enemy.hits >= 6) {
                                    enemy.cycles++;
                                    enemy.hits = 0;
                                    enemy.active = false;
                                }
                            }
                        } else if (enemy.kind == 5) {
                            if (enemy.active) {
                                for (int i = 0; i < 7; ++i) {
                                    enemy.scene.spawnEnemyBullet(enemy, i, 0);
                                }

                                enemy.lastUpdate = System.currentTimeMillis();
                                enemy.active = false;
                            }
                        } else if (enemy.kind == 4 && enemy.active) {
                            enemy.scene.spawnBossBullet(enemy);
                            enemy.lastUpdate = System.currentTimeMillis();
                            enemy.active = false;
                        }
                    }

                    // The enemy's box is spriteOffsets[kind], read as {dx, dy, width, height} from
                    // the enemy position.
                    int hitX = this.currentEnemy.posX + this.currentEnemy.spriteOffsets[this.currentEnemy.kind][0];
                    int hitY = this.currentEnemy.posY + this.currentEnemy.spriteOffsets[this.currentEnemy.kind][1];
                    byte hitWidth = this.currentEnemy.spriteOffsets[this.currentEnemy.kind][2];
                    byte hitHeight = this.currentEnemy.spriteOffsets[this.currentEnemy.kind][3];
                    // Band overlap is tested vertically only: the enemy spans hitY to hitY +
                    // hitHeight and the band spans getPosition(true) to getPosition(false). Unlike
                    // the boss there is no lock, so the damage applies on every frame of overlap.
                    if (this.player.enabled[1] && hitY + hitHeight >= this.skillSlots[1].getPosition(true)
                            && hitY <= this.skillSlots[1].getPosition(false)
                            && this.currentEnemy.applyDamage(this.player.delayCounter[1])) {
                        this.currentEnemy.phase = 3;
                        this.currentEnemy.mode = -1;
                    }

                    // Side test: contact counts only when inRange matches the player being right
                    // of centerX. For example, an enemy with inRange false only hurts a player
                    // whose x is at or left of centerX.
                    if ((this.currentEnemy.inRange && this.player.x > GameConfig.centerX
                            || !this.currentEnemy.inRange && this.player.x <= GameConfig.centerX)
                            && DrawUtil.intersects(hitX, hitY, hitWidth, hitHeight,
                                    this.playerRect[0], this.playerRect[1],
                                    this.playerRect[2], this.playerRect[3])
                            && this.player.invincibleTimer == 0) {
                        // Contact with kind 8 costs skillKeys[1], which is 2; contact with any
                        // other kind costs skillKeys[0], which is 1.
                        if (this.currentEnemy.kind == 8) {
                            if (this.player.consumeEnergy(this.skillKeys[1])) {
                                this.disposeEnemyBullets();
                                this.game.stage = 11;
                            } else {
                                this.player.invincibleTimer = 1;
                            }
                        } else if (this.player.consumeEnergy(this.skillKeys[0])) {
                            this.disposeEnemyBullets();
                            this.game.stage = 11;
                        } else {
                            this.player.invincibleTimer = 1;
                        }
                    }
                } else {
                    this.currentEnemy.update();
                    // gotReward becomes one Minion in effects at the enemy's position. Its type is
                    // randomInt(3) + 1 and its images are proXImages[type - 1] and
                    // proImages[type]. Clearing the flag limits it to one drop.
                    if (this.currentEnemy.gotReward) {
                        Enemy2 enemy = this.currentEnemy;
                        int rewardType = DrawUtil.randomInt(3) + 1;
                        this.currentEffect = new Minion(this, enemy.posX,
                                enemy.posY, rewardType,
                                this.proXImages[rewardType - 1],
                                this.proImages[rewardType]);
                        this.currentEffect.state = 1;
                        this.effects.add(this.currentEffect);
                        this.currentEnemy.gotReward = false;
                    }
                }
            }

            node = node.next;
        }

    }

    /**
     * Frames 0, 3 and 4 raise capped counters. Going past the cap of 3 keeps the counter at 3 and
     * pays 3000 points instead. Frame 1 at full energy also pays 3000. flashFrame selects which
     * flash the player shows.
     */
    private void applyPickup(Enemy pickup) {
        switch (pickup.frame) {
          case 0:
              this.player.timers[1]++;
              this.player.flashTimer = 1;
              if (this.player.timers[1] > 3) {
                  this.addScore(3000);
                  this.player.timers[1] = 3;
                  this.player.flashFrame = 4;
                  break;
              }

              this.pickupCount++;
              this.player.flashFrame = 0;
              BattleScreen.moveStep += 2;
              break;
          // Below maxHits, frame 1 adds one energy and shows flash 1.
          case 1:
              this.player.flashTimer = 1;
              if (this.player.energy == this.player.maxHits) {
                  this.addScore(3000);
                  this.player.flashFrame = 4;
                  break;
              }

              this.player.flashFrame = 1;
              ++this.player.energy;
              break;
          // Frame 2 has no cap: each pickup raises timers[0] and player.state, and each point of
          // state is worth 5000 in the tally.
          case 2:
              ++this.player.timers[0];
              ++this.player.state;
              this.player.flashTimer = 1;
              ++this.pickupCount;
              this.player.flashFrame = 2;
              break;
          case 3:
              this.player.flashTimer = 1;
              this.player.timers[3]++;
              if (this.player.timers[3] > 3) {
                  this.player.timers[3] = 3;
                  this.addScore(3000);
                  this.player.flashFrame = 4;
                  break;
              }

              this.pickupCount++;
              this.player.flashFrame = 3;
              // Each pickup below the cap shortens shootTimers[1] by 60. Three pickups shorten it
              // by 180 in total.
              this.player.shootTimers[1] -= 60;
              break;
          // Frame 4 mirrors frame 3, for timers[2] and shootTimers[0], with the same flash.
          case 4:
              this.player.timers[2]++;
              this.player.flashTimer = 1;
              if (this.player.timers[2] > 3) {
                  this.player.timers[2] = 3;
                  this.addScore(3000);
                  this.player.flashFrame = 4;
                  break;
              }

              this.pickupCount++;
              this.player.flashFrame = 3;
              this.player.shootTimers[0] -= 60;
              break;
          default:
              break;
        }

        // For any frame, even one not handled above, the pickup is marked dead and is removed on
        // the next walk.
        pickup.alive = false;
    }

    /**
     * Each live item is tested against playerRect by its own update and is applied when hit.
     */
    private void updatePickups() {
        Sprite node = this.items.getHead();
        while (node != null) {
            if (!node.alive) {
                this.items.remove(node);
                node = node.next;
                continue;
            }

            this.currentPickup = (Enemy) node;
            this.currentPickup.update(this.playerRect);
            if (this.currentPickup.hit) {
                this.applyPickup(this.currentPickup);
            }

            node = node.next;
        }

    }

    private void disposeBullets() {
        if (this.bullets != null) {
            this.bullets.clear();
        }

    }

    private void disposeItems() {
        if (this.items != null) {
            this.items.clear();
        }

    }

    private void paintItems(Graphics graphics) {
        this.items.drawAll(graphics);
    }

    /**
     * Drives slot 1 in two parts: its active mode (1 tracks the player, 2 raises the sprites, 3 is
     * timed), then separately the cooldown counter. skillSlots[1] must exist.
     */
    private void updateSkillSlots() {
        SkillSlot slot = this.skillSlots[1];
        if (slot.mode > 0) {
            switch (slot.mode) {
              case 1:
                  // Mode 1 keeps the slot at (player.x + 5, player.y - 60). It ends enabled[0]
                  // once skillId ms have passed since timestamps[0], while the mode itself stays 1
                  // here.
                  slot.level = slot.game.player.x + 5;
                  slot.baseX = slot.game.player.y - 60;
                  slot.timestamps[1] = System.currentTimeMillis();
                  if (slot.timestamps[1] - slot.timestamps[0] >= slot.skillId) {
                      slot.game.player.enabled[0] = false;
                      slot.timestamps[0] = 0L;
                      slot.timestamps[1] = 0L;
                  }
                  break;
              // Mode 2 raises the five sprites and baseX by 3 px per frame. From baseX 230 it
              // takes 77 frames to drop below 0, which resets baseX to 320, ends enabled[1] and
              // leaves the ready step below to run on the next frame.
              case 2:
                  for (int i = 0; i < slot.game.skillSprites.length; ++i) {
                      slot.game.skillSprites[i].shift(0, -3);
                      slot.game.skillSprites[i].nextFrame();
                  }

                  slot.baseX -= 3;
                  if (slot.baseX < 0) {
                      slot.ready = true;
                      slot.game.player.enabled[1] = false;
                      slot.game.player.paused = true;
                      slot.baseX = 320;
                      slot.mode = 0;
                  }
                  break;
              // Mode 3 ends enabled[2] skillId ms after timestamps[6] and returns to mode 0.
              case 3:
                  slot.timestamps[7] = System.currentTimeMillis();
                  if (slot.timestamps[7] - slot.timestamps[6] >= slot.skillId) {
                      slot.game.player.enabled[2] = false;
                      slot.timestamps[6] = 0L;
                      slot.timestamps[7] = 0L;
                      slot.mode = 0;
                  }
                  break;
              default:
                  break;
            }
        } else if (slot.ready) {
            // Once mode 2 has finished, the sprites go back to their starting row below the
            // screen.
            slot.game.updateSkillPositions(100);
            slot.ready = false;
        }

        // The cooldown counts up by one per frame from 0 to seconds. With seconds 20 and minutes
        // 1, cooldownHeight falls by one each frame to its floor of -20, flags[slot + 1] is set at
        // 16 and cleared at 18, and at 21 the counter drops to -11; the increment then leaves -10,
        // which is idle. With minutes 2, the height falls every other frame instead.
        if (slot.cooldown >= 0) {
            // slot.minutes is a divisor here, so shootProb[0][1] must be at least 800. For
            // example, 800 / 40 = 20 seconds, and 20 / 20 = 1.
            if (slot.cooldown % slot.minutes == 0) {
                slot.cooldownHeight--;
                if (slot.cooldownHeight < -20) {
                    slot.cooldownHeight = -20;
                }
            }

            if (slot.cooldown > slot.seconds) {
                slot.cooldown = -11;
                slot.cooldownHeight = 0;
            } else if (slot.cooldown == slot.seconds - 4) {
                slot.game.player.flags[slot.slot + 1] = true;
            } else if (slot.cooldown == slot.seconds - 2) {
                slot.game.player.flags[slot.slot + 1] = false;
            }

            ++slot.cooldown;
            return;
        }

        // Only values from -9 to -1 climb here. On passing -6 the flag clears and the cooldown
        // restarts at 0, which takes four frames from -9. Values of -10 and lower stay put.
        if (slot.cooldown > -10) {
            ++slot.cooldown;
            if (slot.cooldown > -6) {
                slot.game.player.flags[slot.slot + 1] = false;
                slot.cooldown = 0;
            }
        }

    }

    private void paintSkillSlots(Graphics graphics) {
        this.skillSlots[1].draw(graphics);
    }

    /**
     * The pooled minions are drawn only while bossTimer is nonzero, and only those with state
     * above 0.
     */
    private void paintEffects(Graphics graphics) {
        this.effects.drawAll(graphics);
        if (GameConfig.onBossLevel) {
            if (GameConfig.bossTimer == 0) {
                return;
            }

            for (int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i] != null && this.enemies[i].state > 0) {
                    this.enemies[i].render(graphics);
                }
            }
        }

    }

    private void updateEffects() {
        Sprite node = this.effects.getHead();
        while (node != null) {
            if (!node.alive) {
                this.effects.remove(node);
                node = node.next;
                continue;
            }

            this.currentEffect = (Minion) node;
            if (this.currentEffect.state > 0) {
                // States 1 and 3 update and can be collected. State 2, already collected, only
                // updates, and 0 and other values are skipped.
                if (this.currentEffect.state != 1 && this.currentEffect.state != 3) {
                    if (this.currentEffect.state == 2) {
                        this.currentEffect.update();
                    }
                } else {
                    this.currentEffect.update();
                    this.applyEffectHit(this.currentEffect);
                }
            }

            node = node.next;
        }

        if (GameConfig.onBossLevel) {
            if (GameConfig.bossTimer == 0) {
                return;
            }

            // These entries are read without a null check, so this loop relies on the enemies
            // array being fully populated whenever onBossLevel is set and bossTimer is nonzero.
            for (int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].state != 1
                        && this.enemies[i].state != 3) {
                    if (this.enemies[i].state == 2) {
                        this.enemies[i].update();
                    }
                } else {
                    this.enemies[i].update();
                    this.applyEffectHit(this.enemies[i]);
                }
            }
        }

    }

    /**
     * On overlap, the reward scores 500, 1000 or 2000 for types 1 to 3. It then switches to state
     * 2 and restarts from (player.x, player.y - 60), so updateEffects never tests it again and it
     * pays only once.
     */
    private void applyEffectHit(Minion effect) {
        if (DrawUtil.intersects(this.playerRect[0], this.playerRect[1],
                this.playerRect[2], this.playerRect[3], effect.x, effect.y,
                effect.width, effect.height)) {
            switch (effect.type) {
              case 1:
                  this.addScore(500);
                  break;
              case 2:
                  this.addScore(1000);
                  break;
              case 3:
                  this.addScore(2000);
                  break;
              default:
                  break;
            }

            effect.state = 2;
            effect.tick = 0;
            effect.direction = -1;
            effect.x = this.player.x;
            effect.y = this.player.y - 60;
        }

    }

    private void disposeEffects() {
        if (this.effects != null) {
            this.effects.clear();
        }

    }

    private void disposeEnemyBullets() {
        if (this.enemyBullets != null) {
            this.enemyBullets.clear();
        }

    }

    /**
     * Entering a stage also clears enemies and their shots and sets advanceLevel, so that transition
     * step 4 advances the level counter. exitStage keeps enemies and clears advanceLevel instead.
     */
    final void enterStage() {
        this.disposePlayerBullets();
        this.disposeEffects();
        if (this.enemyList != null) {
            this.enemyList.clear();
        }

        this.disposeEnemyBullets();
        this.disposeBullets();
        this.disposeItems();
        GameConfig.advanceLevel = true;
        this.game.controller.tipIndex = DrawUtil.randomInt(this.game.controller.tips.length);
        this.mode = 1;
    }

    /**
     * Leaves enemyList and enemyBullets in place. With advanceLevel false, loading step 4 refills
     * energy instead of raising the level.
     */
    final void exitStage() {
        this.disposePlayerBullets();
        this.disposeEffects();
        this.disposeBullets();
        this.disposeItems();
        this.game.controller.tipIndex = DrawUtil.randomInt(this.game.controller.tips.length);
        this.mode = 1;
        GameConfig.advanceLevel = false;
    }

    /**
     * Arms waves, then runs the one-second tick, which handles the end of the stage, the switch
     * for the final seconds, a random spawn and one wave entry per tick. The background rows
     * scroll on every call.
     */
    private void updateTimer() {
        if (this.waitingForSpawn) {
            // No new wave is armed within 15 seconds of GameConfig.levelSeconds, so a wave of up to
            // six entries (one per second) can finish before the last stretch of the stage.
            if (this.nextSpawnSecond >= GameConfig.levelSeconds - 15) {
                this.scriptIndex = -1;
                this.waitingForSpawn = false;
            } else if (this.elapsedSeconds == this.nextSpawnSecond) {
                this.enemySpawnDelay = (byte) DrawUtil.randomInt(12, 17);
                this.nextSpawnSecond += this.enemySpawnDelay;
                this.scriptIndex = 0;
                if (GameConfig.stage < 3) {
                    this.comboStep = (byte) DrawUtil.randomInt(6);
                } else {
                    this.comboStep = (byte) DrawUtil.randomInt(6, 11);
                }

                this.waitingForSpawn = false;
            }
        }

        this.nowMillis = System.currentTimeMillis();
        // lastTickMillis is set to the current time rather than advanced by 1000, so at most one
        // tick happens per call and any lag beyond a second is dropped.
        if (this.nowMillis - this.lastTickMillis >= 1000L) {
            if (GameConfig.onBossLevel) {
                // The boss clock scrolls the rows itself.
                this.updateTimerBoss();
                return;
            } else {
                this.lastTickMillis = System.currentTimeMillis();
                ++this.elapsedSeconds;
                // Going past levelSeconds ends the stage: the player action is reset, enemy bullets
                // are cleared and game.stage becomes 3. The return skips the minutes/seconds
                // refresh for this tick.
                if (this.elapsedSeconds > GameConfig.levelSeconds) {
                    this.player.setAction((byte) 0);
                    this.game.stage = 3;
                    this.player.resetHeldKeys();
                    this.player.resetActions();
                    this.disposeEnemyBullets();
                    return;
                }

                // In the last 5 seconds before levelSeconds, game.stage switches to 9 and no spawns
                // happen. For example, with levelSeconds 180, seconds 175 to 180 spawn nothing.
                if (this.elapsedSeconds >= GameConfig.levelSeconds - 5) {
                    this.game.stage = 9;
                } else {
                    // spawnEnemy runs once per tick, so at most one random enemy appears per
                    // second.
                    this.spawnEnemy();
                    if (this.scriptIndex >= 0) {
                        // wave entry digits: enemy type, table row (two digits), lane
                        int entry = this.wavePlan[this.comboStep][this.scriptIndex];
                        int enemyType = entry / 1000;
                        int hundreds = (entry - enemyType * 1000) / 100;
                        int tens = (entry - enemyType * 1000 - hundreds * 100) / 10;
                        this.spawnWaveEnemy(enemyType, hundreds * 10 + tens,
                                entry - enemyType * 1000 - hundreds * 100 - tens * 10);
                        ++this.scriptIndex;
                        if (this.scriptIndex >= this.wavePlan[this.comboStep].length) {
                            this.scriptIndex = -1;
                            this.waitingForSpawn = true;
                        }
                    }
                }

                this.minutes = this.elapsedSeconds / 60;
                this.seconds = this.elapsedSeconds % 60;
            }
        }

        // Rows scroll on every call, not only on ticks.
        this.background.scrollRows();
        if (this.comboFlag == 1) {
            ++this.idleTicks;
        }

    }

    /**
     * Boss-level clock with no wave arming; it only restarts row comboStep when wavePending is
     * set. When a wave ends, scriptIndex goes to -1 without touching waitingForSpawn.
     */
    private void updateTimerBoss() {
        this.nowMillis = System.currentTimeMillis();
        if (this.nowMillis - this.lastTickMillis >= 1000L) {
            this.spawnEnemy();
            if (this.wavePending) {
                this.scriptIndex = 0;
                this.wavePending = false;
            }

            if (this.scriptIndex >= 0) {
                int entry = this.wavePlan[this.comboStep][this.scriptIndex];
                int enemyType = entry / 1000;
                int hundreds = (entry - enemyType * 1000) / 100;
                int tens = (entry - enemyType * 1000 - hundreds * 100) / 10;
                this.spawnWaveEnemy(enemyType, hundreds * 10 + tens,
                        entry - enemyType * 1000 - hundreds * 100 - tens * 10);
                ++this.scriptIndex;
                if (this.scriptIndex >= this.wavePlan[this.comboStep].length) {
                    this.scriptIndex = -1;
                }
            }

            this.lastTickMillis = System.currentTimeMillis();
            ++this.elapsedSeconds;
            // While bossTimer is above 0 it counts seconds here and spawnEnemy stays silent. From
            // 1 it reaches 9 after eight ticks, which ends the stage with the same steps
            // updateTimer uses after levelSeconds, and bossTimer becomes -1.
            if (GameConfig.bossTimer > 0) {
                GameConfig.bossTimer++;
            }

            this.minutes = this.elapsedSeconds / 60;
            this.seconds = this.elapsedSeconds % 60;
            if (GameConfig.bossTimer > 8) {
                GameConfig.bossTimer = -1;
                this.player.setAction((byte) 0);
                this.game.stage = 3;
                this.player.resetHeldKeys();
                this.player.resetActions();
                this.disposeEnemyBullets();
                return;
            }
        }

        this.background.scrollRows();
    }

    /**
     * kind must be 1 to 8, since it indexes npcSprites[kind - 1]. Each enemy gets new Animation
     * objects built from the templates.
     */
    private void initEnemy(Enemy2 enemy, int kind) {
        enemy.kind = kind;
        enemy.mainSprite = new Animation(this.npcSprites[enemy.kind - 1]);
        enemy.mainSprite.setSequence((byte) 0);
        enemy.altSprite = new Animation(this.effectSprite);
        enemy.altSprite.setSequence((byte) 1);
    }

    /**
     * Adds at most one random enemy per call, once elapsedSeconds has reached the current
     * threshold; nothing spawns while bossTimer is above 0. A session restored at second 90
     * catches up one enemy per second until spawnIndex passes the thresholds at or below 90.
     */
    private void spawnEnemy() {
        if (GameConfig.bossTimer > 0) {
            return;
        }

        if (this.elapsedSeconds >= this.spawnThresholds[this.spawnIndex]) {
            // Kinds 4 and 5 go through Enemy2.start at centerX, 20 px above the top edge. Kinds 6,
            // 7 and 8 are set field by field at the player's x.
            int kind = DrawUtil.randomInt(4, 8);
            this.currentEnemy = new Enemy2(this, 0);
            this.enemyList.add(this.currentEnemy);
            if (kind == 4) {
                this.initEnemy(this.currentEnemy, kind);
                this.currentEnemy.start(this.currentEnemy.kind, 0, GameConfig.centerX, -20, 30, 1);
                ++this.spawnIndex;
                return;
            }

            if (kind == 5) {
                this.initEnemy(this.currentEnemy, kind);
                this.currentEnemy.start(this.currentEnemy.kind, 0, GameConfig.centerX, -20, 30, 1);
                ++this.spawnIndex;
                return;
            }

            // Kind 6 has 30 health, pattern 2 and speed 4, and it fires pairs from mode 0 once
            // active.
            if (kind == 6) {
                this.initEnemy(this.currentEnemy, kind);
                Enemy2 enemy = this.currentEnemy;
                enemy.kind = 6;
                enemy.action = 6;
                enemy.posX = this.player.x;
                enemy.posY = -20;
                enemy.health = 30;
                enemy.pattern = 2;
                enemy.phase = 1;
                enemy.mode = 0;
                enemy.speed = 4;
                enemy.gotReward = false;
                enemy.hits = 0;
                enemy.cycles = 0;
                enemy.readyToFire = false;
                enemy.active = false;
                enemy.idleTicks = 0;
                enemy.now = 0L;
                enemy.cooldown = 120L;
                enemy.delay = 2000L;
                enemy.lastUpdate = System.currentTimeMillis();
                enemy.started = true;
                ++this.spawnIndex;
                return;
            }

            // Kind 7 has 10 health, heads for y 260 and carries mode 7, which the kill path keeps;
            // it never fires.
            if (kind == 7) {
                this.initEnemy(this.currentEnemy, kind);
                Enemy2 enemy = this.currentEnemy;
                enemy.kind = 7;
                enemy.action = 7;
                enemy.posX = this.player.x;
                enemy.posY = -20;
                enemy.targetY = 260;
                enemy.health = 10;
                enemy.phase = 1;
                enemy.mode = 7;
                enemy.gotReward = false;
                enemy.started = true;
                enemy.speed = 4;
                ++this.spawnIndex;
                return;
            }

            // Kind 8 has 30 health and speed 10, targets the player's y at spawn time, and costs 2
            // energy on contact.
            if (kind == 8) {
                this.initEnemy(this.currentEnemy, kind);
                Enemy2 enemy = this.currentEnemy;
                enemy.kind = 8;
                enemy.action = 8;
                enemy.posX = this.player.x;
                enemy.posY = -20;
                enemy.targetY = this.player.y;
                enemy.health = 30;
                enemy.pattern = 2;
                enemy.phase = 1;
                enemy.mode = 6;
                enemy.gotReward = false;
                enemy.started = true;
                enemy.speed = 10;
                ++this.spawnIndex;
            }
        }

    }

    /**
     * Places a wave enemy of the decoded type at x = 12 + lane * 24 (lane 0 at 12, lane 8 at 204)
     * and y 0. Unlike spawnEnemy it skips initEnemy and passes the type straight to start.
     */
    private void spawnWaveEnemy(int enemyType, int row, int lane) {
        this.currentEnemy = new Enemy2(this, 0);
        this.enemyList.add(this.currentEnemy);
        this.currentEnemy.mainSprite = new Animation(this.npcSprites[enemyType - 1]);
        this.currentEnemy.mainSprite.setSequence((byte) 0);
        this.currentEnemy.altSprite = new Animation(this.effectSprite);
        this.currentEnemy.altSprite.setSequence((byte) 1);
        this.currentEnemy.cooldown = this.skillTable[row][1];
        this.currentEnemy.start(enemyType, this.skillTable[row][2], 12 + lane * 24, 0,
                this.skillTable[row][0], this.skillTable[row][4]);
    }
}
