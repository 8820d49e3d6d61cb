package zenrevio;

public class Bullet extends Sprite{
	public int offsetX;
	public int offsetY;
	boolean expired;
	int damage;
	int kind;
	int owner;
	int shotDir;
	static final byte frameTable[] = {
			0,0,
			13,13,  
			0,13, 
			15,31,
			15,0,
			18,48,
			33,0,
			17,41,
			50,0,
			12,12,
			50,12,
			14,14
	};

	//id, x, y
	static final byte partTableA[][] = {
			{5,2,2},
			{6,0,0},

			{ 1, -7, -13 },


			{2, -8,  -31},

			{4 , -9, -41},


			{3, -10, -48},


	};
	static final byte partTableB [][] ={
			{52,2,0,51,1,10},
			{35,0,0},  
			{-44,0,0},
			{44,0,0},
	};
	static final byte frameSeqA[][] ={
			{//firstframe seq
					1,1,2,2
			},
			{
					3,3,4,4,5,5,6,6,
			},
	};
	static final byte frameSeqB[][] ={
			{//firstframe seq
					1,1
			},
			{
					2,2
			},
			{
					3,3
			},
			{
					4,4
			},
	};

	public Bullet(GameCanvas mapCanvas) {
		game = mapCanvas;
	}
	int speed = 8;

	//k: skill ID. fireDir: direction. x,y: position. owner: 0 for the player
	public void setup(int k, int fireDir, int x, int y ,int owner) {
		try{
			expired= false;
			// k indexes shotDamage directly; an out-of-range value ends in the catch below.
			damage = game.shotDamage[k];
			kind = k;
			// Only player bullets get a fixed step and shotDir; enemy bullets recompute their step
			// on every update.
			if(owner ==0){
				initOffset(fireDir);
				shotDir = fireDir;
			}
			// spriteWidth and spriteHeight act as hit width and height (see canPass and hitTest);
			// initSprite overwrites these 12s for kinds 1 to 4.
			spriteWidth = 12;
			spriteHeight = 12;
			this.owner= owner;
			switch(kind){
			case 1:

				initSprite(x-3, y, 14, 14, frameTable, partTableA, frameSeqA[0], GameScreen.statusImages[0], 0);

				
				break;


			case 2:
				// fireDir must be 0 to 3 here, one frameSeqB row per value.
				initSprite(x, y, 7, 16, Enemy.frameTable2, partTableB, frameSeqB[fireDir], GameScreen.actorImages[2], 0);
				break;
			case 3:
				initSprite(x, y, 7, 16, frameTable, partTableA, frameSeqA[1], GameScreen.statusImages[0], 0);
				break;
			case 4:
				initSprite(x, y, 7, 7, frameTable, partTableA, frameSeqA[0], GameScreen.statusImages[0], 0);
				break;
			default:
				break;
			}	
		}catch(Exception e)
		{

			System.out.println(" init bullet err: "+e);
		}

	}

	public void update(){

		// a bullet leaving the screen is gone
		if(!GameScreen.isOnScreen(this.getX()-GameScreen.cameraX+offsetX, this.getY()-GameScreen.cameraY+offsetY, 10, 9)){
			expired = true;
			return;
		}
		move(offsetX,offsetY);
		if(owner == 0){
			//Player bullet
			int hitDamage = 30;

			// Only hero levels 3, 6 and 9 raise hitDamage; every other level keeps 30.
			switch(game.gameState.level)
			{
			case 3:

				hitDamage = 35;

				break;
			case 6:

				hitDamage = 40;

				break;
			case 9:

				hitDamage = 50;

				break;
			default:

				break;

			}
			// Each hitBox row holds x, y, width, height per direction; only width and height are
			// used. For shotDir 2 (18 by 5) the rect spans 9 either side of the next x and 5 above
			// the next y.
			int collisionResult = game.hitEnemiesInRect(this.getX()+offsetX-hitBox[shotDir*4+2]/2,this.getY()+offsetY-hitBox[shotDir*4+3], hitBox[shotDir*4+2], hitBox[shotDir*4+3],hitDamage ,0,0 , 14);

			int switchHit = game.findSwitchHit(this.getX()+offsetX,this.getY()+offsetY, 16, 16);
			if(collisionResult ==1 || switchHit>=0){

				expired = true;
				int puffPos [] = spawnPosition(shotDir);
				game.spawnEffect(puffPos[0] , puffPos[1], 14, 16, effectFrames, effectParts, effectSeq[0], GameScreen.dialogImages[2], 1);
				if(switchHit>=0){
					if(!game.mapObjects[switchHit].switchedOn){
						game.mapObjects[switchHit].setFrames(game.mapObjects[switchHit].ANI[9][1], 0);
					}
					else
					{
						game.mapObjects[switchHit].setFrames(game.mapObjects[switchHit].ANI[9][0], 0);
					}
					game.togglePlatformGroup(game.mapObjects[switchHit].group);
				}
			}

			if(this.isActive()==false)
			{
				expired = true;
			}

		}
		//enemy bullet
		else{

			// This runs after the move, so the new step applies from the next update. With speed 8
			// a table value of 64 gives 8*64>>6 = 8.
			offsetX = speed*GameScreen.sineTable[(game.aimDirection)]>>6;
			offsetY = speed*GameScreen.sineTable[(game.aimDirection+10)%40]>>6;
			if(!game.canPass(getX(),getY(),spriteWidth, spriteHeight))
			{
				// Damage is a truncated percentage of maxHp minus defense: damage 10 with maxHp
				// 120 and defense 20 gives 10.
				int temp =game.gameState.maxHp - game.gameState.defense;
				game.gameState.reduceHp((damage*temp)/(100));
				expired = true;
				game.spawnEffect(getX() , getY(), 14, 16, effectFrames, effectParts, effectSeq[0], GameScreen.dialogImages[2], 1);
			}



		}


	}
	/**
	 * Returns a point 16 beyond the bullet for direction 0 above, 1 below, 2 left, 3 right; any
	 * other direction gives 0,0.
	 */
	int[] spawnPosition(int direction)
	{
		int result[] = new int[2];
		switch(direction){
		case 0: 
			result[0] = getX();
			result[1] = getY()-16;

			break;

		case 1:
			result[0] = getX();
			result[1] = getY()+16;
			break;
		case 2:
			result[0] =getX()-16;
			result[1] = getY();
			break;
		case 3:
			result[0] =  getX()+16;
			result[1] = getY();
			break;



		default:
			break;
		}
		return result;

	}


	static final byte hitBox[] = {
			0,-35,7,15,
			-10,-20,6,16,
			-22,-21,18,5,
			0,-24,18,7
	};

	static final byte effectFrames[] = {
			0,0,14,16,
			14,0,14,16,
			28,0,14,16,
			42,0,14,16
	};

	static final byte effectParts [][]={
			{1, 0, 0, 0},
			{2, 0, 0, 0}, 
			{3, 0, 0, 0}, 
			{4, 0, 0, 0}, 
	};

	static final byte effectSeq[][]={
			{
					1,1,2,2,3,3,4,4,4
			},
	};
	void initOffset(int direction){
		// Kinds 0, 3 and 4 pass 4 to stepOffset, others 7.
		int stepLength;
		switch(kind){

		case 0:
		case 3:
		case 4:
			stepLength = 4;
			break;
		default:
			stepLength = 7;
			break;


		}
		byte temp[]=GameScreen.stepOffset(direction, (byte)stepLength,true);
		offsetX = temp[0];
		offsetY = temp[1];
		
	}

}
