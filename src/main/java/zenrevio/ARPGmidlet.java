package zenrevio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Checksums;

public class ARPGmidlet extends MIDlet {
	static ARPGmidlet instance;
	GameCanvas canvas;
	public static int launchCount = 0;


	public  void startApp() {
			// The first call only starts Checksums and returns without showing the game; every
			// later call, such as after a pause, shows it. launchCount is static, so it outlives
			// this instance.
			if (launchCount == 0) {
				new Checksums(this).start();
				launchCount++;
				return;
			}

			showGame();

			
	}
	public void pauseApp() {

		
	}

	public void destroyApp(boolean unconditional) {

	}

	public static  void quit()
	{
		// instance must be set by registerInstance or initInstance first; a second call finds it
		// null and throws.
		instance.destroyApp(true);
		instance.notifyDestroyed();

		instance=null; 

	}

	//Registers this MIDlet as the shared instance.
	public void registerInstance() {
		instance = this;
	}
	//Function launches game.  It has a check to ensure that the game only makes one instance of the game display canvas.
	public void showGame() 
	{
		if (canvas == null) {

			canvas = new GameCanvas();

		}
		// display
		Display d = Display.getDisplay(this);

		d.setCurrent(canvas);

	}
	public void initInstance() {
		registerInstance();
	}
	public void resume() {
		showGame();

	}
}
