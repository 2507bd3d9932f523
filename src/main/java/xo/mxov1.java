/*
 * Holds the game canvas and handles the commands of the canvas, the logo form and the result forms
 * in commandAction, by comparing the command with the shared Command fields. The logo form and the
 * help alert are built once and reused, while the about alert is built each time it is shown.
 * startApp shows the logo form only on a first start, so a resumed MIDlet keeps its current
 * screen.
 */
package xo;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;

public class mxov1 extends MIDlet implements CommandListener {

    public Command exitCommand = new Command("Exit", Command.EXIT, 3);
    public Command playCommand = new Command("Play", Command.OK, 1);
    public Command helpCommand = new Command("Help", Command.HELP, 2);
    public Command aboutCommand = new Command("About", Command.HELP, 2);
    public Command okCommand = new Command("OK", Command.OK, 1);

    public Display display;
    public XOCanvas2 xoCanvas;
    public boolean pausedApp = false;
    public Form form;
    public Alert helpAlert;

    public mxov1() {
	super();
	this.display = Display.getDisplay(this);	
	// The canvas gets only Exit and Help, so a new game starts from Play on the logo form or on a
	// result form.
	xoCanvas = new XOCanvas2(display, this);
	xoCanvas.addCommand(exitCommand);
	xoCanvas.addCommand(helpCommand);
	xoCanvas.setCommandListener(this);	
    }

    public void commandAction(Command c, Displayable s)
    {
	if (c == playCommand)
	{
	    // The reset comes before the canvas is shown, so a finished board from an earlier game is
	    // cleared either way.
	    xoCanvas.resetGame();
	    display.setCurrent(xoCanvas);	    
	}
	else if (c == helpCommand)
	    display.setCurrent(getHelpAlert());
	else if (c == aboutCommand)
	    display.setCurrent(createAboutAlert());
	else if (c == okCommand)
	    display.setCurrent(getHelpAlert());
	else if (c == exitCommand)
	{
	    // Exit pressed during a game leaves it for the logo form, whose own Exit ends the MIDlet.
	    // Exit on any other screen ends the MIDlet.
	    if (display.getCurrent() == xoCanvas)
		display.setCurrent(getLogoForm());
	    else
	    {
		destroyApp(false);
		notifyDestroyed();
	    }
	}
	
    }

    private Form getLogoForm()
    {
	// Built on first use only, so its commands and picture are added just once. The picture
	// appears only on displays with more than two colours.
	if (form == null)
	{
	    form = new Form("XO GAME 2005");
	    if (display.numColors() > 2)	    
		try
		{		
		    Image logoImage = Image.createImage("/icons/xotitle.png");
		    form.append(new ImageItem(null, logoImage, ImageItem.LAYOUT_CENTER, null));
		}
		catch(IOException e)
		{    
		}
	    form.addCommand(playCommand);
	    form.addCommand(helpCommand);
	    form.addCommand(aboutCommand);
	    form.addCommand(exitCommand);
	    form.setCommandListener(this);
	}
	return form;
    }

    private Alert getHelpAlert()
    {
	if (helpAlert == null)
	{
	    helpAlert = new Alert("XO GAME 2005");
	    // FOREVER keeps the alert up until the user dismisses it, after which the display goes
	    // back to the screen that was current before.
	    helpAlert.setTimeout(Alert.FOREVER);
	    String helpMsg = "You play X, phone plays O. Use Up, Down, Left, Right to navigate with selected cell. Use Fire(Select) to set X in selected cell. Your goal is to set three X in a row, column or diagonal preventing phone doing the same with O!\nHave fun!";
                        
	    if (display.numColors() > 2)
		try
	    {
		helpAlert.setImage(Image.createImage("/icons/xo1.png"));    		
	    }
	    catch(IOException e)
	    {
	    }
	    helpAlert.setString(helpMsg);
	}
	return helpAlert;
    }

    private Alert createAboutAlert()
    {
	// Unlike the help alert, this alert is built again on every request.
	Alert aboutAlert = new Alert("XO GAME 2005");
	aboutAlert.setTimeout(Alert.FOREVER);
	String aboutMsg = "XO Game v1.0 was developed in regard of great SonyEricsson mobile phones which I like best. Feel free to use it on your mobile phone powered with Java.\nDeveloped with J2SDK1.4.2_09, IDE NetBeans 4.1 and SonyEricsson J2ME_SDK. MIDP 1.0, CLDC 1.0\nJohn Sample, Russia, 2005";                        
	if (display.numColors() > 2)
	    try
	{
	    aboutAlert.setImage(Image.createImage("/icons/me1.png"));    		
	}
	catch(IOException e)
	{
	}
	aboutAlert.setString(aboutMsg);
	return aboutAlert;
    }

    public void startApp()
    {
	// pausedApp is false on the first start, so only then is the logo form shown; after a pause
	// the current screen is left in place.
	display = Display.getDisplay(this);
	
	if (!pausedApp)
	    display.setCurrent(getLogoForm());
	
	pausedApp=false;
    }

    public void pauseApp()
    {
	// Read by startApp on resume to skip showing the logo form.
	pausedApp=true;
    }

    /**
     * Holds nothing to release; commandAction calls it before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional)
    {
    }
}
