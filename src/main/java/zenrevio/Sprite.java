package zenrevio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Positions are world coordinates; draw converts them with toScreenX and toScreenY, and drawEffect
 * subtracts the camera.
 */
public class Sprite {
	// sprite mode
	public static final int MODE_SPRITE = 0;
	
	public static final int MODE_EFFECT = 1;

	
	private boolean active;
	// sprite data
	private byte [] spriteData;
	// part table
	private byte [][] partTable;
	// frame sequence
	private byte [] frameSeq;
	// current frame
	private int frameIndex;
	// loop mode
	private int loopMode;
	// position
	private int posX;
	private int posY;

	public int spriteWidth;
	public int spriteHeight;
	// image
	private Image image;

	public int worldX;
	public int worldY;
	public int hpChange;
	int effectTimer;
	public boolean reserved;
	public int effectType;
	
	static GameCanvas game;




	/**
	 * @param spriteData The sprite data
	 * @param partTable The part table
	 * @param frameSeq The frame sequence
	 */
	public void initSprite(int x , int y, int spriteWidth,int spriteHeight,byte []spriteData, byte [][]partTable, byte []frameSeq,Image image, int loopMode) { 
		// init data
		posX=x;
		posY=y;
		this.spriteWidth=spriteWidth;
		this.spriteHeight = spriteHeight;
		this.spriteData = spriteData;
		this.partTable = partTable;
		this.frameSeq = frameSeq;
		this.image=image;
		this.loopMode = loopMode;
		// Starts at -1 so the first draw advances to frame 0.
		frameIndex = -1;
		active = true;

		effectType = 0;


	}
	/**
	 * Leaves the frame data untouched; restore becomes the active flag, and effectType 1 to 4
	 * routes draw to drawEffect.
	 */
	public void initEffect(int moneyGain, int expOrItem, int blood, int x, int y, int timer, boolean restore, int effectType) {
		this.spriteWidth= moneyGain;
		this.spriteHeight = expOrItem;
		posX= x;
		posY = y;
		effectTimer = timer;
		active = restore;
		hpChange= blood;
		this.effectType = effectType;

	}
	
	/**
	 * Changes the frame sequence and mode
	 * @param aFrameSeq The new frame sequence
	 * @param aMode The new mode
	 */
	public void setFrames(byte[] aFrameSeq, int aMode) {
		frameSeq = aFrameSeq;
		loopMode = aMode;
	}
	
	/**
	 * Sets the active state of the sprite
	 * @param aActive The new active state
	 */
	public void setActive(boolean aActive) {
		active = aActive;
	}
	
	/**
	 * Gets the sprites active state
	 * @return The sprites active state
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Moves the sprite
	 * @param x The x value to move in
	 * @param y The y value to move in
	 */
	public void move(int x, int y)
	{
		posX += x;
		posY += y;
	}
	public int getSpriteWidth() 
	{
		return spriteWidth;
		
	}
	public int getSpriteHeight() 
	{
		return spriteHeight;
		
	}
	public int getX() 
	{
		return posX;
	}
	public int getY() 
	{
		return posY;
	}
	public int getFrameIndex() {
		return frameIndex;
	}
	
