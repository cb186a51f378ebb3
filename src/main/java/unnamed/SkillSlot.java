/*
 * Draws one skill button on the HUD and loads the icon images for it. The constructor loads the
 * two images of skill 1 into images. draw() then paints, in order: the skill sprites when mode is
 * 2, the button frame, a highlight frame when the player's matching flag is set, the icon, a
 * clipped cooldown overlay, and player.state as one or two digits. getPosition() gives a
 * horizontal position taken from baseX and layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillSlot
{
    private int[] iconOffset = { 30, 29 };
    int slot = 0;
    int screenX = 0;
    int screenY = 0;
    GameScene game = null;
    Image[] images = null;
    short cooldown = -10;
    byte cooldownHeight = 0;
    int level = 0;
    int baseX = 0;
    int[] layout = { 0, 0, 0, 0, -GameConfig.centerX, -40, 240, 40, 0, 0, 30, 320 };

    int skillId = 0;
    int ticks = 0;
    int seconds;
    int minutes;
    byte mode = 0;
    long[] timestamps = null;
    boolean ready = false;

    public SkillSlot( GameScene game, int skillId )
    {
        // ticks is still 0 here, so seconds and minutes both start at 0.
        this.seconds = this.ticks / 40;
        this.minutes = this.seconds / 20;
        this.game = game;
        this.slot = 1;
        // The skillId argument is not used; skill 1's images are loaded whatever value is passed.
        loadImages( 1 );
    }

    /**
     * Sets the array size for ids 0, 1 and 2 only, then fills it from /skill/s_<id>_<index>.png.
     * Any other id leaves images null, so the loop needs one of these ids.
     */
    private void loadImages( int skillId )
    {
        switch ( skillId )
        {
            case 1:
                this.images = new Image[2];
                break;

            case 2:
                this.images = new Image[2];
                break;

            case 0:
                this.images = new Image[19];
                break;
        }

        for ( int i = 0; i < this.images.length; ++i )
        {
            this.images[i] = DrawUtil.loadImage( "/skill/s_" + skillId + "_" + i + ".png" );
        }
    }

    final void draw( Graphics g )
    {
        if ( mode > 0 )
        {
            switch ( mode )
            {
                case 2:
                    for ( int i = 0; i < game.skillSprites.length; ++i )
                    {
                        game.skillSprites[i].paint( g );
                    }

                    break;

                default:
                    break;
            }
        }
        // Frame 0 of the 30x29 button sheet is the plain background; frame 1, drawn over it below,
        // marks the slot when player.flags[slot + 1] is set.
        DrawUtil.drawFrame( g, game.uiImages[6], 0, iconOffset[0], iconOffset[1], screenX, screenY );

        if ( game.player.flags[this.slot + 1] )
        {
            DrawUtil.drawFrame( g, game.uiImages[6], 1, iconOffset[0], iconOffset[1], screenX, screenY );
        }
        int iconX = this.screenX + 5;
        int iconY = this.screenY + 5;
        g.drawImage( this.images[0], iconX, iconY, 0 );

        if ( this.cooldown >= 0 )
        {
            // A clip height of 20 plus cooldownHeight controls how much of the overlay image shows
            // over the 20-pixel icon. Afterwards the clip is reset to the full 240x320 screen.
            g.setClip( iconX, iconY, 20, 20 + this.cooldownHeight );
            g.drawImage( this.images[1], iconX, iconY, 0 );
            g.setClip( 0, 0, 240, 320 );
        }

        // Each digit is a 5x7 frame of uiImages[3]. For state 27, a 2 is drawn at iconX+9 and a 7
        // at iconX+15, while a single digit sits at iconX+15.
        if ( game.player.state < 10 )
        {
            DrawUtil.drawFrame( g, game.uiImages[3], game.player.state, 5, 7, iconX + 15, iconY + 15 );
        }
        else
        {
            DrawUtil.drawFrame( g, game.uiImages[3], game.player.state / 10, 5, 7, iconX + 9, iconY + 15 );
            DrawUtil.drawFrame( g, game.uiImages[3], game.player.state % 10, 5, 7, iconX + 15, iconY + 15 );
        }
    }

    final int getPosition( boolean compact )
    {
        if ( compact )
        {
            // Compact gives baseX-40; otherwise the 40 at layout[7] is added back, giving baseX.
            return this.baseX + this.layout[5];
        }
        else
        {
            return this.baseX + this.layout[5] + this.layout[7];
        }
    }
}
