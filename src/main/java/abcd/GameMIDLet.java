/*
 * Starts the application: the constructor builds the game canvas, which starts its own game
 * thread, and makes it the current display, so startApp and pauseApp have nothing to do. showWap
 * asks the platform to open a web page whose query carries cpId and contentId, and prints any
 * failure.
 */
package abcd;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDLet extends MIDlet {
  
  private Display display           = null;

  private GameCanvas gameCanvas     = null;

  private String cpId               = "YOUR_CP_ID";
  private String contentId          = "YOUR_CONTENT_ID";

//Construct
  public GameMIDLet() {
	  gameCanvas = new GameCanvas(this);
	  this.display = Display.getDisplay(this);
	  this.display.setCurrent(gameCanvas);
  }

  public void startApp() {
    // 应用启动入口
  }
  public void pauseApp() {
    // 应用暂停时执行
  }
  public void destroyApp(boolean unconditional) {
	  this.notifyDestroyed();
  }
  
  //跳转到WAP页面
  public void showWap() {
	  try {
	  this.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId="+ this.cpId + "&contentId=" + this.contentId);
	  } catch (Exception ex) {
	      ex.printStackTrace();
	  }
  }
 
}
