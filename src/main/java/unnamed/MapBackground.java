/*
 * Loads a stage's background tiles and draws them as a moving picture. One base tile repeats in
 * three rows placed by rowY, and a sequence of further tiles is placed along columnX.
 * scrollColumns and scrollRows shift and wrap those positions, and drawTiles only reads them. The
 * tile array is loaded for the stage current at construction and must still match GameConfig.stage
 * when drawTiles runs, because drawTiles indexes it by that stage's sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling stage background; which tiles load and draw depends on GameConfig.stage 1, 2 or
 * 3.
 */
public final class MapBackground
{
    /**
     * Row 0 serves stage 1 (tiles 1-4) and row 1 serves stages 2 and 3 (tiles 1-5); index 0, the
     * base tile, is drawn separately.
     */
    private   byte[][] tileSequences                   = new byte[][] {
                                                              { 1, 2, 3, 4 },
                                                              { 1, 2, 3, 4,
                            5 } };
    /**
     * Where a row wraps to; loadTiles sets it to -(200*2-320) = -80.
     */
    private int             resetY                = 0;
    private int             tileHeight                 = 200;
    private Image[]         tiles                  = null;
    /**
     * Five positions 80 apart; drawTiles passes them as y coordinates, and stage 1 uses only the
     * first four.
     */
    private int[]           columnX               = { -80, 0, 80,
            160, 240 };
    /**
     * Bottom edges 320, 120 and -80 of the three base-tile copies, one tileHeight apart.
     */
    private int[]           rowY                   = { 320 - 0 * 200,
            320 - 1 * 200, 320 - 2 * 200 };

    /**
     * The scene argument is not kept; tiles load for the stage current now.
     */
    public MapBackground(GameScene scene)
    {
        this.loadTiles();
    }

    private void loadTiles()
    {
        switch (GameConfig.stage)
        {
		case 1:
            this.releaseTiles();
            // Base tile 0 plus tiles 1-4 named in tileSequences[0].
            this.tiles = new Image[5];

            for (int i = 0; i < this.tiles.length; ++i)
            {
                this.tiles[i] = DrawUtil.loadImage("/map/m_1_" + i + ".png");
            }

           
            break;
			case 2:
            this.releaseTiles();
            // Indices 0-5 cover tileSequences[1].
            this.tiles = new Image[6];

            int j;
            for (j = 0; j < this.tiles.length; ++j)
            {
                this.tiles[j] = DrawUtil.loadImage("/map/m_2_" + j + ".png");
            }

          
            break;
			case 3:
            this.releaseTiles();
            this.tiles = new Image[6];

            for (int k = 0; k < this.tiles.length; ++k)
            {
                this.tiles[k] = DrawUtil.loadImage("/map/m_3_" + k + ".png");
            }

         
            break;
			
        }

        // With rows 200 apart, a row reaching 520 has the others at 320 and 120, so moving it to
        // -80 keeps the spacing.
        this.resetY = -(this.tileHeight * 2 - 320);
        System.gc();
    }

    final void drawTiles(Graphics g)
    {
        switch (GameConfig.stage)
        {
		case 1:
            
            int i;
            for (i = 0; i < 3; ++i)
            {
                // Anchor 36 is Graphics.BOTTOM|LEFT, so rowY gives each copy's bottom edge.
                g.drawImage(this.tiles[0], 0, this.rowY[i], 36);
            }

            for (i = 0; i < 4; ++i)
            {
                g.drawImage(this.tiles[this.tileSequences[0][i]], 0, this.columnX[i], 0);
            }

            break;
			case 2:
			
		case 3:	
			
            // Stage 2 falls through to share the stage 3 drawing.
            for (i = 0; i < 3; ++i)
            {
                g.drawImage(this.tiles[0], 0, this.rowY[i], 36);
            }

            for (i = 0; i < 5; ++i)
            {
                g.drawImage(this.tiles[this.tileSequences[1][i]], 0, this.columnX[i], 0);
            }

           
            break;
			
        }

    }

    final void scrollColumns()
    {
        int i;
        for (i = 0; i < this.columnX.length; ++i)
        {
            // Columns move by GameConfig.scrollSpeed per call and wrap from 320 back to -80.
            this.columnX[i] += GameConfig.scrollSpeed;
        }

        for (i = 0; i < this.columnX.length; ++i)
        {
            // Spacing of 80 survives wraps only if every column lands exactly on 320, i.e.
            // scrollSpeed divides 80; any overshoot is lost on each wrap.
            if (this.columnX[i] >= 320)
            {
                this.columnX[i] = -80;
            }
        }

       
    }

    /**
     * Moves the base-tile rows down one pixel per call whatever scrollSpeed is; a row whose bottom
     * reaches 520, fully below the screen, goes back to resetY.
     */
    final void scrollRows()
    {
        for (int i = 0; i < 3; ++i)
        {
            ++this.rowY[i];
            if (this.rowY[i] >= 320 + this.tileHeight)
            {
                this.rowY[i] = this.resetY;
            }
        }

    }

    /**
     * Nulls each entry so the images can be collected; does nothing when no tiles are loaded.
     */
    final void releaseTiles()
    {
        if (this.tiles != null)
        {
            for (int i = 0; i < this.tiles.length; ++i)
            {
                this.tiles[i] = null;
            }

            this.tiles = null;
        }

    }

    final void dispose()
    {
        this.releaseTiles();
    }
}
