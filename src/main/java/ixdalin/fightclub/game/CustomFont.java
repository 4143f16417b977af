/*
 * Renders bitmap text from sprite sheets, with one large and one small set that keep separate
 * state. The configure methods map each byte of a character-order string to the top-left of its
 * cell, filling cells left to right and wrapping rows. The draw methods clip to one cell per
 * character and offset the whole sheet so that cell lands at the pen position. configureSmall
 * reads cellWidth, so configure should run first. Characters missing from a table keep offset 0,0,
 * the first cell.
 */
package ixdalin.fightclub.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CustomFont 
{
	public Image image;
	public int[] glyphX;
	public int[] glyphY;
	public boolean upperCase;
	public int advance;
	public int cellWidth;
	public int cellHeight;
	
	/////////////SMALL VERSION////////////
	
	public Image smallImage;
	public int[] smallGlyphX;
	public int[] smallGlyphY;
	public boolean smallUpperCase;
	public int smallAdvance;
	public int smallCellWidth;
	public int smallCellHeight;
	
	public CustomFont()
	{
		// 256 entries cover every unsigned byte value that a character can map to.
		glyphX = new int[256];
		glyphY = new int[256];
		upperCase = true;
		cellWidth = advance = cellHeight = 0;
		
		smallGlyphX = new int[256];
		smallGlyphY = new int[256];
		smallUpperCase = true;
		smallCellWidth = smallAdvance = smallCellHeight = 0;
	}
	
	public final void configure(String strTable, Image fontImg, int cellW, int cellH,boolean uppercase)
	{
		image = fontImg;
		upperCase = uppercase;
		cellWidth = advance =cellW;
		cellHeight =cellH;
		byte glyphOrder[] = strTable.getBytes();
		// Cells per sheet row: a 130-pixel-wide sheet with 13-pixel cells gives 10, so the
		// eleventh character wraps to x=0, y=cellH.
		int numColsInMap = fontImg.getWidth() / cellW;
		int col = 0;
		int x = 0;
		int y = 0;
		for(int i = 0; i < glyphOrder.length;i++)
		{	
			// Masking keeps bytes above 127 positive, so byte -61 indexes 195 instead of a
			// negative slot.
			int cid = (0| glyphOrder[i]) & 0x000000FF;
			glyphX[cid] = x;
			glyphY[cid] = y;
			col++;
			if(col >= numColsInMap)
			{
				x = 0;
				col = 0;
				y += cellH;
			}else
			{
				x += cellW;
			}
		}
	}
	
	public final void configureSmall(String strTable, Image fontImg, int cellW, int cellH,boolean uppercase)
	{
		smallImage = fontImg;
		smallUpperCase = uppercase;
		smallCellWidth = cellW;
		// the small font advances by the large font's cell width
		smallAdvance = cellWidth;
		smallCellHeight =cellH;
		byte glyphOrder[] = strTable.getBytes();
		int numColsInMap = fontImg.getWidth() / cellW;
		int col = 0;
		int x = 0;
		int y = 0;
		for(int i = 0; i < glyphOrder.length;i++)
		{	
			int cid = (0| glyphOrder[i]) & 0x000000FF;
			smallGlyphX[cid] = x;
			smallGlyphY[cid] = y;
			col++;
			if(col >= numColsInMap)
			{
				x = 0;
				col = 0;
				y += cellH;
			}else
			{
				x += cellW;
			}
		}
	}
	
	/**
	 * The caller's clip is saved here and restored after the loop, so drawing text leaves it
	 * unchanged.
	 */
	public final void draw(String text, int x, int y, Graphics g)
	{
		int clipX,clipY;
		int clipW,clipH;
		
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
		
		if(upperCase)
			text = text.toUpperCase();
		byte string[] = text.getBytes();
		for(int i = 0; i < string.length;i++)
		{
			int cid = (0| string[i]) & 0x000000FF;
			// A space draws nothing but still moves the pen by one advance.
			if(cid != 32)
			{
				g.setClip( x, y, cellWidth, cellHeight );
    			// Shifting the sheet left and up by the glyph's offset puts its cell at (x,y), and
    			// the one-cell clip hides the rest of the sheet.
    			g.drawImage(image, x-glyphX[cid],y-glyphY[cid], Graphics.TOP | Graphics.LEFT);
			}
			x += advance;
		}
		g.setClip(clipX,clipY,clipW,clipH);
	}
	
	public final void drawSmall(String text, int x, int y, Graphics g)
	{
		int clipX,clipY;
		int clipW,clipH;
		
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
		
		if(smallUpperCase)
			text = text.toUpperCase();
		byte string[] = text.getBytes();
		for(int i = 0; i < string.length;i++)
		{
			int cid = (0| string[i]) & 0x000000FF;
			if(cid != 32)
			{
				g.setClip( x, y, smallCellWidth, smallCellHeight );
    			g.drawImage(smallImage, x-smallGlyphX[cid],y-smallGlyphY[cid], Graphics.TOP | Graphics.LEFT);
			}
			x += smallAdvance;
		}
		g.setClip(clipX,clipY,clipW,clipH);
	}
}
