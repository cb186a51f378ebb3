/*
 * Moves a small enemy inside a fixed box, x 40 to 200 and y 60 to 180, along one of eight
 * directions, turning at the box edges, and plays two short blinking exits. state selects the
 * behaviour: update advances the walk animation and position in state 1 and counts down the exits
 * in states 2 and 3, while render draws the matching frame of image. Each edge hit calls
 * chooseNextDirection, and after four turns the fifth hit switches to state 3. Both exits end in
 * state 0 with alive cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Minion extends Sprite {

    int                 x;
    int                 y;
    int                 type;
    /**
     * 1 to 8 as named by the cases in update; also the 1-based row of nextDirections.
     */
    int           direction;
    int                 width;
    int                 height;
    /**
     * Main-axis step; the four-argument constructor overwrites it with the starting direction
     * number.
     */
    private byte         speed = 2;
    private byte         diagonalSpeed = 1;
    /**
     * Counts updates of an exit; even values show the sprite, so it blinks every other update.
     */
    byte                 tick;
    private boolean             blink;
    /**
     * Number of turns taken so far; the fifth edge hit ends the walk instead of turning.
     */
    private int                 turns;
    private Image         image;
    private Image         overlay;
    byte           state;
    /**
     * The walk plays frames 0 to 3 forward, then back through 2 and 1; frameIndex points into
     * these six entries.
     */
    private byte[]     frameSequence= {0, 1, 2, 3, 2, 1};
    private byte         frameIndex;
    private int                 bottomLimit = 180;
    private int                 topLimit = 60;
    private int                 leftLimit = 40;
    private int                 rightLimit = 200;
    /**
     * Row direction - 1 lists three candidates leading away from the edge just hit, e.g. east (4)
     * gives west, north-west or south-west; for diagonals a candidate can still head into the edge
     * that was hit.
     */
    private byte[][]     nextDirections = {
                                        {2, 6, 8},
                                        {1, 5, 7},
                                        {4, 7, 8},
                                        {3, 5, 6},
                                        {4, 7, 8},
                                        {7, 5, 4},
                                        {5, 3, 6},
                                        {3, 5, 7},
                                    };
    /**
     * Places the minion at x, y with speed 2 and a random starting direction. Size comes from
     * type: 16 by 16 for types 1 and 2, 28 by 20 for type 3, 0 by 0 otherwise. state starts at 0,
     * so it neither moves nor draws until state is set to 1.
     */
    public Minion(GameScene scene, int x, int y, int type, Image sprite, Image drip) {
                this.x= x;
                this.y= y;
                
                direction = DrawUtil.randomInt(4) + 1;
            
                this.type= type;
                image= sprite;
                overlay= drip;

                switch(this.type) {
                    case 1: case 2:
                        width= 16;
                        height= 16;
                        break;
                    case 3:
                        width= 28;
                        height= 20;
                        break;
		} // end switch

                frameIndex= 0;
                turns= 0;
                    blink= false;

                tick= 0;

    }//end constructor


    /**
     * Leaves x and y at 0 and ties speed to the starting direction, so a minion starting north (1)
     * steps 1 px and one starting east (4) steps 4 px on straight moves for its whole life.
     */
    public Minion(GameScene scene, int type, Image sprite, Image drip)
    {
                direction = DrawUtil.randomInt(4) + 1;
                this.type= type;
                image= sprite;
                overlay= drip;

                switch(this.type) {
                    case 1: case 2:
                        width= 16;
                        height= 16;
                        break;
                    case 3:
                        width= 28;
                        height= 20;
                        break;
		} // end switch

                frameIndex= 0;
                turns= 0;
                blink= false;

                tick= 0;
                speed= (byte) direction;

    }//end constructor



        /**
         * State 1 draws the current walk frame; states 2 and 3 draw only the first frame and only
         * on blink updates, and state 2 adds overlay just past the right edge, 5 px down.
         */
        public final void render( Graphics g ) {
        switch(state) {

            default:
            case 0: // idle
            
            break;
            
            case 1: { // moving
                DrawUtil.drawFrame( g, image, frameSequence[ frameIndex ], width, height, x, y );
            }break;

            case 2: // flashing
                if( blink ) {            
                    DrawUtil.drawFrame( g, image, frameSequence[ 0 ], width, height, x, y );
                    g.drawImage( overlay, x + width, y + 5, 0 );
                }                
                break;
                
            case 3: // dying
                if( blink ) {
                    DrawUtil.drawFrame( g, image, frameSequence[ 0 ], width, height, x, y );
                }            
                break;
                
        } // end switch
    }//end function




        public final void update() {
        switch(state) {
            
            default:
            case 0:      // idle
                return;
                
            case 1: {                
                    frameIndex++;
                        // Wraps after index 5 so the six-step cycle repeats.
                        if( frameIndex > 5 ) {
                            frameIndex= 0;
                        }
                
            
                    // Diagonals move speed px across but 1 px vertically, e.g. south-east with
                    // speed 2 from (100, 100) reaches x 200 after 50 updates, at y 150.
                    switch(direction) {
                        case 1: // north
                            y-= speed;

                            // decides next action
                            if( y <= topLimit ) {
                                // Position is not pulled back inside, so if the new direction
                                // still leads outward the next update turns again and uses another
                                // turn.
                                chooseNextDirection();
                            }
                        break;
                
                    case 2: // south
                            y+= speed;
                    
                            if( y >= bottomLimit ) {
                                chooseNextDirection();
                            }
                        break;
                
                    case 3: // west
                            x-= speed;
                            if( x <= leftLimit ) {
                                chooseNextDirection();
                            }
                        break;
                
                    case 4: // east
                            x+= speed;
                            if( x >= rightLimit ) {
                                chooseNextDirection();
                            }
                        break;
                    
                    case 5: // north-west
                            x-= speed;
                            y-= diagonalSpeed;
                            if( x <= leftLimit || y <= topLimit ) {
                                chooseNextDirection();
                            }
                    break;
                    
                    case 6: // south-west
                            x-= speed;
                            y+= diagonalSpeed;
                            if( x <= leftLimit || y >= bottomLimit ) {
                                chooseNextDirection();
                            }
                    break;
                    
                    case 7: // north-east
                            x+= speed;
                            y-= diagonalSpeed;
                            if( x >= rightLimit || y <= topLimit ) {
                                chooseNextDirection();
                            }
                    break;

                    case 8: // south-east
                            x+= speed;
                            y+= diagonalSpeed;
                            if( x >= rightLimit || y >= bottomLimit ) {
                                chooseNextDirection();
                            }
                    break;
                        } // end switch
                } break;

                // Exit that rises speed px per update while blinking; once tick passes 20, i.e.
                // after 21 updates, it goes idle and clears alive.
                case 2: {

                    tick++;
                    y-= speed;

                    if( (tick % 2) == 0 ) {
                        blink= true;                        
                    }
                    else {
                        blink= false;
                    }

                    if( tick > 20 ) {
                        state= 0;
                        tick= 0;
                        blink= false;
                        alive= false;
                    }
                }break;

                // Same blinking countdown without moving, entered after the fifth edge hit; blink
                // is left as it was because state 0 draws nothing.
                case 3: {
                    tick++;
                    if( (tick % 2) == 0 ) {
                        blink= true;                        
                    }
                    else {
                        blink= false;
                    }

                    if( tick > 20 ) {
                        state= 0;
                        tick= 0;
                        alive= false;
                    }
                }
                
        } // end switch

    }// end update



    /**
     * Each of the first four edge hits picks a random successor from the current direction's row;
     * the fifth resets the walk frame and switches to the dying blink of state 3.
     */
    private void chooseNextDirection() {
  
        if( turns < 4 ) {            
            turns++;            
            direction = nextDirections[ direction - 1 ][ DrawUtil.randomInt(3) ];
        }
        else {
            frameIndex= 0;
            state= 3;
        }

    }


    /**
     * Drops both image references; render must not run afterwards in states that draw.
     */
    public final void release() {
        image= null;
        overlay= null;
    }


}//end class
