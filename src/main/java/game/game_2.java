/*
 * MIDlet entry point that reads the language from an application property, defaulting to "en",
 * builds a GameScreen on the first start and shows it. quit either rebuilds the GameScreen when
 * bRestartGame is set or ends the MIDlet.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet
{
	private GameScreen gameScreen;
	private Displayable currentDisplayable;
	public boolean bRestartGame=false;

	public static String sLang;

	public game_2()
	{
		String s = getAppProperty("gamelet-Language");
		if(s == null)
			s = "en";
		sLang = s;
	}

	public void startApp()
	{
		currentDisplayable=Display.getDisplay(this).getCurrent();
		if(gameScreen==null)
			gameScreen=new GameScreen(this);
		Display.getDisplay(this).setCurrent(gameScreen);

	}
	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}
	
	public void quit()
	{
		if(bRestartGame==true)
		{
			gameScreen=null;
			currentDisplayable=null;
			// Repeated gc requests try to free the dropped screen before a new one is built.
			for(int i=0; i< 100; i++)
				System.gc();
			currentDisplayable= Display.getDisplay(this).getCurrent();
			gameScreen=new GameScreen(this);
			Display.getDisplay(this).setCurrent(gameScreen);
			
		}
		else
		{
			destroyApp(false);
			notifyDestroyed();
		}
	}
}