	/**
	 * Draws the sprite, or its text effect when effectType is 1 to 4.
	 */
	public void draw(Graphics g) {
		// Text effects skip the active check here because drawEffect makes its own.
		switch(effectType)
		{
		case 1:
			case 2:
				case 3:
					case 4:
						drawEffect(g);
						return;
		}
		int addr;
		int tx, ty, clipIndex;
		if (!active)
			return;
		
		// The frame advances once per draw call, so repeated entries in a sequence hold a frame
		// for several draws.
		if (frameIndex < frameSeq.length - 1) {
			frameIndex++;
		} else {
			// at end of sequence
			
			if (loopMode == MODE_SPRITE) {
				// set frame index back to 0
				frameIndex = 0;				
			} else if (loopMode == MODE_EFFECT) {
				
				// The last frame is still drawn on this call, and frameIndex stays at the end.
				active = false;
			}
		}
		
		// current animation part
		int id;
		// Sequence entries are 1-based; a 0 entry draws nothing for that frame.
		id = frameSeq[frameIndex] - 1;

		
		try{
			if (id >= 0) {
				// loop through parts
				
				for (int j = 0; j < partTable[id].length / 3; j++) {
					int partBase = j *3;
					// tile number
					clipIndex = Math.abs(partTable[id][partBase]) - 1;
					addr = clipIndex << 2;
					// Negative bytes reach source coordinates above 127: -56 becomes 199. Width
					// and height get no such adjustment, so they must stay within 0 to 127.
					if (spriteData[addr] < 0) {
						tx = spriteData[addr] + 255;						
					} else {
						tx = spriteData[addr] ;
					}
	
					if (spriteData[addr + 1] < 0)
						ty = spriteData[addr + 1] + 255;
					else
						ty = spriteData[addr + 1];
					
	
					GameScreen.drawClippedImage(g, tx, ty, spriteData[addr + 2], spriteData[addr + 3], GameScreen.toScreenX(posX+partTable[id][partBase + 1]), GameScreen.toScreenY(posY+partTable[id][partBase + 2]), partTable[id][partBase],
							image);
	
				}
			}
			// Only reached when every part drew without an exception.
			reserved =false;	
		}catch(Exception e)
		{
			System.out.println("draw sprite :"+e+""+id);
		}
	}

	
	/**
	 * Special effect rendering function.
	 * Used when effectType is 1 to 4.
	 * 
	 */
	public void drawEffect(Graphics g) {
		if (active == false)
			return;

		switch(effectType)
		{
		case 1:
			// Resets the clip to the full screen so the text is not limited by any clip left from
			// earlier drawing.
			g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
			// effectTimer counts draws: types 1 and 3 end after 20, types 2 and 4 after 4, and the
			// draw crossing the limit still shows. Text drifts up-left one pixel per draw, colour
			// alternates each draw, and anchor 20 is TOP|LEFT.
			effectTimer ++;
			if(effectTimer>20)
			{
				active = false;
				reserved = false;
			}

			if ((effectTimer&1) == 0)
				g.setColor(0xff0000);
			else
				g.setColor(0xf0f000);
			// A spriteHeight of -1 hides the experience line.
			if(spriteHeight!=-1){

				g.drawString(("经验+"+spriteHeight),  posX-GameScreen.cameraX-effectTimer,  posY-GameScreen.cameraY-effectTimer-10,20);
			}
			if(spriteWidth!=0){

				g.drawString(("金币+"+spriteWidth),  posX-GameScreen.cameraX-effectTimer,  posY-GameScreen.cameraY-effectTimer-25,20);
			}
			if(hpChange!=0){

				g.drawString(("血+"+hpChange),  posX-GameScreen.cameraX-effectTimer,  posY-GameScreen.cameraY-effectTimer-40,20);
			}





			break;

		case 2:
			g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
			effectTimer ++;
			if(effectTimer>4)
			{
				active = false;
				reserved = false;
			}


			if ((effectTimer&1) == 0)
				g.setColor(0xff0000);
			else
				g.setColor(0xf0f000);

			g.drawString("-"+(hpChange),  posX-GameScreen.cameraX, posY-GameScreen.cameraY-29, 20 );
			break;
		case 3:
			g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
			effectTimer ++;
			if(effectTimer>20)
			{
				active = false;
				reserved = false;
			}
			if ((effectTimer&1) == 0)
				g.setColor(0xff0000);
			else
				g.setColor(0xf0f000);
			if(spriteHeight!=-1){

				int item = -1;
				// Maps an item code held in spriteHeight to an itemNames index; unmapped codes show
				// no name.
				switch(spriteHeight)
				{
				case 0:
					item = 2;
					break;
				case 1:
					item = 3;
					break;
				case 13:
					item = 4;
					break;
				case 14:
					item = 5;
					break;
				case 7:
					item = 6;
					break;
				case 26:
					item = 7;
					break;
				case 8:
					item = 8;
					break;
				}
				if(item>0)
					g.drawString((Creature.itemNames[(item)]),  posX-GameScreen.cameraX-effectTimer,  posY-GameScreen.cameraY-effectTimer-10,20);
			}
			if(spriteWidth!=0){

				g.drawString(("金钱+"+spriteWidth),  posX-GameScreen.cameraX-effectTimer,  posY-GameScreen.cameraY-effectTimer-25,20);
			}
			if(hpChange!=0){

				g.drawString(("血+"+hpChange),  posX-GameScreen.cameraX-effectTimer,  posY-GameScreen.cameraY-effectTimer-40,20);
			}





			break;
		case 4:
			g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
			effectTimer ++;
			if(effectTimer>4)
			{
				active = false;
				reserved = false;
			}

			g.setColor(Math.abs(GameCanvas.random.nextInt())%255,Math.abs(GameCanvas.random.nextInt())%255,Math.abs(GameCanvas.random.nextInt())%255);

			// actionState 12 names item comboStep+2; 13 and 14 name entries 0 and 1; other types
			// draw nothing.
			switch(game.gameState.actionState)
			{
			case 12:
			{
				g.drawString((Creature.itemNames[(game.gameState.comboStep+2)]),  posX-GameScreen.cameraX-effectTimer-8,  posY-GameScreen.cameraY-effectTimer-50,20);
				break;
			}
			case 13:
			case 14:
			{
				g.drawString((Creature.itemNames[(game.gameState.actionState-13)]),  posX-GameScreen.cameraX-effectTimer-8,  posY-GameScreen.cameraY-effectTimer-50,20);
				break;
			}

			}


			break;
		default:
			break;
		}


	}

	/**
	 * spriteWidth and spriteHeight are the width and height here; touching edges count as a hit, so a
	 * box at x 10 with width 14 meets a rect starting at x 24.
	 */
	final boolean hitTest(int x, int y, int w, int h) {
		if (worldY + spriteHeight < y || worldY > y + h ||
				worldX + spriteWidth < x || worldX > x + w) {
			return false;
		}

		return true;
	}
}
