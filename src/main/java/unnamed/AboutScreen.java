/*
 * Shows the about screen as pages of wrapped text: first the legal text, then the info lines once
 * the reader pages past its last page. The constructor calls layoutText, which wraps the legal
 * strings into linesList and sets linesPerPage and pageCount. onKey moves currentPage and, at
 * either end, switches between the two line sets, rebuilding linesList each time. drawScreen
 * paints the current page through DrawUtil, with two frames of one arrow image either side of the
 * title.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen
{
    /**
     * Bumped on every drawScreen call; its parity moves each arrow one pixel outward on odd ticks,
     * so they flicker.
     */
    private  int                  tick               = 0;
    private  int                  spareValue               = 0;
    private  int                  imageHeight                  = 0;
    /**
     * A single string; wrapText splits it into as many lines as the 230-pixel width needs, so the
     * page count depends on the font.
     */
    private              String[]             legalText  = { "样例工作室为爱丽丝梦游奇境游戏的软件著作权人。"
        + "样例工作室在中国大陆从事本游戏的商业运营。"
        + "样例工作室同时负责处理本游戏运营的相关客户服务及技术支持。" };
    private              String[]             infoLines = { "版本：1.0", "公司名称：样例工作室", "客服电话：4000000000",
                                           "客服邮箱：support@studio.example" };
    private  int                  halfWidth                = 0;
    private  Image                arrowImage                = null;
    private  Image[]              spareImages                 = null;
    private              Vector               linesList  = null;
    private              int                  textX             = 0;
    private  int                  textY               = 0;
    private  int                  lineWidth                = 0;
    private  int                  visibleHeight                = 0;
    private  int                  linesPerPage                = 0;
    /**
     * The constructor's layoutText replaces this with ceilDiv of the line count by linesPerPage.
     */
    private  int                  pageCount                  = 1;
    /**
     * Zero-based page within whichever line set useAlternateLayout selects.
     */
    private  int                  currentPage                   = 0;
    /**
     * False while the legal text is laid out, true while the info lines are.
     */
    private  boolean              useAlternateLayout        = false;

    public AboutScreen()
    {
        this.layoutText();
    }

    public final void onKey(int key)
    {
        // Stepping back from page 0 undoes the decrement; only on the info lines does it fall back
        // to the legal text.
        if (key == -3)
        {
            --this.currentPage;
            if (this.currentPage < 0)
            {
                ++this.currentPage;
                // going back from the info lines shows the last page of the legal text
                if (this.useAlternateLayout)
                {
                    this.useAlternateLayout = false;
                    this.layoutText();
                    // layoutText resets currentPage to 0, so this must come after it to land on
                    // the last legal page; e.g. 20 lines at 16 per page gives pageCount 2 and page
                    // 1.
                    this.currentPage = this.pageCount - 1;
                }
            }
        }
        else if (key == -4)
        {
            ++this.currentPage;
            // Reaching pageCount means the last page was already shown, so the step is undone.
            if (this.currentPage == this.pageCount)
            {
                --this.currentPage;
                // paging past the legal text switches to the info lines
                if (!this.useAlternateLayout)
                {
                    // Uses the same geometry as layoutText, with infoLines as the source.
                    this.useAlternateLayout = true;
                    this.textX = 5;
                    this.textY = DrawUtil.fontHeight + 10;
                    this.visibleHeight = 260 + 10;
                    this.lineWidth = 230;
                    this.linesList = new Vector();
                    // visibleHeight 270 divided by fontHeight, truncated; with a 16-pixel font
                    // that is 16 lines.
                    this.linesPerPage = this.visibleHeight / DrawUtil.fontHeight;

                    for (int i = 0; i < this.infoLines.length; ++i)
                    {
                        DrawUtil.wrapText(this.linesList, this.infoLines[i], this.lineWidth, 0);
                    }

                    this.currentPage = 0;
                    this.pageCount = DrawUtil.ceilDiv(this.linesList.size(), this.linesPerPage);
                    // Normally already loaded by the constructor; the image is reloaded only after
                    // releaseResources cleared it.
                    if (this.arrowImage == null)
                    {
                        this.arrowImage = DrawUtil.loadImage("/ui/feng_2.png");
                        this.halfWidth = this.arrowImage.getWidth() >> 1;
                        this.imageHeight = this.arrowImage.getHeight();
                    }
                }
            }
        }

    }

    /**
     * Drops the line list and image and requests a collection; MenuScreen calls this before
     * discarding the panel.
     */
    public final void releaseResources()
    {
        this.linesList = null;
        this.arrowImage = null;
        System.gc();
    }

   
    public final void drawScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        ++this.tick;
        if (this.pageCount > 0 || this.useAlternateLayout)
        {
              // The left arrow sits its half width plus 53 pixels left of centre, and the right
              // one its half width plus 39 right of centre.
              DrawUtil.drawFrame(graphics, this.arrowImage, 0, this.halfWidth, this.imageHeight, GameConfig.centerX - this.halfWidth - 18 - this.tick % 2 - 35, 8);
            DrawUtil.drawFrame(graphics, this.arrowImage, 1, this.halfWidth, this.imageHeight, GameConfig.centerX + this.halfWidth + 4 + this.tick % 2 + 35, 8);
        }

      
        if (this.pageCount > 0)
        {
            graphics.setColor(-1);
            graphics.drawString("关于信息", GameConfig.centerX, 5, 17);
            DrawUtil.drawTextPage(graphics, this.linesList, this.textX, this.textY, this.lineWidth, this.linesPerPage, this.currentPage, -1);
        }

       
        DrawUtil.drawSoftKeys(graphics, false, true, 0, 1);
    }

    /**
     * Sets x 5, y one font height plus 10, width 230 and height 270, wraps the legal strings and
     * resets to page 0. It loads the arrow image at most once and keeps its half width as the
     * frame width for frames 0 and 1.
     */
    private void layoutText()
    {
        this.textX = 5;
        this.textY = DrawUtil.fontHeight + 10;
        this.visibleHeight = 260 + 10;
        this.lineWidth = 230;
        this.linesList = new Vector();
        this.linesPerPage = this.visibleHeight / DrawUtil.fontHeight;

        for (int i = 0; i < this.legalText.length; ++i)
        {
            DrawUtil.wrapText(this.linesList, this.legalText[i], this.lineWidth, 0);
        }

        this.currentPage = 0;
        this.pageCount = DrawUtil.ceilDiv(this.linesList.size(), this.linesPerPage);
        if (this.arrowImage == null)
        {
            this.arrowImage = DrawUtil.loadImage("/ui/feng_2.png");
            this.halfWidth = this.arrowImage.getWidth() >> 1;
            this.imageHeight = this.arrowImage.getHeight();
        }

     }
}
