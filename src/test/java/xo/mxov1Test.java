package xo;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator, headless in the test JVM, and drives it as a user does: commands
 * on the screen shown and keys on the game canvas. Cells are given as x (column), y (row).
 */
public class mxov1Test {

    /**
     * Static because JUnit makes a new test instance per test. It keeps the MIDlet of the last
     * test, which the bridge may still report as current after the next emulator starts.
     */
    private static MIDlet previous;
    private mxov1 midlet;
    private XOCanvas2 canvas;

    @Before
    public void start() throws Exception
    {
	Headless.main(new String[] {"--usesystemclassloader", "xo.mxov1"});
	// Polls for up to about 10 seconds (200 polls of 50 ms) until a new mxov1 shows its logo Form.
	for (int i = 0; i < 200 && midlet == null; i++)
	{
	    MIDlet m = MIDletBridge.getCurrentMIDlet();
	    if (m != previous && m instanceof mxov1 && ((mxov1) m).display.getCurrent() instanceof Form)
		midlet = (mxov1) m;
	    else
		Thread.sleep(50);
	}
	assertNotNull("the logo form is shown", midlet);
	previous = midlet;
	canvas = midlet.xoCanvas;
    }

    /** Waits until the emulator's event thread has shown what was set current so far. */
    private Displayable shown() throws InterruptedException
    {
	// callSerially runs the runnable on the event thread after the events queued before it, so
	// screen changes set earlier are shown by the time the latch opens.
	CountDownLatch done = new CountDownLatch(1);
	midlet.display.callSerially(done::countDown);
	assertTrue(done.await(5, TimeUnit.SECONDS));
	return midlet.display.getCurrent();
    }

    private Set<Command> commandsShown()
    {
	Set<Command> commands = new HashSet<Command>();
	// Reads the commands of the UI that is shown, not those added to a Displayable, so a
	// Displayable set current but not yet shown does not count.
	for (Object ui : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI())
	    commands.add(((CommandUI) ui).getCommand());
	return commands;
    }

