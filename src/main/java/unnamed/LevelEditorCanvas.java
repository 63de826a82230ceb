/*
 * Runs a tile-map level editor on an MIDP canvas holding ten TiledLayers. The map starts empty
 * from the settings form or is filled from a level file through MapLoader and loadLevel. Object
 * layers 2 to 8 each pair a Hashtable of int records, keyed by the object's 0-based "row col",
 * with a Vector of those keys in insertion order. keyPressed handles all input, including taps
 * that pointerPressed turns into key codes. scrollView moves the cursor and view together, and
 * layers 6 to 8 build objects over several presses through pendingData and buildStep. paint draws
 * the map into a sideways back buffer, rotates it onto the screen, overlays the toolbar and
 * requests the next paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Layer numbers 0 to 9 are used directly as indices into layers, tileNames, layerStartTiles and
 * Settings.selectedTiles, so the count of ten is fixed in several places at once.
 */
public final class LevelEditorCanvas extends Canvas
{
	//Canvas variables
	private int width;
	/**
	 * Screen size, read after setFullScreenMode in the constructor. The back buffer swaps the two,
	 * so in buffer coordinates height/2 is the horizontal centre and width/2 the vertical centre,
	 * which is where the cursor cell is drawn.
	 */
	private int height;
	/**
	 * Pixel offset of the map under the fixed cursor. scrollView keeps viewX equal to cursorCol *
	 * tileWidth and viewY equal to cursorRow * tileHeight, so the cell under the cursor is always
	 * the one drawn at the buffer centre.
	 */
	private int viewX; //For cursor relative movement
	private int viewY; //For cursor relative movement
	/**
	 * 0-based cursor cell, held within 0..mapColumns-1 and 0..mapRows-1 by scrollView. Every
	 * placement, erase and record key uses this pair, and records store each value plus one.
	 */
	private int cursorCol; //for pasting at absolute map location
	private int cursorRow; //for pasting at absolute map location
	/**
	 * 0-based frame index into tile.png, also used as the cursor sprite frame. Cells receive
	 * tileId + 1 because a TiledLayer cell value of 0 means empty and static tile numbers start at
	 * 1.
	 */
	private int tileId;
	/**
	 * The next press of a multi-press object on layers 6, 7 and 8. While it is not 0, key1, key3,
	 * * and # do nothing and erasing is blocked, so an object in progress stays on one layer and
	 * one tile until it is finished.
	 */
	private int buildStep;
	/**
	 * Indexed by activeLayer and drawn beside the add button. The constructor fills all ten
	 * entries from Main.lang.
	 */
	private String tileNames[] = new String[10];
	/**
	 * Entries 0 to 2 label the current buildStep on layers 6 to 8. Entry 3 is shown on every other
	 * layer.
	 */
	private String buildStepLabels[] = new String[4];
	private String levelPath;
	private Image tilesImage;
	/**
	 * Sized height x width, which is the screen swapped. It is redrawn on each paint and then
	 * rotated onto the screen.
	 */
	private Image backBuffer;
	private Sprite cursorSprite;
	private Graphics backBufferGraphics;
	
	//Key state
	private int pendingKey;
	/**
	 * advanceBuildStep saves tileId here when a layer 7 object reaches step 2 and forces tile 354.
	 * It restores the saved value after the third press.
	 */
	private int savedTileId; //used to store tile Id when changing tile for tile with build sequence
	/**
	 * Cell of the first press of a layer 6 or layer 8 object. The final press files the finished
	 * record under this "row col" key rather than under its own position.
	 */
	private int savedCol;
	private int savedRow;
	/**
	 * Sprite.TRANS_ROT270 turns the sideways buffer a quarter turn, so that map columns, which run
	 * along buffer x, advance upward on the screen and rows run left to right.
	 */
	private int bufferTransform = Sprite.TRANS_ROT270;
	/**
	 * 0 edits one cell and 1 edits the rectangle between the anchor and the cursor. key9 toggles
	 * it only on layers 0, 1 and 9, and the toolbar shows P or F for it.
	 */
	private int selectMode;
	/**
	 * Cell where the rectangle selection started. It is reset to the cursor each time key9 toggles
	 * selectMode.
	 */
	private int anchorCol;
	private int anchorRow;
	/**
	 * Signed distance from the anchor to the cursor, in cells. scrollView moves these with the
	 * cursor even outside rectangle mode, and key9 sets them to zero. The rectangle runs from the
	 * anchor to the anchor plus the drag; for example anchorCol 5 and dragCols -2 cover columns 3
	 * to 5.
	 */
	private int dragCols;
	private int dragRows;
	/**
	 * Small system font used only to measure label widths, both for the tile arrows in paint and
	 * for their tap areas in pointerPressed.
	 */
	private Font labelFont;
	
	//Optional: Loading a map with a background image
	private boolean hasBackground;
	
	//Variables used for monitoring resource usage
	private Runtime runtime = Runtime.getRuntime();
	
	//Index of the first tile of each layer
	private int [] layerStartTiles = {0,73,327,329,333,345,346,350,355,359};
	
	//The size of the tiles
	private int tileWidth;
	/**
	 * Both sizes come from Settings.tileSize, so the code uses tileWidth and tileHeight
	 * interchangeably in x and y arithmetic with no effect on the result.
	 */
	private int tileHeight;
	
	//The size of the whole map
	private int mapColumns;
	/**
	 * Map size in cells. setCell and getCell throw outside these bounds, which is why canPlaceTile
	 * tests the far edge of a footprint before reading its cells.
	 */
	private int mapRows;
	/**
	 * scrollView changes this by 1 per column and by mapColumns per row, and each clamp undoes its
	 * own change. It therefore stays equal to cursorRow * mapColumns + cursorCol.
	 */
	private int scrollSteps;
	
	/**
	 * Set to 10 in the constructor, matching the ten fixed entries of layerStartTiles and
	 * tileNames.
	 */
	private int layerCount;
	/**
	 * Layer that placement, erasing and tile cycling act on. * and # step it, wrapping between 9
	 * and 0.
	 */
	private int activeLayer;
	/**
	 * Holds all ten layers. LayerManager draws index 0 closest to the viewer, so the order built
	 * by reorderLayers decides which layer covers which.
	 */
	private LayerManager layerManager = new LayerManager();
	/**
	 * Static, so the array belongs to the class: building another editor replaces it for every
	 * instance.
	 */
	private static TiledLayer [] layers;

	//Hash tables and vectors for saving layout
	private Hashtable layer2Objects = new Hashtable(255);
	/**
	 * Each layer's Hashtable maps a 0-based "row col" string to its int record, and the paired
	 * Vector holds the same keys in insertion order. Code that walks the records iterates the
	 * Vector and looks each key up, so a record must be added to or removed from both together.
	 */
	private Vector layer2Keys = new Vector(255);
	private Hashtable layer3Objects = new Hashtable(255);
	private Vector layer3Keys = new Vector(255);
	private Hashtable layer4Objects = new Hashtable(255);
	private Vector layer4Keys = new Vector(255);
	private Hashtable layer5Objects = new Hashtable(255);
	private Vector layer5Keys = new Vector(255);
	private Hashtable layer6Objects = new Hashtable(255);
	private Vector layer6Keys = new Vector(255);
	/**
	 * Records on layers 2 to 5 hold three ints: the 1-based row, the 1-based column and a third
	 * value. Layer 6 and 8 records hold seven ints and layer 7 records nine; these are copied from
	 * pendingData when the last press of an object lands.
	 */
	private Hashtable layer7Objects = new Hashtable(255);
	private Vector layer7Keys = new Vector(255);
	private Hashtable layer8Objects = new Hashtable(255);
	private Vector layer8Keys = new Vector(255);
	
	//Pending data for objects placed over multiple steps/clicks
	private int pendingData[];
	
	//MIDlets, forms and screens
	private Main midlet;
	/**
	 * Forms built in the constructor with this canvas passed in. inputForm supplies the number
	 * fields that placements parse, and leaveForm is shown on the right soft key.
	 */
	private MapSettingsForm settings;
	private ValueInputForm inputForm;
	private InfoForm leaveForm;
	private ReturnHandler returnHandler;
	
	//Offsets of the end points of the connecting lines
	private int lineX1Offset;
	/**
	 * Pixel offsets added to the two ends of each layer 8 line in paint. They are set to 15 when a
	 * record's flag field is 1; otherwise they keep their previous values.
	 */
	private int lineY1Offset;
	private int lineX2Offset;
	private int lineY2Offset;
	
	//background image
	private BackgroundImage background;
	/**
	 * Images for the toolbar add button. paint shows addOnImage when canPlaceTile allows a
	 * placement at the cursor, and pointerPressed uses their size for the button's tap area.
	 */
	private Image addOffImage;
	private Image addOnImage;
	
	/**
	 * Option 0 builds an empty map from the settings form. Any other option reads the level file
	 * at path, where header [0] is rows, [1] is columns and [2] is theme. Any exception shows an
	 * error alert and is thrown on as a TileException, so no half-built editor is shown.
	 */
	public LevelEditorCanvas(Main midlet, ReturnHandler returnHandler, MapSettingsForm settings, int option, String path)
	{
		this.midlet = midlet;
		this.settings = settings;
		this.returnHandler = returnHandler;
		this.leaveForm = new InfoForm(this.midlet, this.settings, this, option, this.returnHandler);
		this.inputForm = new ValueInputForm(this.midlet, this.settings, this);
		try
		{ 	
			this.selectMode = 0;
			levelPath = path;
			tileWidth = Settings.tileSize;
			tileHeight = Settings.tileSize;
			tileNames[0] = Main.lang(118);
			tileNames[1] = Main.lang(119);
			tileNames[2] = Main.lang(120);
			tileNames[3] = Main.lang(121);
			tileNames[4] = Main.lang(122);
			tileNames[5] = Main.lang(123);
			tileNames[6] = Main.lang(124);
			tileNames[7] = Main.lang(125);
			tileNames[8] = Main.lang(126);
			tileNames[9] = Main.lang(127);
			hasBackground = false;
			this.buildStepLabels[0] = Main.lang(128);
			this.buildStepLabels[1] = Main.lang(129);
			this.buildStepLabels[2] = Main.lang(130);
			this.buildStepLabels[3] = Main.lang(131);	
			this.buildStep = 0;
			// Nine slots hold the longest record, a layer 7 object. Layer 6 and layer 8 objects
			// use only the first seven.
			this.pendingData = new int[9];
			this.addOffImage = Image.createImage("/res/addFalse.png");
			this.addOnImage = Image.createImage("/res/addTrue.png");
			if (option == 0)
			{
				mapColumns = settings.getMapWidth();
				mapRows = settings.getMapHeight();
			}
			else
			{
				mapColumns = MapLoader.readHeader(levelPath)[1];
				mapRows = MapLoader.readHeader(levelPath)[0];
				// The theme index read from the file is pushed into the settings form, so a later
				// export, which reads settings.themeChoice, writes the same theme back.
				settings.themeChoice.setSelectedIndex(MapLoader.readHeader(levelPath)[2], true);
			}
		
			// The background is built only when Settings.showBackground is set. hasBackground then
			// tells paint to draw it inside the map frame.
			if (Settings.showBackground)
			{
				if (option == 0)
				{
					this.background = new BackgroundImage(mapRows, mapColumns, settings.themeChoice.getSelectedIndex());
				}
				else
				{
					this.background = new BackgroundImage(mapRows, mapColumns, MapLoader.readHeader(this.levelPath)[2]);
				}
				this.hasBackground = true;
			}
			this.layerCount = 10;
			
			//Create the font for tile data
			labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			//Create the sprite for the cursor (selected tile), and load the tileset image
			tilesImage = Image.createImage("/res/tile.png");

			// The cursor is a Sprite over the same tile sheet with one tile per frame, so
			// setFrame(tileId) in paint shows exactly the tile that a placement would write.
			cursorSprite = new Sprite(tilesImage, tileWidth, tileHeight);
			cursorSprite.setFrame(0);
			layers = new TiledLayer[layerCount];

			//Create the layers and define their size			
			for (int i=0; i < layerCount; i++)
			{
				// New layers start with every cell 0, meaning empty. Loaded layers come from
				// MapLoader, one call per layer index.
				if (option == 0)
				{
					layers[i] = new TiledLayer(mapColumns, mapRows, tilesImage, tileWidth, tileHeight);
				}
				else
				{
					layers[i] = MapLoader.loadLayer(levelPath, tilesImage, i);
				}
			}
			// loadLevel runs only after all ten layers exist, because it writes object cells onto
			// layers 2 to 8 as it fills the record tables.
			if (option != 0)
			{
				this.loadLevel(levelPath);
			}
			// Full-screen mode is set before getWidth and getHeight are read, so the sizes cover
			// the whole display.
			setFullScreenMode(true);
			width = this.getWidth();
			height = this.getHeight();
			// The buffer is created as height x width, the reverse of the screen. All back-buffer
			// drawing uses height/2 for x and width/2 for y. paint then turns the image with
			// transform bufferTransform (Sprite.TRANS_ROT270) so it fits the screen.
			backBuffer = Image.createImage(height, width);
			backBufferGraphics = backBuffer.getGraphics();
		}
		catch (Exception e)
		{
			midlet.alert(Main.lang(64) + e.toString());
			throw new TileException(e.toString());
		}
	}
		
