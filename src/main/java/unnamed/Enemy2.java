/*
 * Drives one enemy through a phase-numbered state machine that update advances and render draws.
 * start arms a regular enemy in phase 1: moveByMode moves it each update according to mode,
 * stage-1 timers raise readyToFire, and crossing the left, right or bottom bound sends it back to
 * phase 0. Phases 3 and 2 play altSprite to its end, may drop a pickup and set gotReward. The
 * six-argument constructor builds the boss in phase 10 instead. The boss bobs vertically, rolls
 * attack actions on a one-second clock and finishes through phases 12 and 11, which place
 * scene.enemies and switch the game to stage 8.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy state; phases 10 to 12 drive the boss.
 */
public final class Enemy2 
    extends Sprite {
    
    /**
     * Upper and lower y limits of the boss bob in phase 10; the boss constructor replaces these
     * defaults with 40 and centerY + 20.
     */
    private int         minY;
    /**
     * Waypoint coordinates for mode 5; entries 8 and 10 to 15 are compared against posX or posY as
     * leg thresholds, e.g. path[10] = 200 ends the first downward leg.
     */
    private int[] path = {120, 240, 100,  40, 120, 180, 200,
                       260, 80,  40, 200, 260, 140,  200, 120, 80};
    private int         maxY;
    /**
     * Boss second counter; as a short it only wraps after 32767 steps.
     */
    private short       tick;
    /**
     * Boss roll periods in seconds: tick % 6 is tested before tick % 10, so tick 30 gives pattern
     * 2, while ticks 10, 20 and 40 give pattern 1.
     */
    private byte        twoEvery;
    private byte        oneEvery;
    /**
     * Boss second counter for wave timing; as a byte it wraps from 127 to -128, and negative
     * remainders never equal 3, so wavePending is raised at counts 3, 31, 59, 87 and 115 of each
     * 256-second cycle.
     */
    private byte        frameCount;
    
    GameScene    scene;       // parent scene
    Animation    mainSprite;  
    Animation    altSprite;   // secondary sprite
    int          kind;        // entity type id
    int          phase;       // internal state machine
    int          posX;
    int          posY;
    int          targetY;
    int          speed;
    /**
     * Step for diagonal and slow legs; the boss constructor leaves it at 2 because it never reads
     * GameConfig.moveSpeed.
     */
    private int  halfSpeed;
    byte         action;
    int          mode;
    /**
     * Meaning depends on use: the leg number of mode 4 (1 to 8) or mode 5 (7 down to 1, then 8),
     * or the boss bob state 0 to 2 in phase 10.
     */
    private byte         subState;
    /**
     * Point where render draws the phase-3 flash image; applyDamage sets it and render lifts
     * flashY 3 px per drawn frame.
     */
    private int  flashX;
    private int  flashY;
    int          pattern;
    /**
     * Time of the last shot, or for the boss the time action 6 was rolled; compared with cooldown
     * or with 120 ms.
     */
    long         lastEventTime;
    long         now;
    long         cooldown;
    /**
     * Start of the current delay window for kinds 4 to 6, and of the current one-second step for
     * the boss.
     */
    long         lastUpdate;
    private long currentTime;
    /**
     * start sets 2000 ms, the wait after lastUpdate before kinds 4 to 6 become active.
     */
    long         delay;
    byte         hits;
    /**
     * Counts updates on which a kind 4 or 5 enemy's delay had passed; mode 0 releases the enemy at
     * 2.
     */
    byte         cycles;
    boolean   readyToFire;
    boolean   active;
    boolean   inRange;
    boolean   visible;
    byte         locked;
    int          health;
    int          maxHealth;
    boolean   gotReward;
    boolean   started;
    /**
     * Updates spent parked in mode 0 past y 100; zero means not parked, which keeps the kind 4 to
     * 6 timers in update from running.
     */
    int          idleTicks;
    
    byte[][] spriteOffsets = {
        {0,   0,   0,  0},    
        {-12, -43, 24, 43},
        {-22, -44, 44, 44},   
        {-24, -40, 48, 40},
        {-15, -28, 30, 28},
        {-27, -48, 54, 48},
        {-15, -40, 30, 40},
        {-12, -40, 24, 40},
        {-13, -23, 26, 23},
    };
    
    /**
     * Same four-value layout as spriteOffsets, relative to posX/posY. render reads the row by kind
     * and getHitBox reads it by GameConfig.stage, so both values must stay below 13.
     */
    private byte[][] hitBoxes = {
        {0,   0,   0,   0},
        {-30, -45, 55,  45},
        {-25, -45, 50,  45},
        {-35, -50, 70,  60},
        {-35, -50, 60,  60},
        {-125,-27, 18,  16},
        {-100,-57, 18,  16},
        {-128,-77, 65,  65},
        {-50, -46, 20,  16},
        {-25, -64, 20,  16},
        {-40, -80, 45,  12},
        {-100, -70, 105,60},
        {-70, -60, 90,  55},
    };
    
    /**
     * Leaves the enemy in phase 0, where render and update do nothing, until start arms it; every
     * field is first reset to its default.
     */
    public Enemy2(GameScene scene, int shotX) {
        minY = 100;
        maxY = 220;
        tick = 0;
        twoEvery = 6;
        oneEvery = 10;
        frameCount = 0;
        this.scene = null;
        mainSprite = null;
        altSprite = null;
        kind = 0;
        phase = 0;
        posX = 0;
        posY = 0;
        targetY = 0;
        speed = 4;
        halfSpeed = 2;
        action = 0;
        mode = 0;
        subState = 0;
        flashX = 0;
        flashY = 0;
        pattern = 0;
        lastEventTime = 0L;
        now = 0L;
        cooldown = 0L;
        lastUpdate = 0L;
        currentTime = 0L;
        delay = 0L;
        hits = 0;
        cycles = 0;
        readyToFire = false;
        active = false;
        inRange = false;
        visible = false;
        locked = 0;
        health = 0;
        maxHealth = 0;
        gotReward = false;
        started = false;
        idleTicks = 0;
        this.scene = scene;
        phase = 0; // 0: not used.
        // Both speeds come from GameConfig.moveSpeed and halfSpeed is half of it, rounded down; a
        // speed of 1 gives halfSpeed 0, which stalls every diagonal and half-speed leg of modes 2
        // to 5.
        speed = GameConfig.moveSpeed;
        halfSpeed = speed >> 1;
    }

    /**
     * Builds the boss in phase 10 with full health h, action 4 and bob state 0, so it first slides
     * down 2 px per update from y 20; it also resets scene.effectPhase to 0.
     */
    public Enemy2(GameScene scene, int k, int shotX, int h, int posx, int posy) {     
        minY = 100;
        maxY = 220;
        tick = 0;
        twoEvery = 6;
        oneEvery = 10;
        frameCount = 0;
        this.scene = null;
        mainSprite = null;
        altSprite = null;
        kind = 0;
        phase = 0;
        posX = 0;
        posY = 0;
        targetY = 0;
        speed = 4;
        halfSpeed = 2;
        action = 0;
        mode = 0;
        subState = 0;
        flashX = 0;
        flashY = 0;
        pattern = 0;
        lastEventTime = 0L;
        now = 0L;
        cooldown = 0L;
        lastUpdate = 0L;
        currentTime = 0L;
        delay = 0L;
        hits = 0;
        cycles = 0;
        readyToFire = false;
        active = false;
        inRange = false;
        visible = false;
        locked = 0;
        health = 0;
        maxHealth = 0;
        gotReward = false;
        started = false;
        idleTicks = 0;
        this.scene = scene;
        kind = k;
        phase = 10;
        health = h;
        maxHealth = h;
        posX = posx;
        posY = 20;
        subState = 0;
        lastUpdate = System.currentTimeMillis();
        tick = 0;
        action = 4;
        visible = true;
        locked = 0;
        scene.effectPhase = 0;                
        minY = 40;                
        // The boss bobs between y = 40 and centerY + 20.
        maxY = GameConfig.centerY + 20;
        frameCount = 0;
    }

    /**
     * Arms the enemy in phase 1 with a movement mode, fire pattern and health, and zeroes hit and
     * cycle counters, flags and idleTicks so a reused object starts fresh. Modes 4 and 5 need
     * their first leg preset, 1 and 7; other movement modes ignore subState, so its old value is
     * kept. action mirrors kind. Taking lastUpdate here starts the 2000 ms delay that kinds 4 to 6
     * wait for in update.
     */
    final void start(int k, int mode, int posx, int posy, int h, int pattern) {
        kind = k;
        action = (byte) k;
        phase = 1; // start moving
        this.mode = mode;
        this.pattern = pattern;
        if (this.mode == 4) {
            subState = 1;
        } else if (this.mode == 5) {
            subState = 7;
        }

        posX = posx;
        posY = posy;
        health = h;
        hits = 0;
        cycles = 0;
        readyToFire = false;
        active = false;
        idleTicks = 0;
        lastUpdate = System.currentTimeMillis();
        gotReward = false;
        delay = 2000;
        started = true;
    }

    
    /**
     * Draws according to phase; phase 0 and unknown phases draw nothing. In phases 1 and 3
     * mainSprite's frame is advanced here in render, so that animation follows the draw rate,
     * while altSprite and the boss sprite are advanced in update.
     */
    public final void render(Graphics g) {
        switch ( phase ) {
            default:
            case 0:            // not used
                return;
            case 1:
                if (mainSprite != null) {
                    mainSprite.draw(g, posX, posY);
                    mainSprite.nextFrame();
                }
                break;
            case 2:
                if (altSprite != null) {
                    // altSprite is drawn 10 px above posY in phases 2 and 3, and 25 px above in
                    // phases 11 and 12.
                    altSprite.draw(g, posX, posY - 10);
                }
                
                break;
            case 3:
                if (mainSprite != null) {
                    mainSprite.draw(g, posX, posY);
                    mainSprite.nextFrame();
                    // readyToFire is cleared in phase 3 only when mainSprite exists.
                    readyToFire = false;
                }
                
                if (altSprite != null) {
                    altSprite.draw(g, posX, posY - 10);
                }
                
                // The flash rises 3 px per draw from the point applyDamage recorded, e.g. from
                // posY - 30 to posY - 60 after ten frames.
                g.drawImage(scene.proImages[0], flashX, flashY, 0);
                flashY -= 3;
                return;
            case 10: // boss
                if (mainSprite != null) {
                    mainSprite.draw(g, posX, posY);
                    
                    //draw hitBoxes
                    g.drawRect(posX + hitBoxes[kind][0], posY + hitBoxes[kind][1], hitBoxes[kind][2], hitBoxes[kind][3]);
                }
                break;
            case 11: // die
                if (altSprite != null) {
                    
                    altSprite.draw(g, posX, posY - 25);
                }
                break;
            case 12:
                if (mainSprite != null) {
                    mainSprite.draw(g, posX, posY);
                }
                if (altSprite != null) {
                    altSprite.draw(g, posX, posY - 25);
                }
                
                break;
        }//end switch phase
    }

    
    /**
     * Advances the current phase by one frame. Phase 1 runs movement and firing timers, phase 10
     * runs the boss clock and bob, and phases 2, 3, 11 and 12 wait for an animation frame that
     * selects the next phase.
     */
    public final void update() {
        switch ( phase ) {
            case 0: // not used
                break;
            case 1:
                moveByMode();

                // Firing timers run only on game stage 1 and for kinds below 7; other kinds just
                // move.
                if (this.scene.game.stage == 1 && kind < 7) {

                    if (kind < 4) {
                        now = System.currentTimeMillis();
                        // With cooldown at 0 this test passes on every update, so readyToFire is
                        // raised each frame.
                        if ((now - lastEventTime) >= cooldown) {
                            readyToFire = true;
                            now = 0L;
                            lastEventTime = System.currentTimeMillis();
                        }
                    } else {//4,5,6

                        // Kinds 4 to 6 wait until moveByMode has parked them, so their timers only
                        // run in mode 0 after passing y 100.
                        if (idleTicks > 0) {

                            if (kind == 6) {
                                currentTime = System.currentTimeMillis();
                                // After the 2000 ms delay from start, kind 6 turns active and
                                // restarts both clocks, then fires every cooldown; it never raises
                                // cycles, so mode 0 keeps it parked.
                                if ((currentTime - lastUpdate) >= delay) {
                                    currentTime = 0L;
                                    active = true;
                                    lastUpdate = System.currentTimeMillis();
                                    lastEventTime = System.currentTimeMillis();
                                }

                                if (active) {
                                    now = System.currentTimeMillis();
                                    if ((now - lastEventTime) >= cooldown) {
                                        readyToFire = true;
                                        now = 0L;

                                        lastEventTime = System.currentTimeMillis();
                                    }
                                } //end if active
                            } else {
                                currentTime = System.currentTimeMillis();
                                // lastUpdate is not restarted here, so once the delay has passed
                                // cycles rises on every update: if it passes on update n, cycles
                                // is 1 after n and 2 after n+1, and moveByMode switches to mode 1
                                // on n+2.
                                if ((currentTime - lastUpdate) >= delay) {
                                    active = true;
                                    cycles++;
                                    currentTime = 0L;
                                }
                            }//end if kind == 6

                        } //end if idleticks
                    }

                }//end if stage 1 & kind < 7

                //deactivate out of screen. 
                if (posX <= -50 || posY >= 420 || posX >= 290) {
                    // No check on small posY, so an enemy above the top edge stays live.
                    phase = 0;//disable
                }

                break;
            case 2:
                if (altSprite != null) {
                    altSprite.update();
                    // Phase 2 ends on the last frame of altSprite sequence 1; without altSprite it
                    // stays in phase 2.
                    if (altSprite.getFrameIndex() == altSprite.getSequenceLength(1) - 1) {

                        // probabilidades para drop de ronda.
                        int rand = DrawUtil.randomInt(10000);
                        // Rolls below 3000 set the drop and others clear it, so gotReward reflects
                        // only the latest finish.
                        if (rand < 3000) {
                            gotReward = true;
                        } else {
                            gotReward = false;
                        }

                        phase = 0;
                    }
                }
                break;
            case 3:

                moveByMode();
                if (altSprite != null) {
                    altSprite.update();
                    // Frame 3 of altSprite hands over to phase 2, which plays on to the end of
                    // sequence 1.
                    if (altSprite.getFrameIndex() == 3) {

                        // Only mode 7 drops a pickup; an enemy that came from mode 6 has mode -1,
                        // which matches no movement case, so it also holds still during phase 3.
                        if (mode == 7) {
                            // The pickup is placed 14 px left of and above the enemy's position.
                            scene.currentPickup = new Enemy(scene, posX - 14, posY - 14, scene.bulletImages[1], scene.bulletImages[7]);
                            scene.items.add(scene.currentPickup);
                        }

                        phase = 2;
                    }
                }
                break;
                //Boss related base state
            case 10:
                checkInRange();

                if (mainSprite != null) {
                    mainSprite.update(System.currentTimeMillis());

                }

                currentTime = System.currentTimeMillis();
                // One boss step per elapsed second; lastUpdate restarts only inside, so a long
                // frame yields one step, not several.
                if ((currentTime - lastUpdate) >= 1000L) {
                    tick++;

                    if (tick % twoEvery == 0) {
                        pattern = 2;
                        rollAction();
                    } else if (tick % oneEvery == 0) {
                        pattern = 1;
                        rollAction();
                    }

                    lastUpdate = System.currentTimeMillis();
                    frameCount++;

                    if (frameCount % 28 == 3) {
                        scene.wavePending = true;
                    }
                } //end if second passed

                // action 6 fires 120 ms after it was rolled
                if (action == 6 && active) {
                    now = System.currentTimeMillis();
                    if ((now - lastEventTime) >= 120L) {
                        readyToFire = true;
                    }
                }

                // State 0 is the entry slide of 2 px per update down to maxY; states 1 and 2 then
                // swing 1 px per update between minY and maxY, e.g. if maxY were 160 one full
                // swing would take 240 updates.
                switch (subState) {
                    case 0:
                        posY += 2;
                        if (posY >= maxY) {
                            posY = maxY;
                            subState = 1;
                        }                        
                        break;

                    case 1:
                        posY -= 1;
                        if (posY <= minY) {
                            posY = minY;
                            subState = 2;
                        }                        
                        break;

                    case 2:
                        posY += 1;
                        if (posY >= maxY) {
                            posY = maxY;
                            subState = 1;
                        }                        
                        break;
                }


                break;
            case 11: // die

                if (altSprite != null) {
                    altSprite.update();
                    if (altSprite.getFrameIndex() == altSprite.getSequenceLength(2) - 1) { // 2: die

                        // Ending the boss resets the player action and starts bossTimer before switching
                        // the game to stage 8.
                        scene.player.setAction((byte) 0);
                        
                        GameConfig.bossTimer = 1;
                        
                        scene.game.stage = 8;
                        phase = 0;
                    }
                }

                break;
            case 12:
                // animate
                if (altSprite != null) {
                    altSprite.update();

                    // Releasing the minions waits for altSprite frame 15; a sequence shorter than
                    // that never reaches it.
                    if (altSprite.getFrameIndex() == 15) {
                        // release the minions
                        for (int i = 0; i < scene.enemies.length; i++) {

                            // Every entry of scene.enemies is moved 15 px left of and 40 px above
                            // the boss and set to state 1, so each entry must be non-null.
                            scene.enemies[i].x = posX - 15;
                            scene.enemies[i].y = posY - 40;
                            scene.enemies[i].state = 1;
                        }

                        scene.bossAttackPending = false;

                        // Phase 11 then plays sequence 2 to its end before switching to stage 8.
                        phase = 11;
                    }
                }
                break;
        } //end switch
        
    }//end update

    
    /**
     * Picks the boss's next action and sets active; for action 6 it stamps lastEventTime so that
     * update's 120 ms wait counts from this roll, and that check also needs active.
     */
    private void rollAction() {
        action = (byte) DrawUtil.randomInt(4, 6);

        if (action == 6) {
            lastEventTime = System.currentTimeMillis();
        }


        active = true;
    }

    
    /**
     * Moves one step according to mode, using speed on the main axis and halfSpeed on the slow
     * one; with speed 4, mode 2 goes 2 px right and 4 px down per update. Modes 4 and 5 are
     * multi-leg routes keyed by subState, and mode 6 is the only mode that changes phase.
     */
    private void moveByMode() {
        checkInRange();

        switch (mode) {
            case 0:

                // Mode 0 descends until past y 100, then parks. Kinds 0 to 3 leave once idleTicks
                // exceeds 100, i.e. on the 101st parked update. Kinds 4 and up wait for cycles to
                // reach 2, which only the stage-1 timers in update raise.
                if (posY > 100) {
                    idleTicks++;

                    if (kind > 3) {
                        if (cycles >= 2) {
                            idleTicks = 0;
                            cycles = 0;
                            mode = 1;
                        }

                    } else if (idleTicks > 100) {
                        idleTicks = 0;
                        mode = 1;
                    }
                } else {
                    posY += speed;
                }
                break;

            case 1:
                posY += speed;
                break;

            case 2:

                posX += halfSpeed;
                posY += speed;

                break;

            case 3:

                posX -= halfSpeed;
                posY += speed;

                break;

            case 4:

                // Fixed route: down to y 180, down-left to y 260, left to x 100, up-left to x 40,
                // up-right to x 100, right to x 160, down-right to x 200, then straight down.
                // Thresholds are not clamped, so a leg can overshoot by one step; with speed 4 the
                // second leg takes 20 updates and shifts x 40 px left.
                switch (subState) {
                    case 1:
                        posY += speed;
                        
                        if (posY >= 180) {
                            subState = 2;
                        }
                        
                        break;

                    case 2:
                        posX -= halfSpeed;
                        posY += speed;
                        if (posY >= 260) {
                            subState = 3;
                        }

                        break;

                    case 3:
                        posX -= halfSpeed;
                
                        
                        if (posX <= 100) {
                            subState = 4;
                        }
                        break;

                    case 4:
                        posX -= halfSpeed;
                        posY -= halfSpeed;

                        if (posX <= 40) {
                            subState = 5;
                        }

                        break;

                    case 5:
                        posX += halfSpeed;
                        posY -= speed;

                        if (posX >= 100) {
                            subState = 6;
                        }

                        break;

                    case 6:
                        posX+= halfSpeed;
                        if (posX >= 160) {
                            subState = 7;
                        }                        
                        break;

                    case 7:
                        posX += halfSpeed;
                        posY += halfSpeed;
                        
                        if (posX >= 200) {
                            subState = 8;
                        }
                        break;

                    case 8:
                        posY += speed;
                        

                        break;
                }
                break;
                //end mode4
                
            case 5: // follows the path table
                
                // Legs run from subState 7 down to 1, then 8: down to y path[10], down-right to y
                // path[11], right to x path[12], up-right to x path[13], up to y path[14], up-left
                // to y path[8], left to x path[15], then down-left. A leg whose threshold is
                // already met ends after one step.
                switch (subState) {
                    case 1:
                        posX -= halfSpeed;
                        if (posX <= path[15]) {
                                subState = 8;
                        }
                        break;

                    case 2:
                        posX -= halfSpeed;
                        posY -= halfSpeed;

                        if (posY <= path[8]) {
                            subState = 1;
                        }

                        break;

                    case 3:
                        posY -= halfSpeed;
                        
                        if (posY <= path[14]) {
                                subState = 2;
                        }

                        break;

                    case 4:
                        
                        posX += halfSpeed;
                        posY -= halfSpeed;

                        if (posX >= path[13]) {
                            subState = 3;
                        }

                        break;

                    case 5:
                        posX += speed;
                        
                        if (posX >= path[12]) {
                                subState = 4;
                        }
                        break;

                    case 6:
                        posX += halfSpeed;
                        posY += halfSpeed;
                        
                        if (posY >= path[11]) {
                            subState = 5;
                        }
                        break;

                    case 7:
                        posY += speed;
                        if (posY >= path[10]) {
                            subState = 6;
                        }
                        break;

                    case 8:
                        posX -= halfSpeed;
                        posY += halfSpeed;

                        break;
                }

                
                break;

            case 6: // move down to targetY
                // targetY is not set by start; if posY is already at or below targetY, the first
                // step snaps the enemy to targetY, e.g. with targetY still 0 it jumps to y 0 and
                // enters phase 3 at once.
                posY += speed;

                if (posY >= targetY) {
                    posY = targetY;
                    phase = 3;
                    // mode -1 matches no case, so the enemy holds still for the rest of phase 3.
                    mode = -1;
                }                
                break;
            case 7:
                // Same straight descent as mode 1; mode 7 differs only in phase 3, where it drops
                // a pickup.
                posY += speed;
                break;

        } //end switch
        
    }//end moveByMode.

    
    /**
     * The null checks make a second call harmless for the sprites.
     */
    public final void release() {
        if (mainSprite != null) {
            mainSprite.release();
            mainSprite = null;
        }

        if (altSprite != null) {
            altSprite.release();
            altSprite = null;
        }
        

        // Dropping scene means update and render must not run after dispose.
        scene = null;
    }//end dispose

    
    /**
     * inRange is true once posY reaches GameConfig.centerY, so a posY equal to centerY already
     * counts.
     */
    private void checkInRange() {
        if (posY < GameConfig.centerY) {
            inRange = false;
        } else {
            inRange = true;
        }
    }

    
    /**
     * Lowers health and reports a kill once it is 0 or less; phase is left unchanged here. Each
     * further hit after that returns true again and re-aims the flash at the current position.
     */
    final boolean applyDamage(int damage) {
        health -= damage;

        if (health <= 0) {
            // prepare draw boom effect.
            flashX = posX - 6;
            flashY = posY - 30;
            return true;
        }

        return false;
    }//end applyDamage

    
    /**
     * Returns a new {x, y, width, height} array in screen coordinates, e.g. stage 1 with posX 120
     * and posY 200 gives {90, 155, 55, 45}.
     */
    final int[] getHitBox() {
        int[] box;

        box = new int[]{
            posX + hitBoxes[GameConfig.stage][0],
            posY + hitBoxes[GameConfig.stage][1],
            hitBoxes[GameConfig.stage][2],
            hitBoxes[GameConfig.stage][3]};

        return box;
    }//end hitBox
}//end class
