/*
 * Draws a vertically scrolling tile map through an off-screen image that works as a ring buffer of
 * tiles. loadMap reads a level's tile grid and object list from a resource, and loadTileSet loads
 * the tile sheet. setScrollerPos fills the whole buffer for a start position, up scrolls and
 * paints only the row that becomes visible, and paint copies the buffer to the screen. Map cell
 * (mx,my) is drawn into buffer cell (mx % iTileWi, my % iTileHe), which is why paint shifts the
 * image and draws it twice. A tile set must be loaded before any tile is drawn.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scroller
{
	private static final int MAP_COLUMNS=8;
	private static final int MAP_ROWS=225;
	private static final int LAYER1_CAPACITY = 600;
	private static final int TILESET_COUNT = 6;

	private static final boolean[] PERSISTENT_TILESETS={
		false,
		false,
		false,
		false,
		false,
		false,
		false
	};
	
	InputStream is;
	
	Image IBack, ITiles[];
	Graphics gBack;
	
	int PIXELWIDTH, PIXELHEIGHT;
	
	int iScrollWi;
	int iScrollHe;
	int iTileWi;	
	int iTileHe;
	int iTileSize;

	int iTilesTileWi, iTilesTileHe;
	private int currentTileSet=-1;
	int iMapTileWi, iMapTileHe;
	
	int iMapDXPos, iMapDYPos;
	int iMapXTilePos, iMapYTilePos;
	int mapXTilePos, mapYTilePos;
	byte[] buffer;

	/**
	 * Each object takes three consecutive shorts as read from the file; after loadMap, iNofLayer1
	 * is the number of objects.
	 */
	public short sLayer1[];            // three entries per layer-1 object
	public int iNofLayer1;
	
	public short map[][];
	public int iMapLoaded=-1;
	/**
	 * Joins two bytes little-endian with the low byte read as unsigned: (-1, 0) gives 255 and (0,
	 * 1) gives 256.
	 */
	short b2toS(byte by1, byte by2)
	{
		int i1 = (by1 < 0) ? (256 + by1) : by1;
		return (short)(i1 + (by2<<8));
	}

	public Scroller(int sWi, int sHe, int tileSize, GameScreen cGameScreen)
	{
		sLayer1=new short[LAYER1_CAPACITY];
		IBack=null;
		gBack=null;
		ITiles=new Image[TILESET_COUNT];
		iTilesTileWi=1;
		iTilesTileHe=1;

		currentTileSet=-1;
		
		buffer = new byte[MAP_COLUMNS];
		iMapLoaded=-1;

		cGameScreen.drawLoading(30);
			
		PIXELWIDTH = sWi;
		PIXELHEIGHT = sHe;
		iTileSize = tileSize;		
		// Rounds the screen width up to whole tiles: 176 px with 16 px tiles gives 11 tiles, 176
		// px.
		iScrollWi = ((PIXELWIDTH-1) / iTileSize + 1);
		iScrollWi *= iTileSize;
		iScrollHe = ((PIXELHEIGHT-1) / iTileSize + 2);
			// +2 is needed if scrolling: (+1 for partial tiles drawn,
			// additionally +1 is needed for scrolling)
		iScrollHe *= iTileSize;
		// Buffer size in tiles; a 208 px screen with 16 px tiles gives (207/16+2) = 14 rows, one
		// more than needed to cover it.
		iTileWi = iScrollWi / iTileSize;
		iTileHe = iScrollHe / iTileSize;

		cGameScreen.drawLoading(35);

		try
		{
			IBack = Image.createImage(iScrollWi, iScrollHe);
		} catch (Exception e)
		{
			System.out.println("Scroller Constructor Exception: "+e);
		}
		
		cGameScreen.drawLoading(40);

		gBack = IBack.getGraphics();

		cGameScreen.drawLoading(45);

		map=new short[MAP_COLUMNS][MAP_ROWS];

		cGameScreen.drawLoading(50);
		for(int i=0; i<TILESET_COUNT; i++)
			ITiles[i]=null;	

		cGameScreen.drawLoading(55);

	}
  
   /**
    * The clip limits drawing to one buffer cell, and the whole tile sheet is shifted so tile num
    * sits under that cell. With 4 tiles per sheet row, num 6 is sheet row 1, column 2, so the
    * sheet is drawn 32 px left of and 16 px above the cell.
    */
   private void drawTile(int inx, int iny, int num)
   {
      int tx = inx*iTileSize;
      int ty = iny*iTileSize;
      gBack.setClip(tx, ty, iTileSize, iTileSize);

      iny = ty - (num/iTilesTileWi)*iTileSize;
      inx = tx -  (num%iTilesTileWi)*iTileSize;

      gBack.drawImage(ITiles[currentTileSet], inx, iny, 0);
	}

   void loadMap(int level)
   {
   		// Asking again for the level already loaded does nothing, so each level's map is read only
   		// once.
   		if(iMapLoaded==level)
   			return;
   		iMapLoaded=level;
		is=getClass().getResourceAsStream("/level/" + level + ".m1b");
		if(is==null)
			System.out.println("Could not find map /level/"+level+".m1b"+"    !!!!!!");

		try
		{
			// The header gives width and height as little-endian 16-bit values, followed by height
			// rows of width bytes, each an unsigned tile index. Width must not exceed MAP_COLUMNS
			// (the buffer and map size) and height must not exceed MAP_ROWS.
			is.read(buffer, 0, 4);
			iMapTileWi = b2toS(buffer[0], buffer[1]);
			iMapTileHe = b2toS(buffer[2], buffer[3]);
			System.out.println("iMapTileWi="+iMapTileWi+" iMapTileHe="+iMapTileHe);

			// Read map	
         for(int y=0; y<iMapTileHe; ++y)
         {
         	is.read(buffer, 0, iMapTileWi);
	         int pos1=0;
				for(int z=0; z<iMapTileWi; ++z)
					map[z][y]=b2toS(buffer[pos1++], (byte)0);
			}
			System.out.println("Maptiles read.");

        	// Read layer objects into sLayer1
        	is.read(buffer, 0, 2);
			// The object count is stored high byte first, unlike the header.
			short num=b2toS(buffer[1], buffer[0]);
			iNofLayer1=0;
        	for(int u=0; u<num; ++u)
			{
				// Read sprite data
            	is.read(buffer, 0, 3);
				sLayer1[iNofLayer1++]=b2toS(buffer[0], (byte)0);
				sLayer1[iNofLayer1++]=b2toS(buffer[1], (byte)0);
				int i=b2toS(buffer[2], (byte)0);
				// The third byte is stored offset by 89 and kept as the difference, so it can be
				// negative.
				i-=89;
				sLayer1[iNofLayer1++]=(short)i;
        	}
		} catch(IOException e) {System.out.println("LoadMap Exception: "+e);}
		try { is.close(); } catch(IOException e) {}
		// The counter went up once per short, so dividing by three gives the object count.
		iNofLayer1/=3;
	}

	void loadTileSet(int level)
	{
		if(currentTileSet==level)
			return;
			
		// The previous sheet is released unless it is marked persistent, so only one
		// non-persistent sheet is held at a time.
		if(currentTileSet!=-1 && !PERSISTENT_TILESETS[currentTileSet])
			ITiles[currentTileSet]=null;
		currentTileSet=level;
		if(ITiles[currentTileSet]!=null)
			return;

		try
		{
			ITiles[currentTileSet] = Image.createImage("/gfx/Tiles"+ currentTileSet +".png");
		} catch(Exception e) {System.out.println("LoadTiles Exception: "+e);}
		// The sheet's size in tiles feeds drawTile's split of num into row and column.
		iTilesTileWi = (ITiles[currentTileSet].getWidth() / iTileSize);
		iTilesTileHe = (ITiles[currentTileSet].getHeight() / iTileSize);
	}

	void paint(Graphics g, int x, int y)
	{
		g.setClip(x, y, PIXELWIDTH, PIXELHEIGHT);

      // Shifts the buffer so that the ring cell holding the top-left visible tile, less the
      // sub-tile offset, lands at the draw origin.
      int cx=x + (-(iMapXTilePos % iTileWi) * iTileSize - iMapDXPos);
      int cy=y + (-(iMapYTilePos % iTileHe) * iTileSize - iMapDYPos);
		g.drawImage(IBack, cx, cy, 0);

      int bx = cx + iScrollWi;
      int by = cy + iScrollHe;
      cx=bx - iScrollWi;						
      // A second copy one buffer height lower shows the rows that wrapped around to the top of the
      // buffer.
      g.drawImage(IBack, cx, by, 0);
	}

   /**
    * Scrolls up by the given number of pixels. Each time the sub-tile offset drops below zero a
    * tile row is crossed, so the row above is drawn into the ring slot of the row leaving at the
    * bottom. With 16 px tiles, offset 3 and by 5, the offset becomes -2 and then 14, row Y-1 is
    * drawn and Y drops by one. At map row 0 the offset is held at 0.
    */
   void up(int by)
   {
      iMapDYPos -= by;
      while (iMapDYPos < 0)
      {
      	iMapDYPos += iTileSize;

         if (iMapYTilePos > 0)
         {
            int inx = (iMapXTilePos % iTileWi);
            int iny = ((iMapYTilePos - 1) % iTileHe);
            for (int z = 0; z < iTileWi; z++)
            {
               drawTile(inx, iny, map[iMapXTilePos+z][iMapYTilePos - 1]);
               ++inx;
               inx %= iTileWi;
            }
            --iMapYTilePos;
         } else
                iMapDYPos = 0;
      }
   }

	/**
	 * Splits a pixel position into a tile index and a remainder (y 100 with 16 px tiles gives row
	 * 6, offset 4) and redraws every buffer cell. The visible window must lie inside the map
	 * arrays.
	 */
	void setScrollerPos(int x, int y)
	{
		iMapDXPos=x % iTileSize;
		iMapDYPos=y % iTileSize;
		iMapXTilePos=x / iTileSize;
		iMapYTilePos=y / iTileSize;
		mapXTilePos=iMapXTilePos;
		mapYTilePos=iMapYTilePos;
      int inx = mapXTilePos % iTileWi;
      int iny = mapYTilePos % iTileHe;

		for(int yy=0; yy < iTileHe; yy++)
		{
			for(int xx=0; xx < iTileWi; xx++)
			{
				drawTile(inx, iny, map[xx + mapXTilePos][yy + mapYTilePos]);
				++inx;
				inx %= iTileWi;
			}
			++iny;
			iny %= iTileHe;
		}
	}
}
