/*
 * Runs a tic-tac-toe game on a 3x3 board. The user places X with the cursor keys and the computer
 * answers with O. keyPressed moves the cursor or, on FIRE, calls playPlayerMove, which writes an
 * X, asks checkLine for a result, lets playComputerMove answer, and, when the game ends, pauses
 * two seconds and shows a form from createResultForm. The board array, the line fields
 * startX..endY and the hint fields are shared state: checkLine writes the line that paint draws,
 * and findHint writes the cell that playComputerMove reads. A finished board stays as it is until
 * resetGame clears it.
 */
package xo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public final class XOCanvas2 extends Canvas {

    public Display display;
    public mxov1 midlet;

    public int cursorX;    // 0..2
    public int cursorY;    // 0..2
    /**
     * Pixel position of the board's top-left corner, written by paint and read by cellX and cellY.
     */
    public int originX;
    public int originY;
    public int hintX = -1;    // 0..2 or -1 if no hints
    public int hintY = -1;    // 0..2
    /**
     * Holds the most recent result form; each finished game replaces it.
     */
    public Form form = null;

    public XOCanvas2(Display display, mxov1 midlet)
    {

	// initialize
	this.display = display;
	// The two mark images are loaded once here, so paint draws them without reading resources on
	// every frame.
	this.midlet = midlet;
	try
	{
	    xImage = Image.createImage(xImagePath);
	    oImage = Image.createImage(oImagePath);
	}
	catch(IOException e) {}
	
    }

    public void resetGame()
    {

	// Sets every cell to 0 (empty) and the line fields to -1, so paint draws no winning line; the
	// cursor position is kept.
	hintX = -1;
	hintY = -1;

	for(int j=0;j<3;j++)
	    for(int i=0;i<3;i++)
		board[i][j] = 0;

	moveCount = 0;
	startX = startY = endX = endY = -1;

    }

    private Form createResultForm(int winner)
    {
	// Also stored in the form field, so each call replaces the previous result form.
	form = new Form("XO GAME 2005");
	Image logoImage;
	String resultString;
	// The text is chosen by comparing winner with playerX and playerO; any other value, such as
	// checkLine's 3 for a full board, gives the draw text.
	if (winner == playerX)
	{
	    resultString = "X win! Play again?";
	}
	else
	{
	    if (winner == playerO)
	    {
		resultString = "O win! Play again?";
	    }
	    else
	    {
		resultString = "XO draw! Play again?";
	    }
	}

	// The picture is added only on displays with more than two colours; if it fails to load, the
	// form still gets the text and the commands.
	if (display.numColors() > 2)
	    try
	    {
		if (winner == playerX)
		{
		    logoImage = Image.createImage(xImagePath);
		}
		else
		{
		    if (winner == playerO)
		    {
			logoImage = Image.createImage(oImagePath);
		    }
		    else
		    {
			logoImage = Image.createImage("/icons/xo58.png");
		    }
		}
		form.append(new ImageItem(null, logoImage, ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_CENTER, null));
	    } 
	    catch (IOException e)
	    {
	    }
	form.append(resultString);
	// Play and Exit on this form go to the midlet's commandAction, where Play resets the board
	// before showing the canvas again.
	form.addCommand(midlet.playCommand);
	form.addCommand(midlet.exitCommand);
	form.setCommandListener(midlet);
	return form;
    }

    private int cellX(int x)
    {
	// Converts a column 0..2 to a pixel x. With originX 35 and cellSize 35, column 2 starts at 35
	// + 70 = 105.
	return originX + cellSize * x;
    }

    private int cellY(int y)
    {
	return originY + cellSize * y;
    }

    public final void paint(Graphics g){
	int clipx = g.getClipX();
	int clipy = g.getClipY();
	
	int clipWidth = g.getClipWidth();
	int clipHeight = g.getClipHeight();
	
	// The board is centred on the canvas. For example, a 176-wide canvas gives (176 - 105) / 2 =
	// 35. The origin is recalculated on every paint, so cellX and cellY depend on a paint having
	// happened first.
	originX = (getWidth() - cellSize * 3) / 2;
	originY = (getHeight() - cellSize * 3) / 2;

	// default background

	g.setColor(0x30a030);
	// Only the clip area is filled, but everything below is redrawn in full on each paint.
	g.fillRect(clipx, clipy, clipWidth, clipHeight);

	// cursor cell ..

	g.setColor(0x8080d0);
	// The cursor cell is filled before the grid and the marks, so they are drawn on top of it.
	g.fillRect(cellX(cursorX), cellY(cursorY), cellSize, cellSize);
	
	// draw board
	
	g.setColor(0xe0e0e0);
	
	// The outer square plus a middle-row band and a middle-column band give the four inner grid
	// lines. For example, the rectangle at cellY(1) that is one cell high draws the two horizontal
	// inner lines.
	g.drawRect(cellX(0), cellY(0), cellSize*3 , cellSize*3);	
	g.drawRect(cellX(0), cellY(1), cellSize*3 , cellSize);
	g.drawRect(cellX(1), cellY(0), cellSize , cellSize*3);	

	
	// board is indexed [column][row]; each mark image is anchored at its cell's top-left corner.
	for (int cx = 0; cx < 3; cx++)	
	    for (int cy = 0; cy < 3; cy++)
	    {	
		if (board[cx][cy] == playerX)
		    g.drawImage(xImage, cellX(cx), cellY(cy), Graphics.TOP | Graphics.LEFT);
		else if (board[cx][cy] == playerO)
		    g.drawImage(oImage, cellX(cx), cellY(cy), Graphics.TOP | Graphics.LEFT);
	    }

	// startX > -1 only after checkLine found a line. The five strokes, offset by up to one pixel,
	// form a thick line from the centre of the first cell to the centre of the last, e.g. x =
	// originX + 17 for column 0.
	if (startX > -1)
	{
	    g.setColor(0xffffff);
	    g.drawLine(cellX(startX) + cellSize/2, cellY(startY) + cellSize/2, cellX(endX) + cellSize/2, cellY(endY) + cellSize/2);
	    g.drawLine(cellX(startX) + cellSize/2 + 1, cellY(startY) + cellSize/2 + 1, cellX(endX) + cellSize/2 + 1, cellY(endY) + cellSize/2 + 1);
	    g.drawLine(cellX(startX) + cellSize/2 - 1, cellY(startY) + cellSize/2 - 1, cellX(endX) + cellSize/2 - 1, cellY(endY) + cellSize/2 - 1);
	    g.drawLine(cellX(startX) + cellSize/2 + 1, cellY(startY) + cellSize/2 - 1, cellX(endX) + cellSize/2 + 1, cellY(endY) + cellSize/2 - 1);
	    g.drawLine(cellX(startX) + cellSize/2 - 1, cellY(startY) + cellSize/2 + 1, cellX(endX) + cellSize/2 - 1, cellY(endY) + cellSize/2 + 1);
	}	
    }

    /**
     * Checks all eight of X's lines before any of O's and returns the first match, after storing
     * its end cells for paint. startX is reset first so that a stale line is not drawn when
     * nothing matches.
     */
    private int checkLine()
    {
	// rows, columns and diagonals

	int player = playerX;

	// ret 3 if draw
	// ret -1 if no lines
	// ret 1..2 if lines.
	// and set pure winner line

	// check X ---------------------

	startX = -1;
	if (board[1][0] == player && board[2][0] == player && board[0][0] == player)
	{
	    startX = 0;
	    startY = 0;
	    endX = 2;
	    endY = 0;
	    return player;
	}

	if (board[1][1] == player && board[2][1] == player && board[0][1] == player)
	{
	    startX = 0;
	    startY = 1;
	    endX = 2;
	    endY = 1;
	    return player;
	}

	if (board[1][2] == player && board[2][2] == player && board[0][2] == player)
	{
	    startX = 0;
	    startY = 2;
	    endX = 2;
	    endY = 2;
	    return player;
	}

	if (board[0][1] == player && board[0][2] == player && board[0][0] == player)
	{
	    startX = 0;
	    startY = 0;
	    endX = 0;
	    endY = 2;
	    return player;
	}

	if (board[1][1] == player && board[1][2] == player && board[1][0] == player)
	{
	    startX = 1;
	    startY = 0;
	    endX = 1;
	    endY = 2;
	    return player;
	}

	if (board[2][1] == player && board[2][2] == player && board[2][0] == player)
	{
	    startX = 2;
	    startY = 0;
	    endX = 2;
	    endY = 2;
	    return player;
	}

	// Diagonals are stored from left to right: the main one from (0,0) to (2,2), the other from
	// (0,2) to (2,0).
	if (board[0][0] == player && board[1][1] == player && board[2][2] == player)
	{
	    startX = 0;
	    startY = 0;
	    endX = 2;
	    endY = 2;
	    return player;
	}

	if (board[2][0] == player && board[1][1] == player && board[0][2] == player)
	{
	    startX = 0;
	    startY = 2;
	    endX = 2;
	    endY = 0;
	    return player;
	}

	// //////////////////

	// check O ---------------------

	player = playerO;

	if (board[1][0] == player && board[2][0] == player && board[0][0] == player)
	{
	    startX = 0;
	    startY = 0;
	    endX = 2;
	    endY = 0;
	    return player;
	}

	if (board[1][1] == player && board[2][1] == player && board[0][1] == player)
	{
	    startX = 0;
	    startY = 1;
	    endX = 2;
	    endY = 1;
	    return player;
	}

	if (board[1][2] == player && board[2][2] == player && board[0][2] == player)
	{
	    startX = 0;
	    startY = 2;
	    endX = 2;
	    endY = 2;
	    return player;
	}

	if (board[0][1] == player && board[0][2] == player && board[0][0] == player)
	{
	    startX = 0;
	    startY = 0;
	    endX = 0;
	    endY = 2;
	    return player;
	}

	if (board[1][1] == player && board[1][2] == player && board[1][0] == player)
	{
	    startX = 1;
	    startY = 0;
	    endX = 1;
	    endY = 2;
	    return player;
	}

	if (board[2][1] == player && board[2][2] == player && board[2][0] == player)
	{
	    startX = 2;
	    startY = 0;
	    endX = 2;
	    endY = 2;
	    return player;
	}

	if (board[0][0] == player && board[1][1] == player && board[2][2] == player)
	{
	    startX = 0;
	    startY = 0;
	    endX = 2;
	    endY = 2;
	    return player;
	}

	if (board[2][0] == player && board[1][1] == player && board[0][2] == player)
	{
	    startX = 0;
	    startY = 2;
	    endX = 2;
	    endY = 0;
	    return player;
	}

	// //////////////////

	byte draw = 3;
	// check for empty cells
	for (int cy = 0; cy < 3; cy++)
	    for (int cx = 0; cx < 3; cx++)
		if (board[cx][cy] == 0)
		{
		    // One empty cell is enough to keep the game going. The break leaves only the inner
		    // loop, but later passes cannot change draw back.
		    draw = -1;
		    break;
		}
	
	return draw;

    } // checkLine()

    /**
     * Scans rows, then columns, then diagonals for two of player's marks beside an empty third
     * cell, and stops at the first match. For example, X at (0,0) and (1,0) with (2,0) empty gives
     * the hint (2,0). With no match, both hint fields stay -1.
     */
    private void findHint(int player)
    {

	// set hintX and hintY if any found or -1

	hintX = -1;
	hintY = -1;

	// if X or O have line of 2 marks we must try to set hint to busy this line

	if (board[1][0] == player && board[2][0] == player && board[0][0] == 0)
	{
	    hintX = 0;
	    hintY = 0;
	    return;
	}
	
	if (board[0][0] == player && board[2][0] == player && board[1][0] == 0)
	{
	    hintX = 1;
	    hintY = 0;
	    return;
	}
	
	if (board[0][0] == player && board[1][0] == player && board[2][0] == 0)
	{
	    hintX = 2;
	    hintY = 0;
	    return;
	}

	if (board[1][1] == player && board[2][1] == player && board[0][1] == 0)
	{
	    hintX = 0;
	    hintY = 1;
	    return;
	}
	
	if (board[0][1] == player && board[2][1] == player && board[1][1] == 0)
	{
	    hintX = 1;
	    hintY = 1;
	    return;
	}
	
	if (board[0][1] == player && board[1][1] == player && board[2][1] == 0)
	{
	    hintX = 2;
	    hintY = 1;
	    return;
	}
	

	if (board[1][2] == player && board[2][2] == player && board[0][2] == 0)
	{
	    hintX = 0;
	    hintY = 2;
	    return;
	}
	
	if (board[0][2] == player && board[2][2] == player && board[1][2] == 0)
	{
	    hintX = 1;
	    hintY = 2;
	    return;
	}
	
	if (board[0][2] == player && board[1][2] == player && board[2][2] == 0)
	{
	    hintX = 2;
	    hintY = 2;
	    return;
	}

	if (board[0][1] == player && board[0][2] == player && board[0][0] == 0)
	{
	    hintX = 0;
	    hintY = 0;
	    return;
	}
	
	if (board[0][0] == player && board[0][2] == player && board[0][1] == 0)
	{
	    hintX = 0;
	    hintY = 1;
	    return;
	}
	
	if (board[0][0] == player && board[0][1] == player && board[0][2] == 0)
	{
	    hintX = 0;
	    hintY = 2;
	    return;
	}
	

	if (board[1][1] == player && board[1][2] == player && board[1][0] == 0)
	{
	    hintX = 1;
	    hintY = 0;
	    return;
	}
	
	if (board[1][0] == player && board[1][2] == player && board[1][1] == 0)
	{
	    hintX = 1;
	    hintY = 1;
	    return;
	}
	
	if (board[1][0] == player && board[1][1] == player && board[1][2] == 0)
	{
	    hintX = 1;
	    hintY = 2;
	    return;
	}

	if (board[2][1] == player && board[2][2] == player && board[2][0] == 0)
	{
	    hintX = 2;
	    hintY = 0;
	    return;
	}
	
	if (board[2][0] == player && board[2][2] == player && board[2][1] == 0)
	{
	    hintX = 2;
	    hintY = 1;
	    return;
	}
	
	if (board[2][0] == player && board[2][1] == player && board[2][2] == 0)
	{
	    hintX = 2;
	    hintY = 2;
	    return;
	}	


	if (board[0][0] == player && board[1][1] == player && board[2][2] == 0)
	{
	    hintX = 2;
	    hintY = 2;
	    return;
	}
	
	if (board[0][0] == player && board[2][2] == player && board[1][1] == 0)
	{
	    hintX = 1;
	    hintY = 1;
	    return;
	}
	
	if (board[1][1] == player && board[2][2] == player && board[0][0] == 0)
	{
	    hintX = 0;
	    hintY = 0;
	    return;
	}

	if (board[0][2] == player && board[1][1] == player && board[2][0] == 0)
	{
	    hintX = 2;
	    hintY = 0;
	    return;
	}
	
	if (board[2][0] == player && board[1][1] == player && board[0][2] == 0)
	{
	    hintX = 0;
	    hintY = 2;
	    return;
	}

    }

    private boolean placeMark(int i, int j)
    {
	// Writes O only into an empty cell. The false result lets playComputerMove fall through to its
	// next choice.
	if (board[i][j] == 0)
	{
	    board[i][j] = playerO; // computer play O
	    return true;
	}
	return false;
    }

    private void playComputerMove()
    {
	// computer player..
	
	// find hint for computer to busy
	findHint(playerO);	
	
	// The computer first tries to complete its own O line to win, and only then blocks X's line.
	// Swapping the two calls would make it block even when it could win.
	if (hintX > -1 && placeMark(hintX, hintY))
	    return;
	
	
	// Only reached when O has no winning cell; the same search on X's marks finds a cell that
	// blocks X's line.
	findHint(playerX);

	if (hintX > -1  && placeMark(hintX, hintY))
	    return;	

	// no hint.. take the center, then a corner, then the first free cell

	for (int cntr = 0; cntr < 1; cntr++)
	{
	    
	    // Runs at most once. After the centre, the corners are tried in the order (0,0), (2,2),
	    // (2,0), (0,2). If the board is full, nothing is placed.
	    if (board[1][1] == 0)
	    {
		board[1][1] = playerO;
		return;
	    }
	    
	    if (board[0][0] == 0)
	    {
		board[0][0] = playerO;
		return;
	    }
	    
	    if (board[2][2] == 0)
	    {
		board[2][2] = playerO;
		return;
	    }
	    
	    if (board[2][0] == 0)
	    {
		board[2][0] = playerO;
		return;
	    }
	    
	    if (board[0][2] == 0)
	    {
		board[0][2] = playerO;
		return;
	    }
	    
		// The final scan goes column by column (i outer, j inner), so the lowest column index with
		// a free cell is taken first.
		for (int i = 0; i < 3; i++)
		for (int j = 0; j < 3; j++)
		    if (board[i][j] == 0)
		    {
			board[i][j] = playerO;
			return;
		    }
	}

    }

    private void playPlayerMove()
    {

	// keypressed = play move
	// ///////////////////////////////////////
	if (board[cursorX][cursorY] == 0)
	{
	    // An occupied cell returns before anything changes; keyPressed still repaints.
	    board[cursorX][cursorY] = playerX; // player play X
	    moveCount++;
	}
	else return;

	// check line of X or O
	int winner = checkLine();

	// The computer moves only when checkLine gives -1, meaning no line and at least one empty
	// cell.
	if (winner < 0)
	{
	    playComputerMove();
	}


	// Checked again so the computer's move can end the game; if X had already won, the board is
	// unchanged and the same result returns.
	winner = checkLine();

	if (winner > -1)
	{
	    // finish.. show line. Play again?
	    repaint();
	    // serviceRepaints makes the final board and the line appear before the sleep holds this
	    // thread for two seconds.
	    serviceRepaints();
	    try
	    {
		Thread.sleep(2000);

	    }
	    catch (InterruptedException e)
	    {
	    }
	    

	    checkLine();

	    // The canvas keeps the finished board behind the result form until Play calls resetGame.
	    display.setCurrent(createResultForm(winner));

	}

		
    }

    public final void keyPressed(int code)
    {
	// Each move is clamped to 0..2, so a press at an edge does nothing. Any key, mapped or not,
	// ends in a repaint.
	switch (getGameAction(code))
	{
	    case Canvas.UP:
		if (cursorY > 0)
		    cursorY--;
		break;
	    case Canvas.DOWN:
		if (cursorY < 2)
		    cursorY++;
		break;
	    case Canvas.LEFT:
		if (cursorX > 0)
		    cursorX--;
		break;
	    case Canvas.RIGHT:
		if (cursorX < 2)
		    cursorX++;
		break;
	    case Canvas.FIRE:
		playPlayerMove();
		break;
	}

	repaint();
    }

    /**
     * Static and shared by all canvases. Three cells make a 105-pixel board, which paint uses to
     * centre it.
     */
    public static int cellSize = 35;

    /**
     * Indexed [column][row]. 0 means empty; otherwise the cell holds playerX or playerO.
     */
    public int[][] board =
    {
	{
	    0, 0, 0
	},
	{
	    0, 0, 0
	},
	{
	    0, 0, 0
	}
    };
    /**
     * These values are both stored in board and returned by checkLine, so they must differ from 0
     * (empty), 3 (draw) and -1 (game goes on).
     */
    public static int playerX = 1;
    public static int playerO = 2;
    /**
     * Counts only the user's X moves; resetGame sets it back to 0.
     */
    public int moveCount;
    public static String xImagePath = "/icons/x30.png";
    public static String oImagePath = "/icons/o30.png";
    public Image xImage;
    public Image oImage;
    /**
     * Cell coordinates of the winning line; startX = -1 means there is none to draw.
     */
    public int startX, startY, endX, endY;
}