    private void press(int gameAction)
    {
	// Goes through getKeyCode so the canvas's own game-action mapping is exercised.
	canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Leaves a running game by Exit, presses Play, then fires at the cells. */
    private void play(int... cells) throws InterruptedException
    {
	// Play is only offered on a Form, so a running game is left by Exit first.
	if (shown() == canvas)
	    midlet.commandAction(midlet.exitCommand, canvas);
	midlet.commandAction(midlet.playCommand, shown());
	assertSame(canvas, shown());
	fire(cells);
    }

    /** Moves the cursor to each cell in turn and presses Fire there. */
    private void fire(int... cells)
    {
	// Cells come as x, y pairs, so an odd count throws. Targets outside 0..2 never end the loops,
	// because the cursor stops at the edges.
	for (int n = 0; n < cells.length; n += 2)
	{
	    while (canvas.cursorX != cells[n])
		press(canvas.cursorX < cells[n] ? Canvas.RIGHT : Canvas.LEFT);
	    while (canvas.cursorY != cells[n + 1])
		press(canvas.cursorY < cells[n + 1] ? Canvas.DOWN : Canvas.UP);
	    press(Canvas.FIRE);
	}
    }

    private int count(int mark)
    {
	int n = 0;
	// The board is indexed [x][y]. count(0) counts empty cells.
	for (int[] column : canvas.board)
	    for (int cell : column)
		if (cell == mark)
		    n++;
	return n;
    }

    @Test
    public void startShowsLogoFormWithItsCommands() throws Exception
    {
	Form logo = (Form) shown();
	assertEquals("XO GAME 2005", logo.getTitle());
	assertNotNull(((ImageItem) logo.get(0)).getImage());
	assertEquals(new HashSet<Command>(Arrays.asList(midlet.playCommand, midlet.helpCommand, midlet.aboutCommand, midlet.exitCommand)), commandsShown());
    }

    @Test
    public void helpAndAboutShowTheirAlerts() throws Exception
    {
	midlet.commandAction(midlet.helpCommand, shown());
	Alert help = (Alert) shown();
	assertTrue(help.getString().startsWith("You play X, phone plays O."));
	assertNotNull(help.getImage());

	midlet.commandAction(midlet.aboutCommand, midlet.form);
	Alert about = (Alert) shown();
	assertTrue(about.getString().startsWith("XO Game v1.0"));
	assertTrue(about.getString().contains("MIDP 1.0, CLDC 1.0"));
	assertNotNull(about.getImage());
    }

    @Test
    public void playShowsClearedBoard() throws Exception
    {
	play(0, 0);
	// One X and the phone's O leave 7 of 9 cells empty.
	assertEquals(7, count(0));
	play();
	assertEquals(9, count(0));
    }

    @Test
    public void arrowsMoveCursorWithinBoard() throws Exception
    {
	play();
	// Pressing toward the top-left edge leaves the cursor at (0,0).
	press(Canvas.LEFT);
	press(Canvas.UP);
	assertEquals(0, canvas.cursorX);
	assertEquals(0, canvas.cursorY);
	for (int i = 0; i < 3; i++)
	{
	    press(Canvas.RIGHT);
	    press(Canvas.DOWN);
	}
	// Three presses from (0,0) stop at 2, not 3.
	assertEquals(2, canvas.cursorX);
	assertEquals(2, canvas.cursorY);
	press(Canvas.LEFT);
	press(Canvas.UP);
	assertEquals(1, canvas.cursorX);
	assertEquals(1, canvas.cursorY);
    }

    @Test
    public void fireSetsXAndPhoneAnswersWithOneO() throws Exception
    {
	play(0, 0);
	assertEquals(XOCanvas2.playerX, canvas.board[0][0]);
	assertEquals(1, count(XOCanvas2.playerX));
	assertEquals(1, count(XOCanvas2.playerO));

	// Fire on the taken cell (0,0) adds no X and gets no answer from the phone.
	press(Canvas.FIRE);
	assertEquals(1, count(XOCanvas2.playerX));
	assertEquals(1, count(XOCanvas2.playerO));
    }

    private void assertResult(String text, int imageSize, int startX, int startY, int endX, int endY) throws InterruptedException
    {
	Form result = (Form) shown();
	assertEquals("XO GAME 2005", result.getTitle());
	assertEquals(imageSize, ((ImageItem) result.get(0)).getImage().getWidth());
	assertEquals(text, ((StringItem) result.get(1)).getText());
	assertEquals(new HashSet<Command>(Arrays.asList(midlet.playCommand, midlet.exitCommand)), commandsShown());
	// A draw has no winning line, so all four ends are -1.
	assertArrayEquals(new int[] {startX, startY, endX, endY}, new int[] {canvas.startX, canvas.startY, canvas.endX, canvas.endY});
    }

    @Test
    public void gameEndShowsResultForm() throws Exception
    {
	play(0, 0, 2, 2, 0, 2, 0, 1);
	assertResult("X win! Play again?", 30, 0, 0, 0, 2);

	// Play from the result form starts on a cleared board. X then threatens (0,2), but the phone
	// completes its own column instead of blocking it.
	midlet.commandAction(midlet.playCommand, shown());
	assertSame(canvas, shown());
	assertEquals(9, count(0));
	fire(0, 0, 2, 0, 0, 1);
	assertEquals(0, canvas.board[0][2]);
	assertResult("O win! Play again?", 30, 1, 0, 1, 2);

	play(0, 0, 0, 1, 2, 0, 1, 2, 2, 1);
	assertResult("XO draw! Play again?", 58, -1, -1, -1, -1);
    }

    @Test
    public void paintShowsCursorMarkAndWinningLine() throws Exception
    {
	play(0, 0, 2, 2, 0, 2, 0, 1);
	// once the result form is shown, the event thread no longer paints the canvas and its origin
	assertTrue(shown() instanceof Form);
	// The width and height of the off-screen image the canvas paints into.
	Image image = Image.createImage(176, 208);
	canvas.paint(image.getGraphics());
	int half = XOCanvas2.cellSize / 2;
	int x = canvas.originX;
	int y = canvas.originY;
	int[] rgb = new int[5];
	// background; the cursor cell (0,1) beyond its X; the O mark at (1,1); the X mark at (2,2);
	// the line through the centre of (0,0)
	image.getRGB(rgb, 0, 1, x - 2, y - 2, 1, 1);
	image.getRGB(rgb, 1, 1, x + 32, y + 35 + 32, 1, 1);
	image.getRGB(rgb, 2, 1, x + 35 + 5, y + 35 + 5, 1, 1);
	image.getRGB(rgb, 3, 1, x + 70 + 25, y + 70 + 5, 1, 1);
	image.getRGB(rgb, 4, 1, x + half, y + half, 1, 1);
	for (int i = 0; i < rgb.length; i++)
	    rgb[i] &= 0xffffff;
	assertArrayEquals(new int[] {0x30a030, 0x8080d0, 0x0000ff, 0xff0000, 0xffffff}, rgb);

	// a repaint of only the cell (0,0) keeps the board where it was
	Graphics g = image.getGraphics();
	// Paint must not take the board origin from the clip.
	g.setClip(x, y, XOCanvas2.cellSize, XOCanvas2.cellSize);
	canvas.paint(g);
	assertEquals(x, canvas.originX);
	assertEquals(y, canvas.originY);
    }

    @Test
    public void exitLeavesGameForLogoThenEndsMidlet() throws Exception
    {
	play(0, 0);
	midlet.commandAction(midlet.exitCommand, shown());
	assertSame(midlet.form, shown());

	midlet.commandAction(midlet.exitCommand, shown());
	// Exit on the logo form ends the MIDlet, so the bridge reports a different one.
	assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void resumeKeepsCurrentScreen() throws Exception
    {
	play();
	// Resuming must not switch back to the logo form.
	MIDletBridge.getMIDletAccess(midlet).pauseApp();
	MIDletBridge.getMIDletAccess(midlet).startApp();
	assertSame(canvas, shown());
    }

    @Test
    public void phoneMoveRules() throws Exception
    {
	// it blocks X's line
	play(0, 0, 0, 1);
	assertEquals(XOCanvas2.playerO, canvas.board[0][2]);
	// else it takes the centre, then the corners (0,0), (2,2), (2,0), (0,2)
	play(0, 0);
	assertEquals(XOCanvas2.playerO, canvas.board[1][1]);
	play(1, 1);
	assertEquals(XOCanvas2.playerO, canvas.board[0][0]);
	play(0, 0, 1, 2);
	assertEquals(XOCanvas2.playerO, canvas.board[2][2]);
	play(0, 0, 2, 2);
	assertEquals(XOCanvas2.playerO, canvas.board[2][0]);
	play(0, 0, 1, 2, 2, 0, 2, 1);
	assertEquals(XOCanvas2.playerO, canvas.board[0][2]);
	// then the first free cell, by column
	play(1, 1, 0, 1, 2, 0, 2, 2);
	assertEquals(XOCanvas2.playerO, canvas.board[1][0]);
    }
}
