package xo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

/**
 * Canvas that draws a 3x3 board and plays X (the user) against a computer O, then shows a result
 * Form when a game ends.
 */
public final class XOCanvas extends Canvas  {
    
    //
    // constants and class members declaration
    //    

    public static int CELL_SIZE = 35; 
    /**
     * Indexed as board[column][row]: the first index follows cursorX and columnX, the second
     * follows cursorY and rowY. 0 is empty, MARK_X or MARK_O otherwise.
     */
    public int[][] board = { {0, 0, 0}, {0, 0, 0}, {0, 0, 0} };
    public Display canDisplay;
    public mxov1 controller;
    public static int MARK_X = 1;
    public static int MARK_O = 2;
    public Image XPicImg; // icon
    public Image OPicImg; // icon
    /**
     * Incremented only for the user's X marks, not for computer moves.
     */
    public int moveCount;
    
    // current position of cursor
    public int cursorX; 
    /**
     * Kept in 0..2 by keyPressed, so it can index board directly.
     */
    public int cursorY; 
    // top left coordinate of the board
    public int originX; 
    public int originY;
    // empty cell that completes a line of two equal marks
    public int threatRow = -1;
    /**
     * Despite the names, threatRow is used as the first board index and threatCol as the second.
     */
    public int threatCol = -1;
    // result form
    public Form form = null; 

    // icon path
    public static String XPicFName = "/icons/x30.png";
    public static String YPicFName = "/icons/o30.png";
    
    // winner line
    public int lineX1;
    public int lineY1;
    public int lineX2;
    /**
     * Board cells at the two ends of the winning line; lineX1 of -1 means no line is drawn.
     */
    public int lineY2;
    
    //
    // Constructors
    //
    
    public XOCanvas(Display disp, mxov1 ctrl) {
        canDisplay = disp;
        controller = ctrl;
        
        // If an icon fails to load, the exception is swallowed and the image field stays null.
        try {
            XPicImg = Image.createImage(XPicFName);
            OPicImg = Image.createImage(YPicFName);
        } catch (IOException ioe) {}
    }
    
    //
    // public method
    //
    