	//Re-stacks the layers in drawing order
	private void reorderLayers()
	{
		// Removing every layer first lets the appends build the stack from scratch; remove does
		// nothing for a layer that is not yet added. Layer 5 is appended first and so is drawn on
		// top, and layer 9 is appended last and so lies at the bottom, with layer 0 just above it.
		for (int i=0; i < layerCount; i++)
		{
			layerManager.remove(layers[i]);
		}
		layerManager.append(layers[5]);
		layerManager.append(layers[1]);
		layerManager.append(layers[2]);
		layerManager.append(layers[3]);
		layerManager.append(layers[4]);
		layerManager.append(layers[6]);
		layerManager.append(layers[7]);
		layerManager.append(layers[8]);
		layerManager.append(layers[0]);
		layerManager.append(layers[9]);
	}
	
	/**
	 * Moves to the next tile of the active layer's range and wraps at its end. The choice is
	 * stored per layer in Settings.selectedTiles, and the layer switch reads it back.
	 */
	private void cycleTileId()
	{
		// Acts only when no object is half built. The bounds below wrap each layer's own range;
		// for example layer 4 runs 333 to 344 and steps from 344 back to 333.
		if (this.buildStep == 0)
		{
			tileId = tileId + 1;
			
			//Tiles for layer 0
			if (activeLayer == 0)
			{
				if (tileId > 72)
				{
					tileId = 0;
				}
			}
			//Tiles for layer 1
			if (activeLayer == 1)
			{
				if (tileId > 128)
				{
					tileId = 73;
				}
			}
			if (activeLayer == 2)
			{
				if (tileId > 328)
				{
					tileId = 327;
				}
			}
			if (activeLayer == 3)
			{	
				
				// Layer 3 jumps from its run of 329 to 332 to the lone tile 407. 332 becomes 333,
				// which falls between the bounds and is set to 407; 407 becomes 408, which wraps
				// to 329.
				if ((tileId > 332) && (tileId < 407))
				{
					tileId = 407;
				}
				if (tileId > 407)
				{
					tileId = 329;
				}
			}
			if (activeLayer == 4)
			{
				if (tileId > 344)
				{
					tileId = 333;
				}
			}
			// Layers 5 and 8 each offer a single tile, 345 and 355, so the bound clamps the id
			// back onto it.
			if (activeLayer == 5)
			{
				if (tileId > 345)
				{		    	
					tileId = 345;
				}
			}
			if (activeLayer == 6)
			{
				if (tileId > 349)
				{
					tileId = 346;
				}
			}
			
			if (activeLayer == 7)
			{
				if (tileId > 353)
				{
					tileId = 350;
				}
			}
			if (activeLayer == 8)
			{
				if (tileId > 355)
				{
					tileId = 355;
				}
			}
			if (activeLayer == 9)
			{
				if (tileId > 405)
				{
					tileId = 359;
				}
			}
			Settings.selectedTiles[activeLayer] = tileId;
		}
	}
	
