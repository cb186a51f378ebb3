/*
 * Runs the player hero during battle: its entry flight, movement from held keys, a five-step swing
 * with a cooldown, damage and invincibility, the death sequence and respawn, and the exit flight
 * at the end of a stage. The owning GameScene reaches it through game, and game.game.stage selects
 * what update does: the death sequence at stage 11, movement only at stage 3, and otherwise
 * movement, the timed boss-attack trigger, the swing and the timers. handleKey and releaseKey set
 * the hold flags that moveHero reads and choose the sprite sequence, and updateIdle falls back to
 * an idle sequence once no direction is held. paint draws from the same state that update
 * advances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    boolean paused = false;
    /**
     * Four entries, all cleared by resetStage; flags[0] is true during swing steps 2 and 3, and
     * the key 57 skill sets flags[2].
     */
    boolean[] flags;
    /**
     * Set to a negative offset at each swing step; see the worked values in update.
     */
    int swingOffset;
    private GameScene game;
    private Animation mainSprite;
    private Animation effectSprite;
    /**
     * 0 while the entry flight runs, then 1 once the hero reaches y 260.
     */
    private int phase;
    private Image shieldImage;
    /**
     * 0 means not invincible; any positive value counts up each tick and drops back to 0 after
     * passing 25.
     */
    int invincibleTimer;
    int flashFrame;
    /**
     * Counts ticks of the stage 11 death sequence; the sprite is drawn only while this is below
     * hitLimit, and pickups are released on the tick it equals hitLimit.
     */
    private byte hitCount;
    private byte hitLimit;
    /**
     * energy is refilled to maxHits on respawn and by restoreEnergy, and lives starts at 4 each
     * time.
     */
    int maxHits;
    int energy;
    int lives;
    /**
     * Taken from getStepDelay, so it follows comboIndex: 10 for combo 0 and 8 for combo 1.
     */
    int frameDelay;
    /**
     * Pixels per tick for vertical movement; horizontal movement uses GameConfig.moveSpeed
     * instead.
     */
    static byte moveStep = 6;
    /**
     * Starts at 3 and is reset to 3 on respawn; each use of the key 57 skill spends one, and that
     * skill needs it above 0.
     */
    byte state;
    byte[] timers;
    private boolean holdLeft;
    private boolean holdUp;
    private boolean holdRight;
    private boolean holdDown;
    boolean skillActive;
    byte flashTimer;
    /**
     * Alternates between 0 and 1 after every finished swing, and indexes shootTimers to pick the
     * boss-attack interval.
     */
    int comboIndex;
    /**
     * 0 is idle, 1 to 5 are swing steps, and values from -110 up to -10 are the cooldown; it is a
     * byte, so -110 fits.
     */
    byte attackStep;
    int x;
    int y;
    /**
     * Movement bounds: y stays within minY..maxY and x within minX..maxX, checked in moveHero.
     */
    private int minY;
    int maxY;
    private int minX;
    private int maxX;
    private long lastShotTime;
    private long currentTime;
    /**
     * Milliseconds between boss-attack triggers, indexed by comboIndex; all three are 280 whenever
     * they are set.
     */
    int[] shootTimers;
    int totalSpawned;
    boolean[] enabled;
    int[] delayCounter;
    short[][] shootProb;
    final int[][] hitBox;

    /**
     * Creates both animations and loads the shield image, then resetStage places the hero and
     * clears the per-stage state.
     */
    public BattleScreen(GameScene g, String spritePath, String imagePath, String effectPath, Image effectImageRef) {
        this.flags = new boolean[]{false, false, false, false};
        this.swingOffset = 0;
        this.game = null;
        this.mainSprite = null;
        this.effectSprite = null;
        this.phase = 0;
        this.shieldImage = null;
        this.invincibleTimer = 0;
        this.flashFrame = 0;
        this.hitCount = 0;
        this.hitLimit = 10;
        this.maxHits = 5; this.energy = maxHits; this.lives = 4;
        this.frameDelay = 10;
        this.state = 3;
        this.timers = new byte[]{0,0,0,0,0};
        this.holdLeft = false; this.holdUp = false; this.holdRight = false; this.holdDown = false;
        this.skillActive = false;
        this.flashTimer = 0;
        this.comboIndex = 0;
        this.attackStep = 0;
        this.x = 0; this.y = 0;
        this.minY = 45; this.maxY = 320; this.minX = 10; this.maxX = 220;
        this.lastShotTime = 0L; this.currentTime = 0L;
        this.shootTimers = new int[]{280,280,280}; 
        this.totalSpawned = 0; 
        this.enabled = new boolean[]{false,false,false};
        this.delayCounter = new int[]{20,10,0};
        this.shootProb = new short[][]{{4000, 5000, 2000}, {2000, 2000, 4000}};
        this.hitBox = new int[][] { {-7, -40, 14, 18}, {0,0,0,0}};
        this.game = g; 
        this.mainSprite = new Animation(spritePath,imagePath);
        this.effectSprite = new Animation(effectPath,effectImageRef);
        this.shieldImage = DrawUtil.loadImage("/effect/wudi.png"); 
        // resetStage calls setSequence on both sprites, so it can only run after they are created
        // above.
        resetStage(); 
        
        shootTimers[0] = 280; shootTimers[1] = 280; shootTimers[2] = 280;
        
        timers[2] = 0; timers[3] = 0; timers[4] = 0;
        
        state = 3; 
        swingOffset = 0; 
    }
    
    /**
     * Puts the hero at centerX and y 320 in phase 0, so the next moveHero calls fly it up into
     * view; comboIndex, energy, lives and state are left as they were.
     */
    final void resetStage() {
        mainSprite.setSequence((byte)5);
        effectSprite.setSequence((byte)0);
        
        phase = 0;
        
        flashTimer = 0; 
        x = GameConfig.centerX; y = 320; hitCount = 0; 
        
        // flags has four entries but enabled only three, so the i<3 check keeps the loop inside
        // enabled.
        for (int i=0;i< flags.length;i++){ 
            flags[i] = (false); 
            if (i<3){ 
                enabled[i]=(false); 
            } 
        }
        flashFrame = 0; 
        invincibleTimer  = 0; 
        // Starting the clock now makes the first boss attack wait a full shootTimers interval
        // after the stage begins.
        lastShotTime = System.currentTimeMillis();
        currentTime = 0L;
        frameDelay = getStepDelay(); 
        
        skillActive = false; 
        
        resetHeldKeys();
    }

    final void restoreEnergy() {
        energy = maxHits;
        lives = 4;
    }

    final void paint(Graphics g) {
        // While invincible, every frame with frameParity 0 draws nothing at all, which makes the
        // hero blink; the shield and flash are skipped on those frames too.
        if(invincibleTimer>0&&this.game.frameParity==0){return;}
        
        if(hitCount<hitLimit){
            mainSprite.draw(g,x,y);
        }
        
        // At stage 11 the death effect is drawn 10 pixels above the hero over the sinking sprite.
        if(game.game.stage==11)effectSprite.draw(g,x,y-10);
        if(invincibleTimer>0){
            // The shield is anchored by its bottom centre 40 pixels above the hero's y.
            g.drawImage(shieldImage,this.x,this.y-40,Graphics.BOTTOM|Graphics.HCENTER);
        }
        
        paintFlash(g);
    }
    
    final void update() {
        if(game.game.stage==11){
            // Example: with hitLimit 10, the tenth death tick hides the sprite and, if pickupCount
            // is 3, adds three Enemy objects 30 pixels above the hero to bullets before clearing
            // pickupCount.
            hitCount++;
            if(hitCount==hitLimit){
                GameScene g=this.game;int sx=x,sy=y-30;
                
                if (g.pickupCount != 0) { 
                    for (int i=0;i<g.pickupCount;i++) { 
                        g.lastPickup=new Enemy(g,sx,sy,g.bulletImages[1],g.bulletImages[7]);
                        g.bullets.add(g.lastPickup); 
                    } 
                    g.effectCount=1; 
                    g.pickupCount=0; 
                }
            }
            // The hero sinks one pixel per tick until the effect sequence reaches its last frame.
            y++;
            effectSprite.nextFrame();
            if(effectSprite.getFrameIndex()==effectSprite.getFrameCount()-1){
                // lives is tested before it is decremented: starting at 4, the player respawns
                // four times and the fifth death switches to stage 12 with the game-over image
                // loaded.
                if(this.lives<=0){
                    game.game.endingImage = DrawUtil.loadImage("/game/gameover.png");
                    this.game.game.stage = 12; 
                    return;
                }
                shootTimers[0] = 280;
                shootTimers[1] = 280;
                shootTimers[2] = 280;
                timers[2]  = 0;
                timers[3] = 0;
                timers[4] = 0;
                state = 3;
                lives--;
                energy = maxHits;
                resetStage();
                // Respawn starts with invincibility already running; resetStage clears
                // invincibleTimer, so it has to be set after that call.
                invincibleTimer = 1;
                hitCount = 0;
                // Play resumes at stage 1 with full energy and the swing and combo state carried
                // over.
                this.game.game.stage = 1;
            }
            return;
        }
        
        // At stage 3 only movement and invincibility advance; no boss attacks are triggered, the
        // swing does not progress and the flash timer holds.
        if (game.game.stage==3) { 
            moveHero();
            updateInvincibility();
            return; 
        }
        
        moveHero();
        
        currentTime=System.currentTimeMillis();
        // Example: with comboIndex 0 and shootTimers[0] 280, bossAttackPending is set once 280 ms
        // have passed since lastShotTime, and the clock restarts from that moment.
        if(currentTime-lastShotTime>=shootTimers[comboIndex]){
            this.game.bossAttackPending = true; 
            lastShotTime=System.currentTimeMillis();
        }
        
        // swing runs through steps 1..5, then counts back up from -110 as a cooldown
        if(this.attackStep>0){
            switch(this.attackStep){ 
                case 1:
                    // Worked offsets: with comboIndex 0 the steps give -4, -8, -12, -16, -22; with
                    // comboIndex 1 they give -26, -30, -34, -38, -44.
                    this.swingOffset = -4-comboIndex*22;
                    this.attackStep++;
                    break;
                case 2:
                    this.flags[0]=true;
                    this.swingOffset = -8-comboIndex*22;
                    this.attackStep++;
                    break;
                case 3:
                    this.swingOffset = -12-comboIndex*22;
                    this.attackStep++;
                    break;
                case 4:
                    this.flags[0]=false;
                    this.swingOffset = -16-comboIndex*22;
                    this.attackStep++;
                    break;
                case 5:
                    this.swingOffset = -22-comboIndex*22;
                    // comboIndex goes 0 to 1 to 0, so consecutive swings alternate between the two
                    // offset sets and delays.
                    this.comboIndex++;
                    if(comboIndex>1){comboIndex=0;}
                    this.frameDelay = getStepDelay();
                    
                    this.attackStep = -110;
                    break;
                default:
                    this.attackStep++;
                    break;
            }
        }else if(this.attackStep<=-10){
            this.attackStep++;
            if(this.attackStep>-10){
                this.attackStep = 0;
            }
        }
        
        updateInvincibility();
        updateFlash();
    }

    /**
     * While a skill plays with paused set, waits for the sprite's last frame, then restores
     * sequence 5 at stage 1 or 0 elsewhere and clears both flags.
     */
    final void resetActions() {
        if (skillActive&&paused) { 
            if (mainSprite.getFrameIndex()==mainSprite.getFrameCount()-1) { 
                if (game.game.stage!=1) {
                    setAction((byte)0);
                } else {
                    setAction((byte)5);
                }
                
                skillActive=false; 
                paused=false;
            } 
        } 
    }

    /**
     * Draws the hero rising two pixels per call; the caller keeps calling it until the stage
     * changes below.
     */
    final void updateExit(Graphics g) {
        mainSprite.draw(g, x, y);
        y -= 2;
        // Once the hero has flown above y 10, the stage ends; when onBossLevel is set, the game
        // switches to stage 4 and releases the stage's large assets before calling gc.
        if (y < 10) { 
            if(GameConfig.onBossLevel){
                this.game.moneyImages = new Image[7];
                for (int i=0;i<this.game.moneyImages.length;i++) { 
                    // Loads /ui/p_0.png through /ui/p_6.png, one per array slot.
                    this.game.moneyImages[i]=(DrawUtil.loadImage(new StringBuffer().append("/ui/p_").append(i).append(".png").toString())); 
                } 
                this.game.frameCounter = 0; 
                this.game.stageStep = 0; 
                this.game.damageNumber = 0; 
                this.game.damageShowing = false; 
                this.game.game.stage = 4; 
                this.game.releaseSkillSlots();
                if (this.game.background != null) {
                    this.game.background.dispose();
                    this.game.background = null;
                }
                if (this.game.boss != null) {
                    this.game.boss.release();
                }
                this.game.boss = null;
                this.game.releaseBossHp();
                this.game.bossImage = null;
                System.gc();
                return;
            }
            // Without onBossLevel the next stage starts directly at stage 1.
            game.game.stage=1;
            game.enterStage();
        } 
    }

    /**
     * Directional codes set their hold flag only on the first press; repeats change nothing until
     * releaseKey clears the flag. The chosen sequence is 0 during a skill (5 for code -1), 5 at
     * stage 1, and otherwise 1, 2, 4 or 3 for codes -4, -3, -2 and -1.
     */
    final void handleKey(int keyCode) {
        switch (keyCode) {
            case -5: 
                return; 
            case -4: 
                if (this.skillActive) { 
                    if (!this.holdDown) { 
                        this.holdDown=true; 
                        setAction((byte)0); 
                        return;
                    } 
                    break;
                }
                if (!this.holdDown) { 
                    this.holdDown=true; 
                    setAction((byte)5);
                    if(game.game.stage==1){
                        setAction((byte)5);
                        return;
                    }
                    setAction((byte)1);
                    return;
                }
                break; 
            case -3: 
                if (this.skillActive) { 
                    if (!this.holdRight) { 
                        this.holdRight=true; 
                        setAction((byte)0); 
                        return;
                    } 
                    break;
                }
                if (!this.holdRight) { 
                    this.holdRight=true; 
                    setAction((byte)5);
                    if(game.game.stage==1){
                        setAction((byte)5);
                        return;
                    }
                    setAction((byte)2);
                    return;
                }
                break;
            case -2: 
                // At stage 3 code -2 is ignored entirely, so holdUp stays false and the hero
                // cannot move down the screen.
                if (game.game.stage!=3) {
                    if (this.skillActive) {
                        if (!this.holdUp){ 
                            this.holdUp = true; 
                            setAction((byte)0);
                            return;
                        } 
                        break;
                    }
                    if (!this.holdUp){ 
                        this.holdUp = true; 
                        if(game.game.stage==1){
                            setAction((byte)5);
                            return;
                        }
                        setAction((byte)4);
                        return;
                    }
                }
                break; 
            case -1: 
                if(this.skillActive){
                    if(!this.holdLeft){
                        this.holdLeft = true;
                        setAction((byte)5);
                        return;
                    }
                    break;
                }
                if (!this.holdLeft){ 
                    this.holdLeft=true;
                    if(game.game.stage==1){
                        setAction((byte)5);
                        return;
                    }
                    setAction((byte)3);
                    return;
                }
                break; 
            case 35: 
                return; 
            case 49: 
                return; 
            case 53: 
                // A swing starts only from idle at stage 1, so presses during a swing or its
                // cooldown do nothing.
                if(game.game.stage==1&&attackStep==0) { 
                    attackStep=1; 
                    return; 
                }
                break; 
            case 57: 
                // keyCode is 57 here, so the inner switch takes its 57 branch.
                if(game.game.stage==1&&game.skillSlots[1] != null){  
                    SkillSlot skillslot= game.skillSlots[1];
                    
                    switch (keyCode){ 
                        case 49:
                            return;
                        case 55:
                            if(skillslot.cooldown==-10){
                                skillslot.mode=3;
                                skillslot.game.player.flags[3]=true;
                                skillslot.timestamps[6]=System.currentTimeMillis();
                                skillslot.cooldown=-9;
                                skillslot.game.player.enabled[2]=true;
                            }
                            break; 
                        case 57:
                            // Needs state above 0 and the slot's cooldown at -10; the skill spends
                            // one state, so three uses are available per life, and cooldown -9
                            // blocks reuse until the slot sets it back.
                            if(skillslot.game.player.state>0&&skillslot.cooldown==-10){
                                skillslot.game.player.skillActive=true;
                                skillslot.game.player.setAction((byte)5);
                                skillslot.mode=2;
                                skillslot.level=GameConfig.centerX;
                                skillslot.baseX=320;
                                skillslot.game.updateSkillPositions(0);
                                skillslot.timestamps[3]=System.currentTimeMillis();
                                skillslot.game.player.flags[2]=true;
                                skillslot.cooldown=-9;
                                skillslot.game.player.enabled[1]=true;
                                skillslot.game.player.state--;
                                return;
                            }
                            break; 
                        default:
                            break;
                    }
                }
                break; 
            default:
                break;
        }
    }
    
    /**
     * Clears the released direction, then updateIdle resets the sequence if no direction is still
     * held.
     */
    final void releaseKey(int keyCode) {
        switch (keyCode) {
            case -4:
                holdDown=false;
                break;
            case -3:
                holdRight=false;
                break;
            case -2:
                holdUp=false;
                break;
            case -1:
                holdLeft=false;
                break;
            default:
                break;
        }
        updateIdle();
    }
    
    final void releaseAllKeys() { 
        this.holdLeft = false; 
        this.holdUp = false; 
        this.holdRight = false; 
        this.holdDown = false; 
        updateIdle(); 
    }
    
    /**
     * Does nothing while any direction is held; otherwise chooses 5 at stage 1 when no skill runs,
     * and 0 in every other case.
     */
    final void updateIdle() {
        if (!this.holdLeft&&!this.holdUp&&!this.holdRight&&!this.holdDown) { 
            if(!this.skillActive){
                if (game.game.stage==1) {
                    setAction((byte)5);
                    return;
                }
            }
            setAction((byte)0);
        } 
    }
    
    private int getStepDelay() { 
        // comboIndex is kept at 0 or 1 by update, giving 10 or 8; any other value gives 0.
        return this.comboIndex==0?10:this.comboIndex==1?8:0; 
    }
    
    final void resetHeldKeys() {
        this.holdLeft = false;
        this.holdUp = false;
        this.holdRight = false;
        this.holdDown = false;
    }
    
    /**
     * Applies damage only at stage 1 with energy left. Returns true when energy reaches 0 or
     * below; otherwise starts invincibility. Example: energy 5, cost 2 gives 3 and invincibleTimer
     * 1, and hits in the next 25 ticks cost 0.
     */
    final boolean consumeEnergy(int cost){ 
        if(this.game.game.stage==1&&energy>0){ 
            if(invincibleTimer>0){
                cost = 0;
            } 
            this.energy -= cost; 
            if(energy<=0){
                this.game.effectSprite.setSequence((byte)0); 
                return true; 
            } 
            if(invincibleTimer==0){
                invincibleTimer = 1; 
            } 
        } 
        return false; 
    } 
    
    private void moveHero(){
        // The sprite animates every tick, including during the entry flight.
        mainSprite.update();
        // Phase 0 is the entry flight: the hero rises from y 320 by moveSpeed per tick until it is
        // clamped at 260, and input is ignored until then.
        if (this.phase==0) { 
            this.y -= GameConfig.moveSpeed; 
            if (this.y<=260) { 
                this.y=260; 
                this.phase=1; 
            } 
            return; 
        } 
        // The bound is tested before moving, so y can pass a bound by less than one step for a
        // tick: with moveStep 6, y 48 becomes 42, and the next tick sets it to 45.
        if(this.holdLeft){
            if (game.game.stage != 3) {
                if (y> this.minY) {
                    y -= moveStep;
                }else{
                    this.y = this.minY;
                }
            }
        }
        if(this.holdUp){
            if(y< this.maxY) {
                y += moveStep;
            }else{
                this.y = this.maxY;
            }
        }
        
        // holdRight moves the hero left and holdDown moves it right, each clamped to minX 10 and
        // maxX 220.
        if(this.holdRight){ 
            if (this.x > this.minX) {
                this.x -= GameConfig.moveSpeed;
            } else {
                this.x = this.minX;
            }
        }
        
        if(this.holdDown){ 
            if (this.x < this.maxX) {
                this.x += GameConfig.moveSpeed;
            } else {
                this.x = this.maxX;
            }
        } 
    }
    
    final void setAction(byte action){ 
        this.mainSprite.setSequence(action); 
    }
    
    final void paintFlash(Graphics g){
        // blinks: drawn on four of every five ticks
        if (this.flashTimer>0 && this.flashTimer%5>0) {
            // Drawn at a position derived from centerX and minY, so it stays fixed while the hero
            // moves.
            DrawUtil.drawFrame(g, game.uiImages[14], this.flashFrame, 53, 19, GameConfig.centerX-27, this.minY+10); 
        } 
    }
    
    /**
     * Once flashTimer is positive it counts up each tick; after passing 25 it clears itself and
     * resets flashFrame.
     */
    final void updateFlash() {
        if(this.flashTimer>0){
            this.flashTimer++;
            if(this.flashTimer>25){
                this.flashTimer = 0;
                this.flashFrame = 0;
            }
        }
    }
    
    private void updateInvincibility() {
        // Invincibility lasts from invincibleTimer 1 until it passes 25, so roughly 25 ticks.
        if(invincibleTimer>0){
            invincibleTimer++;
            if(invincibleTimer>25){
                invincibleTimer = 0;
            }
        }
    }
}