    /**
     * Reset game board for new game.
     */
    public void resetBoard() {
        threatRow = -1;
        threatCol = -1;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                board[i][j] = 0;
            }
        }
        moveCount = 0;
        // Setting lineX1 to -1 stops paint from drawing the previous game's winning line.
        lineX2 = lineY2 = lineX1 = lineY1 = -1;
    }
    
    /**
     * Create form that shows result.
     * @param mark MARK_X or MARK_O for the winner, any other value for a draw
     * @return Form result
     */
    private Form createResultForm(int mark) {
        form = null;
        form = new Form("XO GAME 2005");
        String resultDesc;
        
        if (mark == MARK_X) {
            resultDesc = "X win! Play again?"; 
        } else if (mark == MARK_O) {
            resultDesc = "O win! Play again?";
        } else {
            resultDesc = "XO draw! Play again?";
        }
        
        // The picture is added only on displays with more than two colours; otherwise the Form
        // holds text only.
        if (canDisplay.numColors() > 2) { 
            Image picture;

            try {

                if (mark == MARK_X) {
                    picture = Image.createImage(XPicFName);
                } else if (mark == MARK_O) {
                    picture = Image.createImage(YPicFName);
                } else {
                    picture = Image.createImage("/icons/xo58.png"); 
                }

                form.append(new ImageItem(
                    null, 
                    picture,
                    ImageItem.LAYOUT_CENTER | 
                    ImageItem.LAYOUT_NEWLINE_AFTER,
                    null));
                
            } catch (IOException ioe) {}
        }
        
        form.append(resultDesc);
        // Commands are handled by the controller, which is also set as the listener.
        form.addCommand(controller.playCommand);
        form.addCommand(controller.exitCommand);
        form.setCommandListener(controller);
        
        return form;
    }

    /**
     * Compute x coordinate for specified cell column.
     * @param cellCol 0, 1, 2
     * @return coordinate
     */
    private int columnX(int cellCol) {
        return originX + CELL_SIZE * cellCol;
    }
    
    /**
     * Compute y coordinate for specified cell row.
     * @param cellRow 0, 1, 2
     * @return coordinate
     */
    private int rowY(int cellRow) {
        return originY + CELL_SIZE * cellRow;
    }

    /**
     * The main display method.
     * Fills the clip area and draws the board centred in it.<br/>
     */
    public void paint(Graphics g) {
        // clear previous drawn object
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        boolean testing = false;
        
        // Centres the 3x3 grid in the clip area. Example: with a width of 176 and CELL_SIZE 35,
        // originX = (176 - 105) / 2 = 35.
        originX = (cw - CELL_SIZE * 3) / 2;
        originY = (ch - CELL_SIZE * 3) / 2;

        // fill background
        g.setColor(0x30a030);
        g.fillRect(cx, cy, cw, ch);
        
        // fill cursor cell
        g.setColor(0x8080d0);
        // The cursor cell is filled before the grid and marks, so those are drawn on top of it.
        g.fillRect(columnX(cursorX), rowY(cursorY),
            CELL_SIZE, CELL_SIZE);
     
        // draw cell lines
        g.setColor(0xe0e0e0);
        
        // The outer square, the middle-row band and the middle-column band together trace every
        // inner grid line.
        g.drawRect(columnX(0), rowY(0), CELL_SIZE * 3, CELL_SIZE * 3);
        g.drawRect(columnX(0), rowY(1), CELL_SIZE * 3, CELL_SIZE);
        g.drawRect(columnX(1), rowY(0), CELL_SIZE, CELL_SIZE * 3);

        // draw image of marks
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (board[i][j] == MARK_X) {
                    g.drawImage(XPicImg,
                        columnX(i),
                        rowY(j),
                        Graphics.LEFT | Graphics.TOP);
                } else if (board[i][j] == MARK_O) {
                    g.drawImage(OPicImg,
                        columnX(i),
                        rowY(j),
                        Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // draw result line if available
          if (lineX1 > -1) {
              // With CELL_SIZE 35 this is 17, so the line runs between cell centres.
              int centerOfCell = CELL_SIZE / 2;
              g.setColor(0xffffff);
              
              // draw multiple line to make line thickier
              g.drawLine(columnX(lineX1) + centerOfCell, rowY(lineY1) + centerOfCell,
                columnX(lineX2) + centerOfCell, rowY(lineY2) + centerOfCell);
              g.drawLine(columnX(lineX1) + centerOfCell + 1, rowY(lineY1) + centerOfCell + 1,
                columnX(lineX2) + centerOfCell + 1, rowY(lineY2) + centerOfCell + 1);
              g.drawLine(columnX(lineX1) + centerOfCell - 1, rowY(lineY1) + centerOfCell - 1,
                columnX(lineX2) + centerOfCell - 1, rowY(lineY2) + centerOfCell - 1);
              g.drawLine(columnX(lineX1) + centerOfCell + 1, rowY(lineY1) + centerOfCell - 1,
                columnX(lineX2) + centerOfCell + 1, rowY(lineY2) + centerOfCell - 1);
              g.drawLine(columnX(lineX1) + centerOfCell - 1, rowY(lineY1) + centerOfCell + 1,
                columnX(lineX2) + centerOfCell - 1, rowY(lineY2) + centerOfCell + 1);
          }
    }
    
    /**
     * Check combination and return MARK_X if X is win, 
     *   MARK_O if O is win, 3 if the board is full (draw),
     *   or -1 if the game goes on.
     * @return MARK_X, MARK_O, 3 or -1
     */
    private int checkLine() {
        // X is scanned before O, so if both had a line, X would be reported.
        int mark = MARK_X; 
        // Cleared first so that lineX1 stays -1 unless a winning line is found below.
        lineX1 = -1;
        
        // scan for X
        if (board[1][0] == mark && board[2][0] == mark && board[0][0] == mark) {
            lineX1 = 0; lineY1 = 0; lineX2 = 2; lineY2 = 0;
            return mark;
        } else if (board[1][1] == mark && board[2][1] == mark && board[0][1] == mark) {
            lineX1 = 0; lineY1 = 1; lineX2 = 2; lineY2 = 1;
            return mark;
        } else if (board[1][2] == mark && board[2][2] == mark && board[0][2] == mark) {
            lineX1 = 0; lineY1 = 2; lineX2 = 2; lineY2 = 2;
            return mark;
        } else if (board[0][1] == mark && board[0][2] == mark && board[0][0] == mark) {
            lineX1 = 0; lineY1 = 0; lineX2 = 0; lineY2 = 2;
            return mark;
        } else if (board[1][1] == mark && board[1][2] == mark && board[1][0] == mark) {
            lineX1 = 1; lineY1 = 0; lineX2 = 1; lineY2 = 2;
            return mark;
        } else if (board[2][1] == mark && board[2][2] == mark && board[2][0] == mark) {
            lineX1 = 2; lineY1 = 0; lineX2 = 2; lineY2 = 2;
            return mark;
        } else if (board[0][0] == mark && board[1][1] == mark && board[2][2] == mark) {
            lineX1 = 0; lineY1 = 0; lineX2 = 2; lineY2 = 2;
            return mark;
        } else if (board[2][0] == mark && board[1][1] == mark && board[0][2] == mark) {
            lineX1 = 0; lineY1 = 2; lineX2 = 2; lineY2 = 0;
            return mark;
        }
        
        // scan for O
        mark = MARK_O;
        if (board[1][0] == mark && board[2][0] == mark && board[0][0] == mark) {
            lineX1 = 0; lineY1 = 0; lineX2 = 2; lineY2 = 0;
            return mark;
        } else if (board[1][1] == mark && board[2][1] == mark && board[0][1] == mark) {
            lineX1 = 0; lineY1 = 1; lineX2 = 2; lineY2 = 1;
            return mark;
        } else if (board[1][2] == mark && board[2][2] == mark && board[0][2] == mark) {
            lineX1 = 0; lineY1 = 2; lineX2 = 2; lineY2 = 2;
            return mark;
        } else if (board[0][1] == mark && board[0][2] == mark && board[0][0] == mark) {
            lineX1 = 0; lineY1 = 0; lineX2 = 0; lineY2 = 2;
            return mark;
        } else if (board[1][1] == mark && board[1][2] == mark && board[1][0] == mark) {
            lineX1 = 1; lineY1 = 0; lineX2 = 1; lineY2 = 2;
            return mark;
        } else if (board[2][1] == mark && board[2][2] == mark && board[2][0] == mark) {
            lineX1 = 2; lineY1 = 0; lineX2 = 2; lineY2 = 2;
            return mark;
        } else if (board[0][0] == mark && board[1][1] == mark && board[2][2] == mark) {
            lineX1 = 0; lineY1 = 0; lineX2 = 2; lineY2 = 2;
            return mark;
        } else if (board[2][0] == mark && board[1][1] == mark && board[0][2] == mark) {
            lineX1 = 0; lineY1 = 2; lineX2 = 2; lineY2 = 0;
            return mark;
        }
        
        // check for draw 
        mark = 3;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (board[i][j] == 0) {
                    mark = -1;
                    break;
                }
            }
        }
        return mark;
    }   
    
    /**
     * Scan threat line that is near to win. 
     * If found, threat position will save in threatRow and threatCol.
     * It will be silent without operation if not found.
     * @param mark MARK_X or MARK_O
     */
    private void findThreat(int mark) {
        // Cleared first so that a position from an earlier call is never reused when nothing is
        // found.
        threatRow = -1;
        threatCol = -1;
        
        // Only the first match is kept; the board is scanned one column, then one row, then the
        // diagonals, and the target cell is always empty.
        if (board[1][0] == mark && board[2][0] == mark && board[0][0] == 0) {
            threatRow = 0; threatCol = 0; return;
        } else if (board[0][0] == mark && board[2][0] == mark && board[1][0] == 0) {
            threatRow = 1; threatCol = 0; return;
        } else if (board[0][0] == mark && board[1][0] == mark && board[2][0] == 0) {
            threatRow = 2; threatCol = 0; return;
        } else if (board[1][1] == mark && board[2][1] == mark && board[0][1] == 0) {
            threatRow = 0; threatCol = 1; return;
        } else if (board[0][1] == mark && board[2][1] == mark && board[1][1] == 0) {
            threatRow = 1; threatCol = 1; return;
        } else if (board[0][1] == mark && board[1][1] == mark && board[2][1] == 0) {
            threatRow = 2; threatCol = 1; return;
        } else if (board[1][2] == mark && board[2][2] == mark && board[0][2] == 0) {
            threatRow = 0; threatCol = 2; return;
        } else if (board[0][2] == mark && board[2][2] == mark && board[1][2] == 0) {
            threatRow = 1; threatCol = 2; return;
        } else if (board[0][2] == mark && board[1][2] == mark && board[2][2] == 0) {
            threatRow = 2; threatCol = 2; return;
        } else if (board[0][1] == mark && board[0][2] == mark && board[0][0] == 0) {
            threatRow = 0; threatCol = 0; return;
        } else if (board[0][0] == mark && board[0][2] == mark && board[0][1] == 0) {
            threatRow = 0; threatCol = 1; return;
        } else if (board[0][0] == mark && board[0][1] == mark && board[0][2] == 0) {
            threatRow = 0; threatCol = 2; return;
        } else if (board[1][1] == mark && board[1][2] == mark && board[1][0] == 0) {
            threatRow = 1; threatCol = 0; return;
        } else if (board[1][0] == mark && board[1][2] == mark && board[1][1] == 0) {
            threatRow = 1; threatCol = 1; return;
        } else if (board[1][0] == mark && board[1][1] == mark && board[1][2] == 0) {
            threatRow = 1; threatCol = 2; return;
        } else if (board[2][1] == mark && board[2][2] == mark && board[2][0] == 0) {
            threatRow = 2; threatCol = 0; return;
        } else if (board[2][0] == mark && board[2][2] == mark && board[2][1] == 0) {
            threatRow = 2; threatCol = 1; return;
        } else if (board[2][0] == mark && board[2][1] == mark && board[2][2] == 0) {
            threatRow = 2; threatCol = 2; return;
        // diagonals
        } else if (board[0][0] == mark && board[1][1] == mark && board[2][2] == 0) {
            threatRow = 2; threatCol = 2; return;
        } else if (board[0][0] == mark && board[2][2] == mark && board[1][1] == 0) {
            threatRow = 1; threatCol = 1; return;
        } else if (board[1][1] == mark && board[2][2] == mark && board[0][0] == 0) {
            threatRow = 0; threatCol = 0; return;
        } else if (board[0][2] == mark && board[1][1] == mark && board[2][0] == 0) {
            threatRow = 2; threatCol = 0; return;
        } else if (board[2][0] == mark && board[1][1] == mark && board[0][2] == 0) {
            threatRow = 0; threatCol = 2; return;
        }
    }
    
    /**
     * Put computer-O mark at specified board position if empty.
     * @param row 0, 1, 2
     * @param col 0, 1, 2
     * @return true if the mark was placed
     */
    private boolean tryPlace(int row, int col) {
        if (board[row][col] == 0) {
            board[row][col] = MARK_O;
            return true;
        }
        return false;
    }
    
    /**
     * Put computer mark (which is always MARK_O) into board.
     */
    private void makeComputerMove() {
        // check for O threat
        findThreat(MARK_O); 
        if (threatRow > -1) {
            if (tryPlace(threatRow, threatCol)) return;
        }
        
        // check for X threat
        findThreat(MARK_X);
        if (threatRow > -1) {
            if (tryPlace(threatRow, threatCol)) return;
        }
        
        boolean firstLineAvailable = false;
        boolean otherLineAvailable = false;
        
        // otherwise take the centre, then a corner
        if (board[1][1] == 0) {
            board[1][1] = MARK_O;
            return;
        } else if (board[0][0] == 0) {
            board[0][0] = MARK_O;
            return;
        } else if (board[2][2] == 0) {
            board[2][2] = MARK_O;
            return;
        } else if (board[2][0] == 0) {
            board[2][0] = MARK_O;
            return;
        } else if (board[0][2] == 0) {
            board[0][2] = MARK_O;
            return;
        }
        
        // if the above method fail, this will make sure an O mark is put
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                if (board[i][j] == 0) {
                    board[i][j] = MARK_O;
                    return;
                }

    }

    /**
     * Put X mark into cursor position.
     * If the game is not over yet, the computer makes its move.<br/>
     * If one player wins or the board is full, the result Form is displayed
     * after a short pause.
     */
    private void placeHumanMark() {
        // place X mark on cursor position
        if (board[cursorX][cursorY] == 0) {
            board[cursorX][cursorY] = MARK_X;
            moveCount++;
            int winner;
            
            // computer move if necessary
            if ((winner = checkLine()) < 0) {
                makeComputerMove();
            }
            
            // display winning result
            if ((winner = checkLine()) > -1) {
                // serviceRepaints forces the winning line onto the screen before the pause below,
                // which would otherwise hold the thread before paint runs.
                repaint();
                serviceRepaints();

              try {
                  // Gives a 2000 ms pause to show the final board before the result Form replaces
                  // it.
                  Thread.currentThread().sleep(2000);
              } catch(InterruptedException ex) {}
              
              // Scans the board again, which sets the winning line fields a second time; the
              // return value is not used.
              checkLine();
              canDisplay.setCurrent(createResultForm(winner));
            }
        }
    }
        
    /**
     * Moves the cursor within 0..2 on each axis, places X on FIRE, and repaints after every key.
     */
    public void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.LEFT:
                 if (cursorX > 0) {
                     cursorX--;
                 }
                 break;
             case Canvas.RIGHT:
                 if (cursorX < 2) {
                     cursorX++;
                 }
                 break;
             case Canvas.UP:
                 if (cursorY > 0) {
                     cursorY--;
                 }
                 break;
             case Canvas.DOWN:
                 if (cursorY < 2) {
                     cursorY++;
                 }
                 break;
             case Canvas.FIRE:
                 placeHumanMark();
                 break;
        }
        repaint();
    }
}