	/**
	 * Draws the map, overlays and cursor into the back buffer and copies it rotated onto g. It
	 * then draws the toolbar and labels straight onto g in screen coordinates, so they are not
	 * rotated.
	 */
	public final void paint(Graphics g)
	{
		Image turnedBuffer;
		
		try
		{
			// reorderLayers rebuilds the fixed stack before any layer is drawn.
			setFullScreenMode(true);
			reorderLayers();
		
			midlet.clear();
		
			// Only the first layer 2 object of type 1 has cell 358 set on layer 2. Records store
			// 1-based row and column, hence the - 1.
			if (layer2Keys.size() > 0)
			{
				for (int i=0; i < layer2Keys.size(); i++)
				{
					String name = (String) layer2Keys.elementAt(i);
					int [] data = (int[]) layer2Objects.get(name);
					if (data[2] == 1)
					{
						layers[2].setCell(data[1] -1, data[0] - 1, 358);
						break;
					}
				}
			}
			
			//Draw layers
			backBufferGraphics.setColor(0,0,0);
			// Clears the buffer to black before the map frame is drawn over it.
			backBufferGraphics.fillRect(0, 0, 500, 500);
			backBufferGraphics.setColor(41,48,41);
			// The map's top-left sits at the buffer centre minus half a tile, shifted back by the
			// view offset. With a 240 x 320 screen and 16-pixel tiles, x is 320/2 - 8 = 152 minus
			// viewX, so at cursorCol 3 (viewX 48) column 3 starts at 104 + 48 = 152, under the
			// cursor. The extra pixel on each side makes this fill and its outline frame the map.
			backBufferGraphics.fillRect(-viewX + (height/2-(tileHeight/2) - 1), -viewY + (width/2-(tileHeight/2)-1), mapColumns * this.tileWidth + 1, mapRows * tileHeight + 1);
			backBufferGraphics.setColor(230,170,0);
			if (this.hasBackground)
			{
				// The background starts one pixel inside the frame, at the same origin the layers
				// are painted from.
				backBufferGraphics.drawImage(this.background.image, -viewX + (height/2-(tileHeight/2) -1) + 1, -viewY + (width/2-(tileHeight/2)-1) + 1, Graphics.TOP | Graphics.LEFT);
			}
			backBufferGraphics.drawRect(-viewX + (height/2-(tileHeight/2) -  1), -viewY + (width/2 - (tileHeight/2) - 1), mapColumns * this.tileWidth + 1, mapRows * tileHeight + 1);
			// Painting the LayerManager at this origin puts map cell (c, r) at the origin plus c
			// and r times the tile size.
			layerManager.paint(backBufferGraphics, -viewX + height/2-(tileHeight/2), -viewY + (width/2 - (this.tileWidth / 2)));
			
			//Connecting lines for layer 8 objects
			for (int i=0; i < layer8Keys.size(); i++)
			{
				// Each layer 8 record links its first end (row data[1], column data[2]) to its
				// second end (row data[4], column data[5]). The line is drawn over the layers.
				String name = (String) layer8Keys.elementAt(i);
				
				int [] data = (int[]) layer8Objects.get(name);
				
				switch (data[3])
				{
				case(1):
					lineX1Offset = 15;
					lineY1Offset = 15;
					break;
				default:
					break;			
				}
				
				switch (data[6])
				{
				case(1):
					lineX2Offset = 15;
					lineY2Offset = 15;
					break;
				default:
					break;			
				}
				
				// Shifting a 0-based index left by 4 scales it to pixels at 16 per cell; for
				// example column 3 becomes 48. The frame origin and the end offsets are then
				// added.
				backBufferGraphics.drawLine(-viewX + (height/2-(tileHeight/2) - 1) + ((data[2] - 1) << 4) + this.lineX1Offset, -viewY + (width/2-(tileHeight/2) - 1) + ((data[1] - 1) << 4) + this.lineY1Offset, -viewX + (height/2 - (tileHeight/2) - 1) + ((data[5] - 1) << 4) + this.lineX2Offset, -viewY + (width/2 - (tileHeight/2) - 1) + ((data[4] - 1) << 4) + lineY2Offset);
			}
			
			// The cursor sprite shows the selected tile at the fixed buffer centre. Its reference
			// pixel defaults to the top-left, so this puts the sprite's corner on the centre cell.
			cursorSprite.setFrame(tileId);
			cursorSprite.setRefPixelPosition(height/2 - this.tileWidth/2, width/2 - tileHeight / 2);
			
			//Draw outline of selected tile
			backBufferGraphics.setColor(0xff0000);
			// In rectangle mode the red outline spans from the anchor to the cursor. The four
			// branches cover the four sign combinations of dragCols and dragRows: each starts at
			// the smaller end and adds one cell so that both ends are included.
			if (selectMode == 1)
			{			
				if (dragCols < 0 && dragRows < 0)
				{
					// anchorCol - -dragCols is anchorCol + dragCols, the left edge when dragging
					// backwards. For example anchor 5 with drag -2 starts at column 3 and spans 2
					// + 1 = 3 cells.
					backBufferGraphics.drawRect(-viewX + (height/2  - this.tileWidth/2) + ((anchorCol - -dragCols) * this.tileWidth) - 1, -viewY + (width/2 - (tileHeight / 2)) + (anchorRow - (-(dragRows))) * tileHeight - 1, -dragCols * this.tileWidth + this.tileWidth + 1, -this.dragRows * tileHeight + tileHeight + 1);
				}
				if (dragCols < 0 && dragRows >= 0)
				{
					backBufferGraphics.drawRect(-viewX + (height/2  - this.tileWidth/2) + ((anchorCol - -dragCols) * this.tileWidth) - 1, -viewY + (width/2 - (tileHeight / 2)) + (anchorRow) * tileHeight - 1, -dragCols * this.tileWidth + this.tileWidth + 1, dragRows * tileHeight + tileHeight + 1);
				}
				if (dragCols >= 0 && dragRows < 0)
				{
					backBufferGraphics.drawRect(-viewX + (height/2  - this.tileWidth/2) + (anchorCol * this.tileWidth) - 1, -viewY + (width/2 - (tileHeight / 2)) + (anchorRow - (-(dragRows))) * tileHeight - 1, dragCols * this.tileWidth + this.tileWidth + 1, -this.dragRows * tileHeight + tileHeight + 1);
				}
				if (dragCols >= 0 && dragRows >= 0)
				{
					backBufferGraphics.drawRect(-viewX + (height/2  - this.tileWidth/2) + (anchorCol * this.tileWidth) - 1, -viewY + (width/2 - (tileHeight / 2)) + (anchorRow ) * tileHeight - 1, dragCols * this.tileWidth + this.tileWidth + 1, dragRows * tileHeight + tileHeight + 1);
				}
			}
			else
			{
				// Outside rectangle mode only the centre cell is outlined, one pixel inside the
				// tile so that the sprite painted next covers it.
				backBufferGraphics.drawRect(height/2 - this.tileWidth/2, width/2 - (tileHeight / 2), this.tileWidth - 1, tileHeight - 1);
			}
			cursorSprite.paint(backBufferGraphics);
			// Copies the back buffer turned by bufferTransform, a 270 degree rotation. The
			// swapped height x width buffer comes out screen-sized.
			turnedBuffer = Image.createImage(backBuffer, 0, 0, backBuffer.getWidth(), backBuffer.getHeight(), bufferTransform);
			g.drawImage(Image.createImage(turnedBuffer), 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		catch (TileException e) { }
		
		//toolbar
		g.setColor(0,0,0);
		// The black toolbar band is three tile heights plus 5 pixels tall and is drawn after the
		// rotated map, so it covers the map's top edge.
		g.fillRect(0, 0, width, Settings.tileSize*3 + 1 + 2 + 2);
		//add button
		if (this.canPlaceTile())
		{
			// The add button shows the on image whenever canPlaceTile allows the current tile at
			// the cursor. It is checked again on every paint, so it follows each cursor move and
			// tile change.
			g.drawImage(this.addOnImage, 2, Settings.tileSize+1, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawImage(this.addOffImage, 2, Settings.tileSize+1, Graphics.TOP | Graphics.LEFT);
		}
		// Repeats the toolbar strip across the full width, one image width per step. For example a
		// 50-pixel image on a 240-pixel screen is drawn five times, and the last copy is cut off.
		for (int i=0; (i*Main.toolbarImage.getWidth()) < width; i++)
		{
			g.drawImage(Main.toolbarImage, i*Main.toolbarImage.getWidth(), Settings.tileSize*3 + 1, Graphics.TOP | Graphics.LEFT);
		}
		// The labels below are drawn twice. The first pass uses this dark colour one pixel lower
		// and to the right; the colour then switches to orange and the second pass draws one pixel
		// up and to the left, giving a shadow.
		g.setColor(90, 70, 0);
		//Draw the soft key images
		g.drawImage(Main.leftKeyImage, 0, height - Main.leftKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawImage(Main.rightKeyImage, width - Main.rightKeyImage.getWidth(), height - Main.rightKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		//Shortcuts in the bottom corners
		g.drawImage(Main.loadImage, 5, height - 5 - Main.loadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawImage(Main.saveImage, this.width - 5 - Main.saveImage.getWidth(), height - 5 - Main.saveImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		
		//Draw text giving tile details
		for (int i = 1; i <= 2; i++)
		{
			//text: x, y, tile
			g.drawString("x:" + (cursorRow + 1) + " y:" + (cursorCol + 1) +" tile:" + (tileId + 1 - layerStartTiles[activeLayer]), 3-i, 3-i, Graphics.TOP | Graphics.LEFT);
			// The tile number counts from 1 within the active layer: tileId + 1 -
			// layerStartTiles[activeLayer]. For example tileId 335 on layer 4 shows 335 + 1 - 333
			// = 3. The x label shows the row and the y label the column because rows run across
			// the turned screen. The "<|>" marker sits 20 pixels right of the label, where
			// pointerPressed puts the tile arrows.
			g.drawString("<|>", 3-i + labelFont.stringWidth("x:" + (cursorRow + 1) + " y:" + (cursorCol + 1) + " tile:" + (tileId + 1 - layerStartTiles[activeLayer])) + 20, 3-i, Graphics.TOP | Graphics.HCENTER);
			if (this.selectMode == 0)
			{
				g.drawString("P", width - 7 - i, 3 - i, Graphics.TOP | Graphics.LEFT);
			}
			if (this.selectMode == 1)
			{
				g.drawString("F", width - 7 - i, 3 - i, Graphics.TOP | Graphics.LEFT);
			}
			// The step label applies only to the multi-press layers 6 to 8.
			if ((activeLayer == 6) || (activeLayer == 7) || (activeLayer == 8))
			{
				g.drawString(buildStepLabels[buildStep], 3 - i, Settings.tileSize*2 + 1 + 3 - i, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawString(buildStepLabels[3], 3 - i, Settings.tileSize*2 + 1 + 3 - i, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString(tileNames[activeLayer], 4 + this.addOnImage.getWidth() + 3 - i, Settings.tileSize + 3 - i, Graphics.TOP | Graphics.LEFT);
			if (Settings.showMemory)
			{
				// Memory in use is total minus free heap. It is shown only when
				// Settings.showMemory is set.
				g.drawString("" + (runtime.totalMemory() - runtime.freeMemory()) + Main.lang(117), 4 - i, this.height - 2 - Settings.tileSize - Main.saveImage.getHeight() - 10 +  3 - i, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(230,170,0);
		}
		// Requesting another paint from inside paint keeps painting going, which drives the
		// held-key scrolling below.
		repaint();
		
		// While a number-pad direction key is still held, each paint moves the cursor one more
		// cell, until keyReleased or pointerReleased sets pendingKey to 0. key2, key8, key4 and
		// key6 move the same ways as keyUp, keyDown, keyLeft and keyRight.
		if (pendingKey != 0)
		{
			if (pendingKey == Settings.key2)
			{
				this.scrollView(4);
			}
				
			if (pendingKey == Settings.key8)
			{
				this.scrollView(3);
			}
			
			if (pendingKey == Settings.key4)
			{
				this.scrollView(1);
			}
			
			if (pendingKey == Settings.key6)
			{
				this.scrollView(2);
			}
		}
	}
	
	/**
	 * Moves the cursor one cell: 4 and 3 step the column up and down, and 1 and 2 step the row.
	 * viewX or viewY, dragCols or dragRows and scrollSteps move with it. When the cursor would
	 * leave the map, each of these is set back, so pushing against an edge leaves all of them
	 * unchanged.
	 */
	private void scrollView(int direction)
	{
		if (direction == 4)
		{
			this.viewX = this.viewX + this.tileWidth;
			this.scrollSteps++;
			this.cursorCol = this.cursorCol + 1;
			this.dragCols++;
			// On a 20-column map, a press at column 19 makes 20, which is past 19, so the column,
			// view, drag and step count are all put back.
			if (this.cursorCol > this.mapColumns - 1)
			{
				this.cursorCol = this.mapColumns - 1;
				this.dragCols--;
				this.viewX = (this.tileWidth * (this.mapColumns - 1));
				this.scrollSteps--;
			}
		}
		if (direction == 3)
		{
			this.viewX = this.viewX - this.tileWidth;
			this.scrollSteps--;
			this.cursorCol =this.cursorCol - 1;
			this.dragCols--;
			if (this.cursorCol < 0)
			{
				this.dragCols++;
				this.cursorCol = 0;
				this.viewX = 0;
				this.scrollSteps++;
			}
		}
		if (direction == 1)
		{
			this.viewY = this.viewY - this.tileHeight;
			this.scrollSteps = this.scrollSteps - this.mapColumns;
			this.cursorRow = this.cursorRow - 1;
			this.dragRows--;
			if (this.cursorRow < 0)
			{
				this.dragRows++;
				this.cursorRow = 0;
				this.viewY = 0;
				this.scrollSteps = this.scrollSteps + this.mapColumns;
			}
		}
		if (direction == 2)
		{
			this.viewY = this.viewY + this.tileHeight;
			this.scrollSteps += this.mapColumns;
			this.cursorRow = this.cursorRow + 1;
			this.dragRows++;
			if (this.cursorRow > this.mapRows - 1)
			{
				this.dragRows--;
				this.cursorRow = this.mapRows - 1;
				this.viewY = (this.tileHeight * (this.mapRows -1));
				this.scrollSteps -= this.mapColumns;
			}
		}
	}
	/**
	 * Deletes the record keyed at the cursor on the active layer, if there is one, and clears the
	 * cells of its footprint, whose shape comes from the record's type or kind code. The cursor
	 * must be on the key cell: the top-left on layers 2 to 5, the first press on layers 6 and 8,
	 * and the third press on layer 7. On layers 0, 1 and 9, or where no record is keyed, nothing
	 * changes.
	 */
	private void removeObjectAt()
	{
		int layer = this.activeLayer;
		
		int [] i;
		
		if (layer == 2)
		{
			if (this.layer2Objects.get(this.cursorRow + " " + this.cursorCol) != null)
			{
				this.layer2Objects.remove(this.cursorRow + " " + this.cursorCol);
				// removeElement compares with equals, so a new String with the same text finds the
				// stored key.
				this.layer2Keys.removeElement(new String(this.cursorRow + " " + this.cursorCol));
				this.layers[2].setCell(this.cursorCol, this.cursorRow, 0);
			}
		}
		
		if (layer == 3)
		{
			if (this.layer3Objects.get(this.cursorRow + " " + this.cursorCol) != null)
			{
				i = (int[]) this.layer3Objects.get(this.cursorRow + " " + this.cursorCol);
				this.layer3Objects.remove(this.cursorRow + " " + this.cursorCol);
				this.layer3Keys.removeElement(new String(this.cursorRow + " " + this.cursorCol));
				this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
				
				// These clears mirror the shapes that keyPressed places: type 3 is two cells
				// across, type 6 a 2 x 2 block and type 7 a 3 x 3 block.
				if (i[2] == 3)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
				}
				if (i[2] == 6)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow + 1, 0);
				}
				if (i[2] == 7)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 2, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 2, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 2, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow + 2, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 2, this.cursorRow + 2, 0);
				}
			}
		}
		
		if (layer == 4)
		{
			if (this.layer4Objects.get(this.cursorRow + " " + this.cursorCol) != null)
			{
				i = (int[]) this.layer4Objects.get(this.cursorRow + " " + this.cursorCol);
				this.layer4Objects.remove(this.cursorRow + " " + this.cursorCol);
				this.layer4Keys.removeElement(new String(this.cursorRow + " " + this.cursorCol));
				this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
				
				// Type codes follow the placement table in keyPressed. For example type 2 (tile
				// 335) spans three cells down and type 12 (tile 344) twelve cells down, the same
				// cells that were painted.
				if (i[2] == 2)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 2, 0);
				}
				if (i[2] == 3)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 2, 0);
				}
				if (i[2] == 4)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 2, this.cursorRow, 0);
				}
				if (i[2] == 5)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow + 1, 0);
				}
				if (i[2] == 7)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 2, this.cursorRow, 0);
				}
				if (i[2] == 8)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
				}
				if (i[2] == 9)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 2, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 3, 0);
				}
				if (i[2] == 10)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 2, 0);
				}
				if (i[2] == 11)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
				}
				if (i[2] == 12)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 2, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 3, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 4, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 5, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 6, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 7, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 8, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 9, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 10, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 11, 0);
				}
			}
		}
		
		if (layer == 5)
		{
			if (this.layer5Objects.get(this.cursorRow + " " + this.cursorCol) != null)
			{
				this.layer5Objects.remove(this.cursorRow + " " + this.cursorCol);
				this.layer5Keys.removeElement(new String(this.cursorRow + " " + this.cursorCol));
				this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
			}
		}
		
		if (layer == 6)
		{
			if (this.layer6Objects.get((this.cursorRow) + " " + (this.cursorCol)) != null)
			{
				i = (int[]) this.layer6Objects.get((this.cursorRow) + " " + (this.cursorCol));
				this.layer6Objects.remove(this.cursorRow + " " + this.cursorCol);
				this.layer6Keys.removeElement(new String(this.cursorRow + " " + this.cursorCol));
				this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
				// A layer 6 record holds both parts: kind i[0] picks the shape, the cursor marks
				// the first part, and i[5] and i[6] (1-based row and column) locate the second.
				// Kind 3 is two cells down, kind 1 three down, kind 2 three across and kind 4 nine
				// across.
				if (i[0] == 3)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, (i[5] - 1) + 1, 0);
				}
				if (i[0] == 1)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 1, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow + 2, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, (i[5] - 1) + 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, (i[5] - 1) + 2, 0);
				}
				if (i[0] == 2)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 2, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 2, i[5] - 1, 0);
				}
				if (i[0] == 4)
				{
					this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 1, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 2, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 3, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 4, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 5, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 6, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 7, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(this.cursorCol + 8, this.cursorRow, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 2, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 3, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 4, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 5, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 6, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 7, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 8, i[5] - 1, 0);
				}
			}
		}
		
		if (layer == 7)
		{
			if (this.layer7Objects.get((this.cursorRow) + " " + (this.cursorCol)) != null)
			{
				i = (int[]) this.layer7Objects.get((this.cursorRow) + " " + (this.cursorCol));
				this.layer7Objects.remove(this.cursorRow + " " + this.cursorCol);
				this.layer7Keys.removeElement(new String(this.cursorRow + " " + this.cursorCol));
				this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
				// Layer 7 records are keyed at the third press, so both shaped parts are found
				// from the record: i[3] and i[4] locate the first part and i[5] and i[6] the
				// second, each 1-based.
				if (i[0] == 3)
				{
					this.layers[this.activeLayer].setCell(i[4] - 1, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell(i[4] - 1, (i[3] - 1) + 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, (i[5] - 1) + 1, 0);
				}
				if (i[0] == 1)
				{
					this.layers[this.activeLayer].setCell(i[4] - 1, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell(i[4] - 1, (i[3] - 1) + 1, 0);
					this.layers[this.activeLayer].setCell(i[4] - 1, (i[3] - 1) + 2, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, (i[5] - 1) + 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, (i[5] - 1) + 2, 0);
				}
				if (i[0] == 2)
				{
					this.layers[this.activeLayer].setCell(i[4] - 1, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 1, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 2, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 2, i[5] - 1, 0);
				}
				if (i[0] == 4)
				{
					this.layers[this.activeLayer].setCell(i[4] - 1, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 1, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 2, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 3, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 4, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 5, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 6, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 7, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell((i[4] - 1) + 8, i[3] - 1, 0);
					this.layers[this.activeLayer].setCell(i[6] - 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 1, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 2, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 3, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 4, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 5, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 6, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 7, i[5] - 1, 0);
					this.layers[this.activeLayer].setCell((i[6] - 1) + 8, i[5] - 1, 0);
				}
			}
		}
		
		if (layer == 8)
		{
			if (this.layer8Objects.get((this.cursorRow) + " " + (this.cursorCol)) != null)
			{
				i = (int[]) this.layer8Objects.get((this.cursorRow) + " " + (this.cursorCol));
				this.layer8Objects.remove(this.cursorRow + " " + this.cursorCol);
				this.layer8Keys.removeElement(new String(this.cursorRow + " " + this.cursorCol));
				this.layers[this.activeLayer].setCell(this.cursorCol, this.cursorRow, 0);
				// The second end is at row i[4] and column i[5], both 1-based, so subtracting one
				// gives its cell.
				this.layers[this.activeLayer].setCell(i[5] - 1, i[4] - 1, 0);
			}
		}
		this.reorderLayers();
	}

	/**
	 * Returns 1 only when a layer 2 object of type 1 exists and at least one layer 0 cell holds
	 * 14. Returns 0 with an empty table. Export runs only on 1.
	 */
	private int hasStartAndExit()
	{
		int found = 0;
		int covered = 0;
		
		if (layer2Keys.size() == 0)
		{
			return 0;
		}
		
		if (layer2Keys.size() > 0)
		{
			for (int i=0; i < layer2Keys.size(); i++)
			{
				String name = (String) layer2Keys.elementAt(i);
				int [] data = (int[]) layer2Objects.get(name);
				if (data[2] == 1)
				{
					found = 1;
					break;
				}
			}
		}
		
		if (found == 0)
		{
			return 0;
		}
		
		// Every cell of layer 0 is scanned even after a match is found; the result depends only on
		// whether any cell holds 14.
		for (int i=0; i < mapColumns; i++)
		{
			for (int j = 0; j < mapRows; j++)
			{
				if (layers[0].getCell(i, j) == 14)
				{
					covered = 1;
				}
			}
		}
		
		if (covered == 0)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}
	
	//Key pressed method
	public final void keyPressed(int keyCode)
	{
		// The code is kept for paint's held-key repeat as well as for the checks below. The checks
		// are separate ifs rather than else branches, and some return early. Any exception, such
		// as a number field that Integer.parseInt rejects, is caught at the end and the rest of
		// the press is dropped.
		pendingKey = keyCode;
		
		midlet.clear();
		
		try
		{
			// key9 switches between single-cell and rectangle mode only on the plain tile layers
			// 0, 1 and 9. Either way it re-anchors at the cursor and returns before any other key
			// check.
			if ((pendingKey == Settings.key9) && ((activeLayer < 2) || (activeLayer == 9)))
			{
				if (selectMode == 0)
				{
					selectMode = 1;
					anchorCol = cursorCol;
					anchorRow = cursorRow;
					dragCols = 0;
					dragRows = 0;
					return;
				}
				else
				{
					if (selectMode == 1)
					{
						selectMode = 0;
						anchorCol = cursorCol;
						anchorRow = cursorRow;
						dragCols = 0;
						dragRows = 0;
						return;
					}
				}
			}
			
			// The left soft key exports. hasStartAndExit must first report 1; exportMap then
			// receives the size, the theme, all seven record tables with their key vectors, the
			// layers and the level path. A result of 0 or -1 shows an alert.
			if (pendingKey == Settings.keySoftLeft)
			{
				MapExporter exporter = new MapExporter();
				if (this.hasStartAndExit() == 1)
				{
					int result = exporter.exportMap(this.mapRows, this.mapColumns, settings.themeChoice.getSelectedIndex(), layer2Objects, layer2Keys, layer3Objects, layer3Keys, layer4Objects, layer4Keys, layer7Objects, layer7Keys, layer6Objects, layer6Keys, layer8Objects, layer8Keys, layers, levelPath, layer5Objects, layer5Keys);
					
					if (result == 0)
					{
						midlet.alert(Main.lang(62));
					}
					
					if (result == -1)
					{
						midlet.alert(Main.lang(111));
					}
				}
				else
				{
					midlet.alert(Main.lang(112));
				}
			}
			
			if (pendingKey == Settings.keySoftRight)
			{
				midlet.display.setCurrent(leaveForm);
			}
			
			//Key 1 - decrement tileId
			if (pendingKey == Settings.key1)
			{
				// Decrements within the active layer's range and wraps to its top. For example
				// layer 1 at 73 goes to 72, which is below 73, and becomes 128.
				if (this.buildStep == 0)
				{
				//Tiles for layer 0
					tileId = tileId - 1;
					if (activeLayer == 0)
					{
						if (tileId < 0)
						{
							tileId = 72;
						}
					}
				//Tiles for layer 1
					if (activeLayer == 1)
					{
						if (tileId < 73)
						{
							tileId = 128;
						}
					}
					if (activeLayer == 2)
					{
						if (tileId < 327)
						{
							tileId = 328;
						}
					}
				
					// Layer 3 runs backwards through 407 and then 332 down to 329. From 329 the id
					// drops below 329 and becomes 407; from 407 it drops to 406, which lies
					// between 332 and 407, and is set to 332.
					if (activeLayer == 3)
					{	
						if (tileId < 329)
						{
							tileId = 407;
						}
						if (tileId < 407)
						{
							if (tileId > 332)
							{
								tileId = 332;
							}
						}
					}
					if (activeLayer == 4)
					{
						if (tileId < 333)
						{
							tileId = 344;
						}	
					}
					if (activeLayer == 5)
					{
						if (tileId < 345)
						{		    	
							tileId = 345;
						}
					}
					if (activeLayer == 6)
					{
						if (tileId < 346)
						{
							tileId = 349;
						}
					}
					
					if (activeLayer == 7)
					{
						if (tileId < 350)
						{
							tileId = 353;
						}
					}
					if (activeLayer == 8)
					{
						if (tileId < 355)
						{
							tileId = 355;
						}
					}
					if (activeLayer == 9)
					{
						if (tileId < 359)
						{
							tileId = 405;
						}
					}
					Settings.selectedTiles[activeLayer] = tileId;
				}
			}
			//Key 3 - increment tileId
			if (pendingKey == Settings.key3)
			{
				cycleTileId();
			}
			// keyUp and keyDown step the column and keyLeft and keyRight step the row, because the
			// map is shown turned a quarter turn. These move one cell per press, unlike the held
			// repeat in paint.
			if (pendingKey == Settings.keyUp)
			{
				this.scrollView(4);
			}
			
			if (pendingKey == Settings.keyDown)
			{
				this.scrollView(3);
			}
			
			if (pendingKey == Settings.keyLeft)
			{
				this.scrollView(1);
			}
			
			if (pendingKey == Settings.keyRight)
			{
				this.scrollView(2);
			}
			//Handles keys * and #
			if ((pendingKey == Settings.keyStar) && (buildStep == 0) && (selectMode == 0))
			{
				// * steps to the previous layer and # to the next, wrapping between 0 and 9. Both
				// work only when no object is half built and rectangle mode is off.
				activeLayer = activeLayer - 1;
				if (activeLayer < 0)
				{
					activeLayer = layerCount - 1;
				}
				
				if (activeLayer == 0)
				{
					tileId = 0;
				}
				
				if (activeLayer == 1)
				{
					tileId = 73;
				}
				
				if (activeLayer == 2)
				{
					tileId = 327;
				}
				
				if (activeLayer == 3)
				{
					tileId = 329;
				}
				
				if (activeLayer == 4)
				{
					tileId = 333;
				}
				
				if (activeLayer == 5)
				{
					tileId = 345;
				}
				
				if (activeLayer == 6)
				{
					tileId = 346;
				}
				
				if (activeLayer == 7)
				{
					tileId = 350;
				}
				
				if (activeLayer == 8)
				{
					tileId = 355;
				}
				
				if (activeLayer == 9)
				{
					tileId = 359;	
				}
			
				// The value saved for this layer in Settings.selectedTiles decides the tile after a
				// switch.
				tileId = Settings.selectedTiles[activeLayer];
			}
			
			if ((pendingKey == Settings.keyHash) && (buildStep == 0) && (selectMode == 0))
			{
				activeLayer = activeLayer + 1;
				if (activeLayer > (layerCount - 1))
				{
					activeLayer = 0;
				}
				
				if (activeLayer == 0)
				{
					tileId = 0;
				}
				
				if (activeLayer == 1)
				{
					tileId = 73;
				}
				
				if (activeLayer == 2)
				{
					tileId = 327;
				}
				
				if (activeLayer == 3)
				{
					tileId = 329;
				}
				
				if (activeLayer == 4)
				{
					tileId = 333;
				}
				
				if (activeLayer == 5)
				{
					tileId = 345;
				}
				
				if (activeLayer == 6)
				{
					tileId = 346;
				}
				
				if (activeLayer == 7)
				{
					tileId = 350;
				}
				
				if (activeLayer == 8)
				{
					tileId = 355;
				}
				
				if (activeLayer == 9)
				{
					tileId = 359;	
				}
			
				tileId = Settings.selectedTiles[activeLayer];
			}
					
		
			// Re-stacks the layers starting from the active one. Each pass moves one layer to the
			// end, so the active layer finishes at index 0, drawn on top, followed by the others
			// in wrapping order; for example active layer 8 gives 8, 9, 0, 1 and so on up to 7.
			if ((pendingKey == Settings.keyStar) || (pendingKey == Settings.keyHash))
			{
				//reorder layers, starting at active layer
				int layer = this.activeLayer;
				for (int i=0; i <  layerCount; i++)
				{
					this.layerManager.remove(layers[layer]);
					this.layerManager.append(layers[layer]);
					layer++;
					if (layer > (layerCount - 1))
					{
						layer = 0;
					}
				}
		    }		
			// Fire or 5 places according to the active layer. Each record layer below also stops
			// accepting objects once its table holds 256 records.
			if ((pendingKey == Settings.keyFire) || (pendingKey == Settings.key5))
			{
				if ((activeLayer < 2) || (activeLayer == 9))
				{
					// In single mode one cell is set. In rectangle mode fillCells covers the
					// anchor-to-cursor block, and the mode then returns to single.
					if (this.selectMode == 0)
					{
						layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
						this.reorderLayers();
					}
					else
					{
						if (((dragCols < 0)) && ((dragRows < 0)))
						{
							layers[this.activeLayer].fillCells(this.anchorCol - (-this.dragCols), this.anchorRow - (-this.dragRows), (-this.dragCols + 1), (-this.dragRows + 1), tileId + 1);
						}
						// fillCells takes the left column, top row, width and height. For example
						// anchor (5, 2) with drag (-2, 1) fills columns 3 to 5 and rows 2 to 3 as
						// a 3 x 2 block.
						if (((dragCols < 0)) && ((dragRows >= 0)))
						{
							layers[this.activeLayer].fillCells(this.anchorCol - (-this.dragCols), this.anchorRow, (-this.dragCols + 1), (this.dragRows + 1), tileId + 1);
						}
						if (((dragCols >= 0)) && ((dragRows < 0)))
						{
							layers[this.activeLayer].fillCells(this.anchorCol, this.anchorRow - (-this.dragRows), (this.dragCols + 1), (-this.dragRows + 1), tileId + 1);
						}
						if (((dragCols >= 0)) && ((dragRows >= 0)))
						{
							layers[this.activeLayer].fillCells(this.anchorCol, this.anchorRow, (this.dragCols + 1), (this.dragRows + 1), tileId + 1);
						}
						this.selectMode = 0;
					}
				}
				
				if ((activeLayer == 2) && (layer2Objects.size() < 256))
				{
					// A layer 2 record is the 1-based row, the 1-based column, then type 1 for
					// tile 327 or type 5 for tile 328. Nothing is stored or painted when a record
					// already sits at this cell.
					int data[] = new int[3];
					data[0] = cursorRow + 1;
					data[1] = cursorCol + 1;
					if (tileId == 327)
					{
						data[2] = 1;
					}
					if (tileId == 328)
					{
						data[2] = 5;
					}
					
					if (layer2Objects.get((cursorRow) + " " + (cursorCol)) == null)
					{

						layer2Objects.put(cursorRow + " " + cursorCol, data);
						layer2Keys.addElement(new String(cursorRow + " " + cursorCol));
						layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
						this.reorderLayers();
					}	
				}
			
				// Layer 3 needs an empty footprint from canPlaceTile. Tiles 329, 330, 331, 332 and
				// 407 record types 2, 3, 4, 6 and 7, and multi-cell tiles paint their extra cells
				// with fixed tile numbers.
				if ((activeLayer == 3) && (this.layer3Objects.size() < 256))
				{
					if (layer3Objects.get((cursorRow) + " " + (cursorCol)) == null)
					{
						if (this.canPlaceTile())
						{
							int data[] = new int[3];
							data[0] = cursorRow + 1;
							data[1] = cursorCol + 1;
							if (tileId == 407)
							{
								// The 3 x 3 tile stores its row one lower than its top. loadLevel
								// subtracts 2 to find the top again; for example cursorRow 4
								// stores 6 and loads back at row 4.
								data[0] = cursorRow + 2;
							
							}
							if (tileId == 329)
							{
								data[2] = 2;
							}
							if (tileId == 330)
							{
								data[2] = 3;
								layers[activeLayer].setCell(cursorCol + 1, cursorRow, 407);
							}
							if (tileId == 331)
							{
								data[2] = 4;
							}
							if (tileId == 332)
							{
								data[2] = 6;
								layers[activeLayer].setCell(cursorCol + 1, cursorRow, 417);
								layers[activeLayer].setCell(cursorCol, cursorRow + 1, 418);
								layers[activeLayer].setCell(cursorCol + 1, cursorRow + 1, 419);
							}
							if (tileId == 407)
							{
								data[2] = 7;
								layers[activeLayer].setCell(cursorCol, cursorRow, 408);
								layers[activeLayer].setCell(cursorCol + 1, cursorRow, 409);
								layers[activeLayer].setCell(cursorCol + 2, cursorRow, 410);
								layers[activeLayer].setCell(cursorCol, cursorRow + 1, 411);
								layers[activeLayer].setCell(cursorCol + 1, cursorRow + 1, 412);
								layers[activeLayer].setCell(cursorCol + 2, cursorRow + 1, 413);
								layers[activeLayer].setCell(cursorCol, cursorRow + 2, 414);
								layers[activeLayer].setCell(cursorCol + 1, cursorRow + 2, 415);
								layers[activeLayer].setCell(cursorCol + 2, cursorRow + 2, 416);
							}
							layer3Objects.put(cursorRow + " " + cursorCol, data);
							layer3Keys.addElement(new String(cursorRow + " " + cursorCol));
							// The cursor cell is written last; for tile 407 this writes the same
							// 408 as the block above.
							layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
							this.reorderLayers();
						}
					}
				}
				
				if ((this.activeLayer == 4) && (this.layer4Objects.size() < 256))
				{
					
					// A layer 4 object needs no record at the cursor and a free footprint. Two
					// separate tile tables below then choose its cells and its type code, and
					// these must agree with removeObjectAt and loadLevel.
					if (this.layer4Objects.get((cursorRow) + " " + (cursorCol)) == null)
					{
						if (this.canPlaceTile())
						{
							int data[] = new int[3];
							if (tileId < 335)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
							}
							if (tileId == 335)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 2, tileId + 1);
							}
							if (tileId == 336)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 1, 247);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 2, tileId + 1);
							}
							if (tileId == 337)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
							}
							if (tileId == 338)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol + 1, cursorRow, 421);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 1, 422);
								layers[this.activeLayer].setCell(cursorCol + 1, cursorRow + 1, 423);
							}
							if (tileId == 339)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, 246);
								layers[this.activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
							}
							if (tileId == 340)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, 341);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 1, 420);
							}
							if (tileId == 341)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 2, 247);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 3, tileId + 1);
							}
							if (tileId == 342)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 2, tileId + 1);
							}
							if (tileId == 343)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
							}
							if (tileId == 344)
							{
								layers[this.activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 2, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 3, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 4, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 5, 247);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 6, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 7, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 8, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 9, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 10, tileId + 1);
								layers[this.activeLayer].setCell(cursorCol, cursorRow + 11, tileId + 1);
							}
							this.reorderLayers();
							data[0] = cursorRow + 1;
							data[1] = cursorCol + 1;
						
							// Type codes are not in tile order: tile 333 records 1 and tile 334
							// records 6. loadLevel paints type 1 as 334 and type 6 as 335, each
							// the tile's own id plus one.
							if (tileId == 333)
							{
								data[2] = 1;
							}
							if (tileId == 334)
							{
								data[2] = 6;
							}
							if (tileId == 335)
							{
								data[2] = 2;
							}
							if (tileId == 336)
							{
								data[2] = 3;
							}
							if (tileId == 337)
							{
								data[2] = 4;
							}
							if (tileId == 338)
							{
								data[2] = 5;
							}
							if (tileId == 339)
							{
								data[2] = 7;
							}
							if (tileId == 340)
							{
								data[2] = 8;
							}
							if (tileId == 341)
							{
								data[2] = 9;
							}
							if (tileId == 342)
							{
								data[2] = 10;
							}
							if (tileId == 343)
							{
								data[2] = 11;
							}
							if (tileId == 344)
							{
								data[2] = 12;
							}
						
							layer4Objects.put(cursorRow + " " + cursorCol, data);
							layer4Keys.addElement(new String(cursorRow + " " + cursorCol));
							this.reorderLayers();
						}
					}
				}
				
				if ((activeLayer == 5) && (layer5Objects.size() < 256))
				{
					if (layer5Objects.get((cursorRow) + " " + (cursorCol)) == null)
					{
						// A layer 5 record stores the 1-based cell and, as its third value, the
						// delay typed into inputForm's defaultDelayField.
						int data[] = new int[3];
						if (tileId == 345)
						{
							layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
							this.reorderLayers();
							data[0] = cursorRow + 1;
							data[1] = cursorCol + 1;
							data[2] = Integer.parseInt(inputForm.defaultDelayField.getString());
						}
						
						layer5Objects.put(cursorRow + " " + cursorCol, data);
						layer5Keys.addElement(new String(cursorRow + " " + cursorCol));
					}
				}
			
				// Layer 6 objects take two presses of the same tile. The first press paints one
				// part and fills pendingData[0..4] with the kind, lives, spawn delay and 1-based
				// row and column. The second paints another part, fills pendingData[5..6], and
				// copies the seven values into a record keyed at the first press. Tiles 346 to 349
				// give kinds 3, 1, 2 and 4.
				if ((activeLayer == 6) && (this.layer6Objects.size() < 256))
				{
					if (tileId == 346)
					{
						if (buildStep == 0)
						{
							if (this.layer6Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
									this.reorderLayers();
									pendingData[0] = 3;
									pendingData[1] = Integer.parseInt(inputForm.startLivesField.getString());
									pendingData[2] = Integer.parseInt(inputForm.spawnDelayField.getString());
									pendingData[3] = cursorRow + 1;
									pendingData[4] = cursorCol + 1;
									savedRow = cursorRow;
									savedCol = cursorCol;
									this.advanceBuildStep();
									// Returning here stops the step-1 block below from running on
									// the same press, since advanceBuildStep has just set
									// buildStep to 1.
									return;
								}
							}
						}
						if (buildStep == 1)
						{
							if (this.layer6Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
									pendingData[5] = cursorRow + 1;
									pendingData[6] = cursorCol + 1;
								//Write data
									int data[] = new int[7];
									// The record is a fresh copy, so later writes to pendingData
									// for the next object do not change it.
									for (int i=0; i < 7; i++)
									{
										data[i] = this.pendingData[i];
									}
									layer6Objects.put(savedRow + " " + savedCol, data);
									layer6Keys.addElement(new String(savedRow + " " + savedCol));
									this.reorderLayers();
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
					
					if (tileId == 347)
					{
						if (buildStep == 0)
						{
							if (this.layer6Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 2, tileId + 1);
									this.reorderLayers();
									pendingData[0] = 1;
									pendingData[1] = Integer.parseInt(inputForm.startLivesField.getString());
									pendingData[2] = Integer.parseInt(inputForm.spawnDelayField.getString());
									pendingData[3] = cursorRow + 1;
									pendingData[4] = cursorCol + 1;
									savedRow = cursorRow;
									savedCol = cursorCol;
									this.advanceBuildStep();
									return;
								}
							}
						}
						if (buildStep == 1)
						{
							if (this.layer6Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 2, tileId + 1);
									this.reorderLayers();
									pendingData[5] = cursorRow + 1;
									pendingData[6] = cursorCol + 1;
								//Write data
									int data[] = new int[7];
									for (int i=0; i < 7; i++)
									{
										data[i] = this.pendingData[i];
									}
									layer6Objects.put(savedRow + " " + savedCol, data);
									layer6Keys.addElement(new String(savedRow + " " + savedCol));
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
				
					if (tileId == 348)
					{
						if (buildStep == 0)
						{
							if (this.layer6Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
									this.reorderLayers();
									pendingData[0] = 2;
									pendingData[1] = Integer.parseInt(inputForm.startLivesField.getString());
									pendingData[2] = Integer.parseInt(inputForm.spawnDelayField.getString());
									pendingData[3] = cursorRow + 1;
									pendingData[4] = cursorCol + 1;
									savedRow = cursorRow;
									savedCol = cursorCol;
									this.advanceBuildStep();
									return;
								}
							}
						}
						if (buildStep == 1)
						{
							if (this.layer6Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
									this.reorderLayers();
									pendingData[5] = cursorRow + 1;
									pendingData[6] = cursorCol + 1;
								//Write data
									int data[] = new int[7];
									for (int i=0; i < 7; i++)
									{
										data[i] = this.pendingData[i];
									}
									layer6Objects.put(savedRow + " " + savedCol, data);
									layer6Keys.addElement(new String(savedRow + " " + savedCol));
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
				
					if (tileId == 349)
					{
						if (buildStep == 0)
						{
							if (this.layer6Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									// Kind 4 leaves the pressed cell empty and paints the eight
									// cells to its right, so its footprint is nine columns wide,
									// which canPlaceTile checks as cursorCol + 8.
									layers[activeLayer].setCell(cursorCol, cursorRow, 0);
									layers[activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 3, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 4, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 5, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 6, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 7, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 8, cursorRow, tileId + 1);
									this.reorderLayers();
									pendingData[0] = 4;
									pendingData[1] = Integer.parseInt(inputForm.startLivesField.getString());
									pendingData[2] = Integer.parseInt(inputForm.spawnDelayField.getString());
									pendingData[3] = cursorRow + 1;
									pendingData[4] = cursorCol + 1;
									savedRow = cursorRow;
									savedCol = cursorCol;
									this.advanceBuildStep();
									return;
								}
							}
						}
						if (buildStep == 1)
						{
							if (this.layer6Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, 0);
									layers[activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 3, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 4, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 5, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 6, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 7, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 8, cursorRow, tileId + 1);
									this.reorderLayers();
									pendingData[5] = cursorRow + 1;
									pendingData[6] = cursorCol + 1;
								//Write data
									int data[] = new int[7];
									for (int i=0; i < 7; i++)
									{
										data[i] = this.pendingData[i];
									}
									layer6Objects.put(savedRow + " " + savedCol, data);
									layer6Keys.addElement(new String(savedRow + " " + savedCol));
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
				}
			
				// Layer 7 objects take three presses. The first two place shaped parts as on layer
				// 6, with maxPlayersField as the third value and no saved position.
				// advanceBuildStep then forces tile 354, and a final single cell supplies the key
				// for the nine-value record.
				if ((activeLayer == 7) && (this.layer7Objects.size() < 256))
				{
					if (tileId == 350)
					{
						if (buildStep == 0)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
									this.reorderLayers();
									pendingData[0] = 3;
									pendingData[1] = Integer.parseInt(inputForm.startLivesField.getString());
									pendingData[2] = Integer.parseInt(inputForm.maxPlayersField.getString());
									pendingData[3] = cursorRow + 1;
									pendingData[4] = cursorCol + 1;
									// No position is saved here, because the layer 7 record is
									// filed under the third press's cell.
									this.advanceBuildStep();
									return;
								}
							}
						}
						if (buildStep == 1)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
									this.reorderLayers();
									pendingData[5] = cursorRow + 1;
									pendingData[6] = cursorCol + 1;
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
					
					if (tileId == 351)
					{
						if (buildStep == 0)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 2, tileId + 1);
									this.reorderLayers();
									pendingData[0] = 1;
									pendingData[1] = Integer.parseInt(inputForm.startLivesField.getString());
									pendingData[2] = Integer.parseInt(inputForm.maxPlayersField.getString());
									pendingData[3] = cursorRow + 1;
									pendingData[4] = cursorCol + 1;
									this.advanceBuildStep();
									return;
								}
							}
						}
						if (buildStep == 1)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 1, tileId + 1);
									layers[activeLayer].setCell(cursorCol, cursorRow + 2, tileId + 1);
									this.reorderLayers();
									pendingData[5] = cursorRow + 1;
									pendingData[6] = cursorCol + 1;
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
				
					if (tileId == 352)
					{
						if (buildStep == 0)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
									this.reorderLayers();
									pendingData[0] = 2;
									pendingData[1] = Integer.parseInt(inputForm.startLivesField.getString());
									pendingData[2] = Integer.parseInt(inputForm.maxPlayersField.getString());
									pendingData[3] = cursorRow + 1;
									pendingData[4] = cursorCol + 1;
									this.advanceBuildStep();
									return;
								}
							}
						}
						if (buildStep == 1)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
									this.reorderLayers();
									pendingData[5] = cursorRow + 1;
									pendingData[6] = cursorCol + 1;
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
				
					if (tileId == 353)
					{
						if (buildStep == 0)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
							
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, 0);
									layers[activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 3, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 4, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 5, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 6, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 7, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 8, cursorRow, tileId + 1);
									this.reorderLayers();
									pendingData[0] = 4;
									pendingData[1] = Integer.parseInt(inputForm.startLivesField.getString());
									pendingData[2] = Integer.parseInt(inputForm.maxPlayersField.getString());
									pendingData[3] = cursorRow + 1;
									pendingData[4] = cursorCol + 1;
									this.advanceBuildStep();
									return;
								}
							}
						}
						if (buildStep == 1)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, 0);
									layers[activeLayer].setCell(cursorCol + 1, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 2, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 3, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 4, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 5, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 6, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 7, cursorRow, tileId + 1);
									layers[activeLayer].setCell(cursorCol + 8, cursorRow, tileId + 1);
									this.reorderLayers();
									pendingData[5] = cursorRow + 1;
									pendingData[6] = cursorCol + 1;
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
				
					if (tileId == 354)
					{
						// This runs only after advanceBuildStep has set step 2 and switched tileId
						// to 354. The third cell is painted 355.
						if (buildStep == 2)
						{
							if (this.layer7Objects.get((cursorRow) + " " + (cursorCol)) == null)
							{
								if (this.canPlaceTile())
								{
									layers[activeLayer].setCell(cursorCol, cursorRow, 355);
									this.reorderLayers();
									pendingData[7] = cursorRow + 1;
									// The third column is stored 0-based, unlike the other
									// position fields, and loadLevel reads data[8] without
									// subtracting one, so the two stay in step.
									pendingData[8] = cursorCol;
								//Write data
									int data[] = new int[9];
									for (int i=0; i < 9; i++)
									{
										data[i] = this.pendingData[i];
									}
									layer7Objects.put(cursorRow + " " + cursorCol, data);
									layer7Keys.addElement(new String(cursorRow + " " + cursorCol));
									this.advanceBuildStep();
									return;
								}
							}
						}
					}
				}
			
				if ((activeLayer == 8) && (this.layer8Objects.size() < 256))
				{
					
					// Layer 8 objects take two presses. The first marks one end with cell 356 and
					// the starting gold from inputForm, provided no record sits at the cursor. The
					// second marks the other end with 357, and the finished record is keyed at the
					// first end, where paint starts its connecting line.
					if (buildStep == 0)
					{
						if (this.layer8Objects.get((cursorRow) + " " + (cursorCol)) == null)
						{
							layers[activeLayer].setCell(cursorCol, cursorRow, 356);
							this.reorderLayers();
							pendingData[0] = Integer.parseInt(inputForm.startGoldField.getString());
							pendingData[1] = cursorRow + 1;
							pendingData[2] = cursorCol + 1;
							savedRow = cursorRow;
							savedCol = cursorCol;
							if (tileId == 355)
							{
								pendingData[3] = 1;
							}
							this.advanceBuildStep();
							return;
						}
					}
					if (buildStep == 1)
					{
						// The second end is placed without checking the cell or the record table.
						layers[activeLayer].setCell(cursorCol, cursorRow, 357);
						this.reorderLayers();
						pendingData[4] = cursorRow + 1;
						pendingData[5] = cursorCol + 1;
						if (tileId == 355)
						{
							pendingData[6] = 1;
						}
					//Write data
						int data[] = new int[7];
						for (int i=0; i < 7; i++)
						{
							data[i] = this.pendingData[i];
						}
						// Keyed at the first end, so removeObjectAt must be run from that cell to
						// delete the object.
						layer8Objects.put(savedRow + " " + savedCol, data);
						layer8Keys.addElement(new String(savedRow + " " + savedCol));
						this.advanceBuildStep();
						return;
					}
				}
			}
		
			//Open the input form
			if ((pendingKey == Settings.keyAlt1) || (pendingKey == Settings.keyAlt2))
			{
				// Either alternate key shows inputForm, whose fields supply the lives, delay,
				// player and gold values read above.
				midlet.display.setCurrent(inputForm);
			}
			
			// Clear or 0 erases only when no object is half built. The cell or rectangle is set to
			// 0, and on object layers removeObjectAt then drops any record keyed at the cursor and
			// clears the rest of its footprint.
			if (((pendingKey == Settings.keyClear) || (pendingKey == Settings.key0)) && (buildStep == 0))
			{
				if (this.selectMode == 0)
				{
					layers[activeLayer].setCell(cursorCol, cursorRow, 0);
				}
				else
				{
					if (((dragCols < 0)) && ((dragRows < 0)))
					{
						layers[this.activeLayer].fillCells(this.anchorCol - (-this.dragCols), this.anchorRow - (-this.dragRows), (-this.dragCols + 1), (-this.dragRows + 1), 0);
					}
					if (((dragCols < 0)) && ((dragRows >= 0)))
					{
						layers[this.activeLayer].fillCells(this.anchorCol - (-this.dragCols), this.anchorRow, (-this.dragCols + 1), (this.dragRows + 1), 0);
					}
					if (((dragCols >= 0)) && ((dragRows < 0)))
					{
						layers[this.activeLayer].fillCells(this.anchorCol, this.anchorRow - (-this.dragRows), (this.dragCols + 1), (-this.dragRows + 1), 0);
					}
					if (((dragCols >= 0)) && ((dragRows >= 0)))
					{
						layers[this.activeLayer].fillCells(this.anchorCol, this.anchorRow, (this.dragCols + 1), (this.dragRows + 1), 0);
					}
				}
				this.reorderLayers();
			
				if ((activeLayer == 2) || (activeLayer == 3) || (activeLayer == 4) || (activeLayer == 5) || (activeLayer == 6) || (activeLayer == 7) || (activeLayer == 8))
				{
					removeObjectAt();
				}
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Moves an object to its next press: layers 6 and 8 go 0, 1, 0 and layer 7 goes 0, 1, 2, 0.
	 * Reaching step 2 on layer 7 saves the current tile and forces 354, a tile the layer 7 range
	 * of 350 to 353 never offers; completing the object restores the saved tile.
	 */
	private void advanceBuildStep()
	{
		buildStep++;
				
		if ((activeLayer == 6) && (buildStep > 1))
		{
			buildStep = 0;
		}
	
		if ((activeLayer == 7) && (buildStep > 2))
		{
			buildStep = 0;
			tileId = savedTileId;
		}
		if ((activeLayer == 7) && (buildStep == 2))
		{
			savedTileId = tileId;
			tileId = 354;
		}
		if ((activeLayer == 8) && (buildStep > 1))
		{
			buildStep = 0;
		}
	}
	
	/**
	 * Clearing pendingKey stops the per-paint scrolling of a held number-pad key.
	 */
	public final void keyReleased(int keyCode)
	{
		pendingKey = 0;
	}
	
	/**
	 * Reads the level file's object records and rebuilds both the record tables and the object
	 * cells on layers 2 to 8; the plain tile cells come from MapLoader. Each count and value is
	 * one unsigned byte from read(), so values run 0 to 255, and read() returns -1 at the end of
	 * the stream. Any failure is rethrown as TileException.
	 */
	private void loadLevel(String path)
	{
		FileConnection connection;
		DataInputStream reader;
		
		int [] data;

		try
		{		
			connection = (FileConnection) Connector.open(path);
			reader = connection.openDataInputStream();
			// The header holds rows, columns, one byte that is read and dropped, and then the two
			// counts used by the first two loops.
			int rows = reader.read();
			int columns = reader.read();
			reader.read();
			int switches = reader.read();
			int terminals = reader.read();
			for (int i=0; i < switches; i++)
			{
				data = new int[3];
				data[0] = reader.read();
				data[1] = reader.read();
				data[2] = reader.read();
				// Keys are rebuilt from the stored 1-based row and column minus one, matching the
				// keys keyPressed used when placing.
				String name = new StringBuffer().append(data[0] - 1).append(" ").append(data[1] - 1).toString();
				layer2Objects.put(name, data);
				layer2Keys.addElement(new String(name));
				// Each cell value is tileId + 1 for the tile that keyPressed maps to the type; for
				// example type 1 came from tile 327 and is painted as 328.
				switch (data[2])
				{
					case(1):
						layers[2].setCell(data[1] - 1, data[0] - 1, 328);
						break;
					case(5):
						layers[2].setCell(data[1] - 1, data[0] - 1, 329);
						break;
					default:
						break;
				}
			}
			for (int i=0; i < terminals; i++)
			{
				data = new int[3];
				data[0] = reader.read();
				data[1] = reader.read();
				data[2] = reader.read();
				// Type 7 stores its row one lower than its top, so the key and the block start at
				// data[0] - 2; for example a stored 6 gives top row 4.
				if (data[2] == 7)
				{
					String name = new StringBuffer().append(data[0] - 2).append(" ").append(data[1] - 1).toString();
					layer3Objects.put(name, data);
					layer3Keys.addElement(new String(name));
				}
				else
				{
					String name = new StringBuffer().append(data[0] - 1).append(" ").append(data[1] - 1).toString();
					layer3Objects.put(name, data);
					layer3Keys.addElement(new String(name));
				}
				switch (data[2])
				{
					case(2):
					
						layers[3].setCell(data[1] - 1, data[0] - 1, 330);
						break;
					case(3):
						layers[3].setCell(data[1] - 1, data[0] - 1, 331);
						layers[3].setCell((data[1] - 1) + 1, data[0] - 1, 407);
						break;
					case(4):
						layers[3].setCell(data[1] - 1, data[0] - 1, 332);
						break;
					case(6):
						layers[3].setCell(data[1] - 1, data[0] - 1, 333);
						layers[3].setCell((data[1] - 1) + 1, data[0] - 1, 417);
						layers[3].setCell(data[1] - 1, (data[0] - 1) + 1, 418);
						layers[3].setCell((data[1] - 1) + 1, (data[0] - 1) + 1, 419);
						break;
					case(7):
						layers[3].setCell(data[1] - 1, data[0] - 2, 408);
						layers[3].setCell((data[1] - 1) + 1, data[0] - 2, 409);
						layers[3].setCell((data[1] - 1) + 2, data[0] - 2, 410);
						layers[3].setCell(data[1] - 1, (data[0] - 2) + 1, 411);
						layers[3].setCell((data[1] - 1) + 1, (data[0] - 2) + 1, 412);
						layers[3].setCell((data[1] - 1) + 2, (data[0] - 2) + 1, 413);
						layers[3].setCell(data[1] - 1, (data[0] - 2) + 2, 414);
						layers[3].setCell((data[1] - 1) + 1, (data[0] - 2) + 2, 415);
						layers[3].setCell((data[1] - 1) + 2, (data[0] - 2) + 2, 416);
						break;
					default:
						break;
				}
			}
			// A further count follows the two earlier record runs, and its records fill layer 4.
			int crawlers = reader.read();
			for (int i=0; i < crawlers; i++)
			{
				data = new int[3];
				data[0] = reader.read();
				data[1] = reader.read();
				data[2] = reader.read();
				String name = new StringBuffer().append(data[0] - 1).append(" ").append(data[1] - 1).toString();
				layer4Objects.put(name, data);
				layer4Keys.addElement(new String(name));
				// Shapes and cell values repeat the layer 4 placement in keyPressed; for example
				// type 4 came from tile 337 and paints 338 three times across.
				switch (data[2])
				{
					case(1):
						layers[4].setCell(data[1] - 1, data[0] - 1, 334);
						break;
					case(2):
						
						layers[4].setCell(data[1] - 1, data[0] - 1, 336);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 1, 336);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 2, 336);
						break;
					case(3):
						layers[4].setCell(data[1] - 1, data[0] - 1, 337);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 1, 247);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 2, 337);
						break;
					case(4):
						layers[4].setCell(data[1] - 1, data[0] - 1, 338);
						layers[4].setCell((data[1] - 1) + 1, data[0] - 1, 338);
						layers[4].setCell((data[1] - 1) + 2, data[0] - 1, 338);
						break;
					case(5):
						layers[4].setCell(data[1] - 1, data[0] - 1, 339);
						layers[4].setCell((data[1] - 1) + 1, data[0] - 1, 421);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 1, 422);
						layers[4].setCell((data[1] - 1) + 1, (data[0] - 1) + 1, 423);
						break;
					case(6):
						layers[4].setCell(data[1] - 1, data[0] - 1, 335);
						break;
					case(7):
						layers[4].setCell(data[1] - 1, data[0] - 1, 246);
						layers[4].setCell((data[1] - 1) + 1, data[0] - 1, 340);
						layers[4].setCell((data[1] - 1) + 2, data[0] - 1, 340);
						break;
					case(8):
						layers[4].setCell(data[1] - 1, data[0] - 1, 341);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 1, 420);
						break;
					case(9):
						layers[4].setCell(data[1] - 1, data[0] - 1, 342);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 1, 342);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 2, 247);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 3, 342);
						break;
					case(10):
						layers[4].setCell(data[1] - 1, data[0] - 1, 343);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 1, 343);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 2, 343);
						break;
					case(11):
						layers[4].setCell(data[1] - 1, data[0] - 1, 344);
						layers[4].setCell((data[1] - 1) + 1, data[0] - 1, 344);
						layers[4].setCell((data[1] - 1) + 1, data[0] - 1, 344);
						break;
					case(12):
						layers[4].setCell(data[1] - 1, data[0] - 1, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 1, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 2, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 3, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 4, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 5, 247);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 6, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 7, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 8, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 9, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 10, 345);
						layers[4].setCell(data[1] - 1, (data[0] - 1) + 11, 345);
						break;
					default:
						break;
				}
			}
			//Layer 7 records first, then the rest of the total as layer 6 records
			int layer7Count = reader.read();
			int totalCount = reader.read();
			// layer6Count is the rest of the second count after the layer 7 records. For example
			// counts 2 and 5 give two layer 7 records followed by three layer 6 records.
			int layer6Count = totalCount - layer7Count;
			
			for (int i=0; i < layer7Count; i++)
			{
				data = new int[9];
				for (int j=0; j < 9; j++)
				{
					data[j] = reader.read();
				}
				// Layer 7 records are keyed by their third cell: data[7] is 1-based but data[8] is
				// already 0-based, so only the row has one subtracted.
				String name = new StringBuffer().append(data[7] - 1).append(" ").append(data[8]).toString();
				layer7Objects.put(name, data);
				layer7Keys.addElement(new String(name));
						
				// Each kind repaints both parts from data[3] to data[6], and then the third cell
				// with 355.
				switch (data[0])
				{
				case(1):
					layers[7].setCell(data[4] - 1, data[3] - 1, 352);
					layers[7].setCell(data[4] - 1, (data[3] - 1) + 1, 352);
					layers[7].setCell(data[4] - 1, (data[3] - 1) + 2, 352);
					layers[7].setCell(data[6] - 1, data[5] - 1, 352);
					layers[7].setCell(data[6] - 1, (data[5] - 1) + 1, 352);
					layers[7].setCell(data[6] - 1, (data[5] - 1) + 2, 352);
					layers[7].setCell(data[8], data[7] - 1, 355);
					break;
				case(2):
					layers[7].setCell(data[4] - 1, data[3] - 1, 353);
					layers[7].setCell((data[4] - 1) + 1, data[3] - 1, 353);
					layers[7].setCell((data[4] - 1) + 2, data[3] - 1, 353);
					layers[7].setCell(data[6] - 1, data[5] - 1, 353);
					layers[7].setCell((data[6] - 1) + 1, data[5] - 1, 353);
					layers[7].setCell((data[6] - 1) + 2, data[5] - 1, 353);
					layers[7].setCell(data[8], data[7] - 1, 355);
					break;
				case(3):
					layers[7].setCell(data[4] - 1, data[3] - 1, 351);
					layers[7].setCell(data[4] - 1, (data[3] - 1) + 1, 351);
					layers[7].setCell(data[6] - 1, data[5] - 1, 351);
					layers[7].setCell(data[6] - 1, (data[5] - 1) + 1, 351);
					layers[7].setCell(data[8], data[7] - 1, 355);
					break;
				// Kind 4 empties each part's first cell and paints the eight cells after it, the
				// same nine-column shape that placement draws for tile 353.
				case(4):
					layers[7].setCell(data[4] - 1, data[3] - 1, 0);
					layers[7].setCell((data[4] - 1) + 1, data[3] - 1, 354);
					layers[7].setCell((data[4] - 1) + 2, data[3] - 1, 354);
					layers[7].setCell((data[4] - 1) + 3, data[3] - 1, 354);
					layers[7].setCell((data[4] - 1) + 4, data[3] - 1, 354);
					layers[7].setCell((data[4] - 1) + 5, data[3] - 1, 354);
					layers[7].setCell((data[4] - 1) + 6, data[3] - 1, 354);
					layers[7].setCell((data[4] - 1) + 7, data[3] - 1, 354);
					layers[7].setCell((data[4] - 1) + 8, data[3] - 1, 354);
					layers[7].setCell(data[6] - 1, data[5] - 1, 0);
					layers[7].setCell((data[6] - 1) + 1, data[5] - 1, 354);
					layers[7].setCell((data[6] - 1) + 2, data[5] - 1, 354);
					layers[7].setCell((data[6] - 1) + 3, data[5] - 1, 354);
					layers[7].setCell((data[6] - 1) + 4, data[5] - 1, 354);
					layers[7].setCell((data[6] - 1) + 5, data[5] - 1, 354);
					layers[7].setCell((data[6] - 1) + 6, data[5] - 1, 354);
					layers[7].setCell((data[6] - 1) + 7, data[5] - 1, 354);
					layers[7].setCell((data[6] - 1) + 8, data[5] - 1, 354);
					layers[7].setCell(data[8], data[7] - 1, 355);
					break;
				default:
					break;
				}
			}
			for (int i=0; i < layer6Count; i++)
			{
				data = new int[7];
				for (int j=0; j < 7; j++)
				{
					data[j] = reader.read();
				}
				// Layer 6 records are keyed at their first part, data[3] and data[4].
				String name = new StringBuffer().append(data[3] - 1).append(" ").append(data[4] - 1).toString();
				layer6Objects.put(name, data);
				layer6Keys.addElement(new String(name));
				switch (data[0])
				{
				case(1):
					layers[6].setCell(data[4] - 1, data[3] - 1, 348);
					layers[6].setCell(data[4] - 1, (data[3] - 1) + 1, 348);
					layers[6].setCell(data[4] - 1, (data[3] - 1) + 2, 348);
					layers[6].setCell(data[6] - 1, data[5] - 1, 348);
					layers[6].setCell(data[6] - 1, (data[5] - 1) + 1, 348);
					layers[6].setCell(data[6] - 1, (data[5] - 1) + 2, 348);
					break;
				case(2):
					layers[6].setCell(data[4] - 1, data[3] - 1, 349);
					layers[6].setCell((data[4] - 1) + 1, data[3] - 1, 349);
					layers[6].setCell((data[4] - 1) + 2, data[3] - 1, 349);
					layers[6].setCell(data[6] - 1, data[5] - 1, 349);
					layers[6].setCell((data[6] - 1) + 1, data[5] - 1, 349);
					layers[6].setCell((data[6] - 1) + 2, data[5] - 1, 349);
					break;
				case(3):
					layers[6].setCell(data[4] - 1, data[3] - 1, 347);
					layers[6].setCell(data[4] - 1, (data[3] - 1) + 1, 347);
					layers[6].setCell(data[6] - 1, data[5] - 1, 347);
					layers[6].setCell(data[6] - 1, (data[5] - 1) + 1, 347);
					break;
				case(4):
					layers[6].setCell(data[4] - 1, data[3] - 1, 0);
					layers[6].setCell((data[4] - 1) + 1, data[3] - 1, 350);
					layers[6].setCell((data[4] - 1) + 2, data[3] - 1, 350);
					layers[6].setCell((data[4] - 1) + 3, data[3] - 1, 350);
					layers[6].setCell((data[4] - 1) + 4, data[3] - 1, 350);
					layers[6].setCell((data[4] - 1) + 5, data[3] - 1, 350);
					layers[6].setCell((data[4] - 1) + 6, data[3] - 1, 350);
					layers[6].setCell((data[4] - 1) + 7, data[3] - 1, 350);
					layers[6].setCell((data[4] - 1) + 8, data[3] - 1, 350);
					layers[6].setCell(data[6] - 1, data[5] - 1, 0);
					layers[6].setCell((data[6] - 1) + 1, data[5] - 1, 350);
					layers[6].setCell((data[6] - 1) + 2, data[5] - 1, 350);
					layers[6].setCell((data[6] - 1) + 3, data[5] - 1, 350);
					layers[6].setCell((data[6] - 1) + 4, data[5] - 1, 350);
					layers[6].setCell((data[6] - 1) + 5, data[5] - 1, 350);
					layers[6].setCell((data[6] - 1) + 6, data[5] - 1, 350);
					layers[6].setCell((data[6] - 1) + 7, data[5] - 1, 350);
					layers[6].setCell((data[6] - 1) + 8, data[5] - 1, 350);
					break;
				default:
					break;
				}
			}
			//Layer 8 records
			int liftConnectors = reader.read();
			for (int i=0; i < liftConnectors; i++)
			{
				data = new int[7];
				for (int j=0; j < 7; j++)
				{
					data[j] = reader.read();
				}
				// Both flag fields are forced to 1 whatever the file holds, so paint offsets both
				// line ends of every loaded layer 8 object by 15.
				data[3] = 1;
				data[6] = 1;
				String name = new StringBuffer().append(data[1] - 1).append(" ").append(data[2] - 1).toString();
				layer8Objects.put(name, data);
				layer8Keys.addElement(new String(name));
				layers[8].setCell(data[2] - 1, data[1] - 1, 356);
				layers[8].setCell(data[5] - 1, data[4] - 1, 357);
			}
			
			//Skip the tile data
			for (int i=0; i < (rows * columns * 3); i++)
			{
				// Reads and drops three bytes per map cell, which reaches the trailing count; for
				// example a 20 x 30 map skips 1800 bytes.
				reader.read();
			}
			
			// The layer 5 records follow the skipped cell data, three bytes each.
			int cages = reader.read();
			for (int i=0; i < cages; i++)
			{
			       
				data = new int[3];
				for (int j=0; j < 3; j++)
				{
					data[j] = reader.read();
				}
				String name = new StringBuffer().append( data[0] - 1).append(" ").append(data[1] - 1).toString();
				layer5Objects.put(name, data);
				layer5Keys.addElement(new String(name));
				// Layer 5 cells are painted 346, which is tileId + 1 for the single layer 5 tile,
				// 345.
				layers[5].setCell(data[1] - 1, data[0] - 1, 346);
			}
			reader.close();
			connection.close();
		}
		catch (Exception e) { throw new TileException(e.toString()); }
	}
	
	/**
	 * Tells whether the active tile fits at the cursor: every cell of its footprint must be empty
	 * on the active layer, and multi-cell footprints must also end inside the map. The bound test
	 * comes first in each condition, so && stops before getCell is called past the edge, where it
	 * would throw. For example tile 344 needs cursorRow + 11 < mapRows, so on a 20-row map rows 0
	 * to 8 pass and row 9 fails.
	 */
	private boolean canPlaceTile()
	{
		int tile = this.tileId;
		int layer = this.activeLayer;
		if (layer == 3)
		{
			// Tiles 329 and 331 need only the cursor cell; 330 needs two cells across, 332 a 2 x 2
			// block and 407 a 3 x 3 block.
			if ((tile == 329) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0)
			{
				return true;
			}
			
			if ((tile == 330) && ((this.cursorCol + 1) < this.mapColumns) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow) == 0) && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow) == 0))
			{
				return true;
			}
			
			if ((tile == 331) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0)
			{
				return true;
			}
			
			if ((tile == 332) && ((this.cursorCol + 1) < this.mapColumns) && ((this.cursorRow + 1) < mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow) == 0) && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow) == 0)  && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1) == 0) && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow + 1) == 0))
			{
				return true;
			}
			
			if ((tile == 407) && ((this.cursorCol + 2) < this.mapColumns) && ((this.cursorRow + 2) < mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow) == 0) && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow) == 0) && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow) == 0)&& (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1) == 0) && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow + 1) == 0) && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow + 1) == 0) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 2) == 0) && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow + 2) == 0) && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow + 2) == 0))
			{
				return true;
			}
		}
		
		if (layer == 4)
		{
			// Each layer 4 test covers exactly the cells keyPressed paints for that tile; for
			// example 338 needs a free 2 x 2 block and 341 four cells down.
			if ((tile == 333) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0)
			{
				return true;
			}
			
			if ((tile == 334) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow) == 0))
			{
				return true;
			}
			
			if ((tile == 335) && ((this.cursorRow + 2) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 2)) == 0)
			{
				return true;
			}
			
			if ((tile == 336) && ((this.cursorRow + 2) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 2)) == 0)
			{
				return true;
			}
			
			if ((tile == 337) && ((this.cursorCol + 2) < this.mapColumns) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow)) == 0)
			{
				return true;
			}
			
			if ((tile == 338) && ((this.cursorCol + 1) < this.mapColumns) && ((this.cursorRow + 1) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow)) == 0)
			{
				return true;
			}
			
			if ((tile == 339) && ((this.cursorCol + 2) < this.mapColumns) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow)) == 0)
			{
				return true;
			}
			
			if ((tile == 340) && ((this.cursorRow + 1) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0)
			{
				return true;
			}
			
			if ((tile == 341) && ((this.cursorRow + 3) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 3)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 2)) == 0)
			{
				return true;
			}
			
			if ((tile == 342) && ((this.cursorRow + 2) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 2)) == 0)
			{
				return true;
			}
			
			if ((tile == 343) && ((this.cursorCol + 1) < this.mapColumns) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow)) == 0)
			{
				return true;
			}
			
			if ((tile == 344) && ((this.cursorRow + 11) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 2)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 3)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 4)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 5)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 6)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 7)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 8)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 9)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 10)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 11)) == 0)
			{
				return true;
			}
		}
		
		if (layer == 6)
		{
			// Layers 6 and 7 test the footprint of the part placed at the current press.
			if ((tile == 346) && ((this.cursorRow + 1) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0)
			{
				return true;
			}
				
			if ((tile == 347) && ((this.cursorRow + 2) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 2)) == 0)
			{
				return true;
			}
				
			if ((tile == 348) && ((this.cursorCol + 2) < this.mapColumns) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow)) == 0)
			{
				return true;
			}
				
			if ((tile == 349) && ((this.cursorCol + 8) < this.mapColumns) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 3, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 4, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 5, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 6, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 7, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 8, this.cursorRow)) == 0)  
			{
				return true;
			}
		}
		
		if (layer == 7)
		{
			// On layer 7, tile 354, the third press, needs only the cursor cell. A tile that none
			// of these tests lists falls through to false.
			if ((tile == 350) && ((this.cursorRow + 1) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0)
			{
				return true;
			}
				
			if ((tile == 351) && ((this.cursorRow + 2) < this.mapRows) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 1)) == 0 && (this.layers[layer].getCell(this.cursorCol, this.cursorRow + 2)) == 0)
			{
				return true;
			}
				
			if ((tile == 352) && ((this.cursorCol + 2) < this.mapColumns) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow)) == 0)
			{
				return true;
			}
				
			if ((tile == 353) && ((this.cursorCol + 8) < this.mapColumns) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 1, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 2, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 3, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 4, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 5, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 6, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 7, this.cursorRow)) == 0 && (this.layers[layer].getCell(this.cursorCol + 8, this.cursorRow)) == 0)
			{
				return true;
			}
			
			if ((tile == 354) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow) == 0))
			{
				return true;
			}
			
			}
		
	//layer 0, 1 and 9 always placeable
		if ((layer == 0) || (layer == 1) || (layer == 9))
		{
			return true;
		}
		
		if ((layer == 2) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow) == 0))
		{
			return true;
		}
		
		if ((layer == 5) && (this.layers[layer].getCell(this.cursorCol, this.cursorRow) == 0))
		{
			return true;
		}
		
		// Layer 8 tests the record table rather than the cell, so a cell that holds only a second
		// end counts as free.
		if ((layer == 8) && (this.layer8Objects.get((this.cursorRow + " " + this.cursorCol)) == null))
		{
			return true;
		}
	
		return false;
	}
	
	//Pointer pressed method - use to implement touch screen functions
	
	public final void pointerPressed(int x, int y)
	{
		//Put a tile on tap at the cursor
		if ((y > (height/2-(this.tileWidth/2))) && (x > (width/2-(tileHeight/2)))
		&& (y < (height/2+(this.tileWidth/2))) && (x < (width/2+(tileHeight/2))))
		{
			// Taps arrive in screen coordinates, with the cursor cell at the screen centre, and
			// each region below is turned into the key code that keyPressed expects. A tap on the
			// cursor cell places the tile.
			this.keyPressed(Settings.keyFire);
		}
		
		//Selection (f)
		if ((x > (width - 5 - 10)) && (y < (Settings.tileSize + 15)))
		{
			// The top-right corner, where paint writes P or F, toggles rectangle mode through
			// key9.
			this.keyPressed(Settings.key9);
		}
		
		//Bottom left shortcut
		if ((x > 5) && (x < 5 + Main.loadImage.getWidth()) && (y > height - 5 - Main.loadImage.getHeight())
		&& (y < height - 5))
		{
			// The icons in the bottom corners act as the two soft keys.
			this.keyPressed(Settings.keySoftLeft);
		}
		
		//Bottom right shortcut
		if ((x > this.width - 5 - Main.saveImage.getWidth()) && (x < this.width - 5)
		&& (y > height - 5 - Main.menuImage.getHeight()) && (y < height - 5))
		{
			this.keyPressed(Settings.keySoftRight);
		}

		
		//Add button
		if ((x > 2) && (y > (Settings.tileSize + 1)) && (x < 2 + this.addOffImage.getWidth()) && (y < Settings.tileSize + this.addOffImage.getHeight() + 1))
		{
			// The add button places the tile, the same as the fire key.
			this.keyPressed(Settings.keyFire);
		}
		
		//Change active layer
		if ((x > 2 + this.addOnImage.getWidth() + 2) && (y > (Settings.tileSize + 1)) && (x < 2 + this.addOffImage.getWidth() + 80) && (y < Settings.tileSize + this.addOffImage.getHeight() + 1))
		{
			// The strip right of the add button, where the layer name is drawn, moves to the next
			// layer.
			this.keyPressed(Settings.keyHash);
		}
		
		//Tap right of the tile id to increment it
		if (x > this.labelFont.stringWidth("x:" + this.cursorRow + "y: " + this.cursorCol) + 2
		&& x < this.labelFont.stringWidth("x:" + this.cursorRow + " y:" + this.cursorCol + " tile:" + this.tileId + 1) + 40
		&& x > this.labelFont.stringWidth("x:" + this.cursorRow + " y:" + this.cursorCol + " tile:" + this.tileId + 1) + 20
		&& (y < (Settings.tileSize + 1)))
		{
			// The tile arrows are hit-tested in two bands measured from the label width: 20 to 40
			// pixels to the right increments the tile, and 0 to 20 pixels decrements it. Both
			// bands need the tap to lie above the toolbar's second row.
			this.keyPressed(Settings.key3);
		}
		
		//Tap just right of the tile id to decrement it
		
		if (x > this.labelFont.stringWidth("x:" + this.cursorRow + "y: " + this.cursorCol) + 2
		&& x < this.labelFont.stringWidth("x:" + this.cursorRow + " y:" + this.cursorCol + " tile:" + this.tileId + 1) + 20
		&& x > this.labelFont.stringWidth("x:" + this.cursorRow + " y:" + this.cursorCol + " tile:" + this.tileId + 1)
		&& (y < (Settings.tileSize + 1)))
		{
			this.keyPressed(Settings.key1);
		}
		
		//Bottom centre opens the input form
		if (x > ((width/2) - 40) && (y > (height - 30)) && x < ((width/2) + 40))
		{
			// A band 80 pixels wide in the bottom 30 pixels of the screen opens inputForm.
			this.keyPressed(Settings.keyAlt2);
		}
		//Arrows around the cursor
		if ((y > (height/2-(this.tileWidth/2))) && (x > (width/2+(tileHeight/2)))
		&& (y < (height/2+(this.tileWidth/2))) && (x < (width/2+(tileHeight/2) + 40)))
		{
			// Bands 40 pixels deep beside the cursor send keyRight, keyLeft, keyDown and keyUp,
			// each for a one-cell move.
			this.keyPressed(Settings.keyRight);
		}
		
		if ((y > (height/2-(this.tileWidth/2))) && (x > (width/2-(tileHeight/2) - 40))
		&& (y < (height/2+(this.tileWidth/2))) && (x < (width/2-(tileHeight/2))))
		{
			this.keyPressed(Settings.keyLeft);
		}
		
		if ((y > (height/2+(this.tileWidth/2))) && (x > (width/2-(tileHeight/2)))
		&& (y < (height/2+(this.tileWidth/2) + 40)) && (x < (width/2+(tileHeight/2))))
		{
			this.keyPressed(Settings.keyDown);
		}
		
		if ((y > (height/2-(this.tileWidth/2) - 40)) && (x > (width/2-(tileHeight/2)))
		&& (y < (height/2-(this.tileWidth/2))) && (x < (width/2+(tileHeight/2))))
		{
			this.keyPressed(Settings.keyUp);
		}
		if ((y > (height/2-(this.tileWidth/2))) && (x > (width/2+(tileHeight/2) + 40))
		&& (y < (height/2+(this.tileWidth/2))) && (x < (width/2+(tileHeight/2) + 40 + 40)))
		{
			// The next 40 pixels out send key6, key4, key8 and key2. paint keeps acting on these
			// once per frame until pointerReleased clears pendingKey, so holding a tap there
			// scrolls continuously.
			this.keyPressed(Settings.key6);
		}
		
		if ((y > (height/2-(this.tileWidth/2))) && (x > (width/2-(tileHeight/2) - 40 - 40))
		&& (y < (height/2+(this.tileWidth/2))) && (x < (width/2-(tileHeight/2) - 40)))
		{
			this.keyPressed(Settings.key4);
		}
		
		if ((y > (height/2+(this.tileWidth/2) +40)) && (x > (width/2-(tileHeight/2)))
		&& (y < (height/2+(this.tileWidth/2) +40 + 40)) && (x < (width/2+(tileHeight/2))))
		{
			this.keyPressed(Settings.key8);
		}
		
		if ((y > (height/2-(this.tileWidth/2) - 40 - 40)) && (x > (width/2-(tileHeight/2)))
		&& (y < (height/2-(this.tileWidth/2) - 40)) && (x < (width/2+(tileHeight/2))))
		{
			this.keyPressed(Settings.key2);
		}
	}
	
	/**
	 * Ends any repeat started by a touch on the outer direction bands.
	 */
	public final void pointerReleased(int x, int y)
	{
		pendingKey = 0;
	}
}
