package zenrevio;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Checksums;

public class GameCanvas extends FullCanvas implements Runnable {
	static final byte MODE_MENU    = 7 ;

	static final byte FIXED_SPEED = 4;

	static final byte PHASE_ONE = 2;
	static final byte GRID_COLS = 6;

	static Font menuFont;
	static byte phase ;
	static int bgColor, stageRoutes, longCounter, lastIndex;
	static boolean paused, paused2, active2;
	static int[] bannerData;
	static final short[][] shortTable;
	static final byte[] byteTable;

	static final Animation[] dialogBoxes;
	static final Monster[] monsters;
	static final Effect[] effectsA;
	static final Effect[] fxUI;
	static final Particle[] bullets;
	static final Particle[] panelsB;
	static final Bullet[] bullets2;
	static final Npc[] heroNPCS;
	static final Enemy[] nodes;
	static short[] coordBuffer;

	static byte animFrame;
	static volatile int focusIndex;
	static int bestScore, selectState, zState, winCount, menuCursor;
	static String message;

	static byte[] byteFlags, counters, saveBuffer, stageIds;

	int animTick, byteCounter, disX, camX;

	// each method runs only while its value matches the one in Checksums.codes
	public static int checkCode0 = 64257;
	public static int checkCode1 = 22385;
	public static int checkCode2 = 56730;
	public static int checkCode3 = 13331;
	public static int checkCode4 = 35468;
	public static int checkCode5 = 29212;
	public static int checkCode6 = 60677;

	GameState player = new GameState( this ); // main player 
	GameState partner = new GameState( this ); // co-player
	GameScreen screen  = new GameScreen( this ); 

	public void loadScene( int WID){ // loads everything that scene WID holds
	 	// Each step runs only if the one before it returned without throwing, and debug records
	 	// the last step reached so the log shows where loading stopped.
	 	if(checkCode3 != Checksums.codes[3]) return;
			int debug = 0;
			try{
				screen.loadMap(WID);
				debug =1;
				GameScreen.loadScreenImages(GameScreen.menuState, 2);
				debug =2;
				if(phase!=0){
					Monster.sceneLayer = screen.readMapLayer(WID,6);
					debug = 3;
					screen.loadSceneItems();
					debug = 4;
					// Each readMapLayer result goes into shortGrid just before the loader that
					// reads it, and that loader sets it back to null, so these steps must stay in
					// this order.
					GameScreen.shortGrid=screen.readMapLayer(WID,7);
					debug =5 ;
					loadDrops();
				}
				debug = 6;
				onSpecialKey(WID);
				debug = 10;
				GameScreen.shortGrid = screen.readMapLayer(WID,8);
				debug = 11;
				loadNpcs(WID);
				debug = 13;
				GameScreen.shortGrid=screen.readMapLayer(WID,9);
				debug = 14;
				loadEnemies( WID);
				debug = 7;
				loadSpaces( WID);
				debug =8;
				loadPartner( WID);

				checkUnlock( WID, true);
				GameScreen.loadStatusImage();

			}catch(Exception e){ System.out.println(" loadSence err:"+e + "  bug:"+ debug);}
	}
	void updateViewport(int t){
		if(checkCode4 != Checksums.codes[4]) return;
			if(GameScreen.dialogLines == null )GameScreen.loadDialog(1);
			switch(phase){
		case PHASE_ONE: case 0:
			GameScreen.viewWidth = 240;
			GameScreen.viewHeight = 320;
			// Centres the camera on the player. For a 240x320 view this is the player's position
			// minus (120, 160).
			GameScreen.cameraX = player.getX()- GameScreen.viewWidth/2;
			GameScreen.cameraY = player.getY()- GameScreen.viewHeight/2;
			screen.startTask(2);
			break;
		}
	}
	void resetGame4(){
		if(checkCode5 != Checksums.codes[5]) return;
		int i;
		// One loop clears every pool, so only indices below fxUI.length are reset. Any array
		// longer than fxUI keeps its entries beyond that point.
		if(GameScreen.sceneId !=0){ 
			for( i = 0;  i < fxUI.length; i++){
				fxUI[i].ownerIndex =-1;
				// Actor images 0 to 3 are kept across scenes, and only slots from 4 upward are
				// dropped.
				if( i< GameScreen.actorImages.length && i >=4 ) if(GameScreen.actorImages[i] != null  ) GameScreen.actorImages[i]=null;
				if( i<heroNPCS.length ){
					heroNPCS[i].kind =0;
					heroNPCS[i].loaded = false;
					heroNPCS[i].sprite.setActive(false);
				}
				if( i< nodes.length ){
					nodes[i].enemyType =0;
					nodes[i].reset();
				}
				if( i< bullets.length ){
					bullets[i].inUse = false;
				}
				if( i< bullets2.length ){
					bullets2[i].finished2 = true;
				}
				if( i< dialogBoxes.length ){
					dialogBoxes[i].setActive(false);
					// Setting finished to false is what frees a dialog box for findFreeEffect.
					dialogBoxes[i].finished = false;
				}
				if( i< effectsA.length ){
					effectsA[i].ownerIndex = -1;
				}
				if( i< GameScreen.itemImages.length  ) GameScreen.itemImages[i] =null;
				if(i<monsters.length) {monsters[i].spawnStep=1; monsters[i].spawned= false;}
				if(i<panelsB.length) panelsB[i].setActive(false);
				if( i< GameScreen.mainMenuImages.length  ) GameScreen.mainMenuImages[i] = null;
				if(i < GameScreen.gameMenuImages.length ) GameScreen.gameMenuImages[i]=null;

			}
			GameScreen.dialogLines = null;
			GameScreen.statusImages[0] = null;
			animFrame =0;
			focusIndex=0;
			animTick = 0;
			byteCounter =0;
			disX =  0;
			camX = 0;
			coordBuffer = null;
			Monster.sceneLayer = null;
			GameScreen.shortGrid = null;
			GameScreen.clearMapData();
			System.gc();
		}
	}
	void loadEnemies(int WID){
		if(checkCode1 != Checksums.codes[1]) return;
		int k=0, debug = 0;
		try{
			switch(phase){
				case 0:
					int n = resolveIndex(WID);
					if(n == -1) return;
					// Entries from index 11 on in row n are entity ids. Every match fills the next
					// node, so an id that appears twice loads twice.
					for(int j = 0; j < shortTable[n].length-11; j++){
						for(int i = 0; i < Entity.enemyTable.length; i++){
							if(shortTable[n][11+j]== Entity.enemyTable[i][0]){
								nodes[k].initFromData(Entity.enemyTable[i]);
								k++;
								}
							}
					}
					// place every enemy that was loaded
					for(int i = 0; i < k; i++){
						if(nodes[i].enemyType != 0  ){
							nodes[i].placeEnemy();
						}
					}
				break;
				default:
					debug = 1;
					for(int j = 0; j < coordBuffer.length; j++){
						for(int i = 0; i < GameScreen.shortGrid.length; i++){
							debug = 2;
							// saveBuffer[WID] caps how many enemies this scene loads.
							if(coordBuffer[j]== GameScreen.shortGrid[i][0] && k < saveBuffer[WID] ){
								debug =3;
								nodes[k].initFromData(GameScreen.shortGrid[i]);
								k++;
							}
						}
					}
					GameScreen.shortGrid = null;
					System.gc();
					debug = 4;
					// This places every node with a nonzero enemyType, not only the ones loaded
					// here.
					for(int i = 0; i < nodes.length; i++)
						if(nodes[i].enemyType != 0 ){
							debug = 5;
							nodes[i].placeEnemy();
						}
				break;
			}
		}catch(Exception e){System.out.println(" load enemy err: "+e+" bug ="+ debug);}
	}
	void loadNpcs(int WID){					
		if(checkCode0 != Checksums.codes[0]) return;
		int k =0;
		switch(phase){
			case 0:
				try{
					int n = resolveIndex(WID);
					if(n == -1) return;
					for(int j = 0; j < shortTable[n].length-11; j++){
						for(int i = 0; i < Entity.npcTable.length; i++){
							if(shortTable[n][11+j]== Entity.npcTable[i][0] ){
											heroNPCS[k].loadData(Entity.npcTable[i]);
											k++;
							}
						}
					}
					for(int i = 0; i < k; i++){
						if(heroNPCS[i].loaded){
							heroNPCS[i].render();
						}
					}	
				}catch(Exception e){System.out.println(" load npc err: " +e);}
				break;
			default:
				for(int j = 0; j < coordBuffer.length; j++){
					for(int i = 0; i < GameScreen.shortGrid.length; i++){
						if(coordBuffer[j]== GameScreen.shortGrid[i][0]){
							heroNPCS[k].loadData(GameScreen.shortGrid[i]);
							k++;
						}
					}
				}
				GameScreen.shortGrid = null;
				System.gc();
				for(int i = 0; i < heroNPCS.length; i++)
					if(heroNPCS[i].loaded){
						heroNPCS[i].render();
						drawWorkerState(i,heroNPCS[i].data[0]);
					}
				break;
		}
	}
	void loadPartner(int WID){
		if(checkCode3 != Checksums.codes[3]) return;
		try{
			if(phase != 0){
				if(GameScreen.sceneId ==7){
					if(GameState.unlockFlags[6]==0){ // not unlocked yet, unlock it now
						GameState.unlockFlags[6]= 1;	
						GameScreen.loadActorImages(4,1);
						// Scene 7 sets unlockFlags[6] on the first visit. On later visits the
						// partner is configured again only while it has not ended.
						partner.configure(GameScreen.uiTexts[23], 152, 61, 1, 1, 500, 1, 10,
						 			 0, 0, 0, 50, 100, 10, false);
					}else{ // already unlocked
							if(!partner.hasEnded){
								GameScreen.loadActorImages(4,1);
								partner.configure(GameScreen.uiTexts[23], 152, 61, 1, 1, 500, 1, 10,
						 			 0, 0, 0, 50, 100, 10, false);
						}
					}
				}
			}else{ // for start level
					// On the start level the partner's position comes from shortTable[2][6] and
					// [7], and its speed from shortTable[2][3].
					if(GameState.startFlag ==1 ){
						partner.configure(GameScreen.uiTexts[23], shortTable[2][6], shortTable[2][7], 3, 1, 500, 1, 10,
							 0, 0, 0, 50, 100, 10, true);
						partner.setSpeed(shortTable[2][3]);
					}
			}
		}catch(Exception e){System.out.println(" load partner err : "+e);}
	}
	void loadSpaces(int WID){
		if(checkCode4 != Checksums.codes[4]) return;
		int j = 0,k, debug;
		try{
			if(phase !=0){
				k = resolveIndex(WID);
				// If the scene has no row, every monster goes back to spawnStep 1 and not spawned.
				if(k == -1){ 
						for( k = 0; k < monsters.length; k++ ){
							monsters[k].spawnStep=1;
							monsters[k].spawned= false;
						}
					return;
				}
				for(int i = 0; i < coordBuffer.length; i++){
					// Codes 110 to 239 are spawn points numbered from 0, so 125 spawns point 15.
					if(coordBuffer[i]>=110 && coordBuffer[i] <240){
						debug = coordBuffer[i] - 110; 
						monsters[j].spawnAt(debug);
						if(j < monsters.length)  j++;
					}
				if(j >=0){
					for(k =j; k <(monsters.length); k++ ){
					monsters[k].spawnStep=1;
					monsters[k].spawned= false;
					}
				}
				}
				}
		}catch(Exception e){ System.out.println("  load space err: "+e);}
	}
	public void loadDrops(){
		if(checkCode2 != Checksums.codes[2]) return;
		if(phase !=0){
			for(int i = 0; i < coordBuffer.length; i++){
				if(coordBuffer[i]>=300  ){
					// Codes of 300 and up are drops offset by 300, so 315 gives id 15. Ids 7 to 31
					// are NPC effects, 39 to 61 and 107 are stage monsters, and everything else
					// goes to spawnMonsterOrClear.
					if((coordBuffer[i]-300) >6 && (coordBuffer[i]-300) <32){
						spawnNpcOrUpdate(coordBuffer[i]-300, true);
					}else if( ((coordBuffer[i]-300) >38 && (coordBuffer[i]-300) <62) || (coordBuffer[i]-300) == 107 ){
								spawnMonsterForStage(coordBuffer[i]-300, true); 
							}else spawnMonsterOrClear(coordBuffer[i]-300, true); 
				}
			}
			GameScreen.shortGrid = null;
			System.gc();
			// With flag false, each of these calls runs stopEffect on every active slot in its
			// pool.
			spawnNpcOrUpdate(-1,false);
			spawnMonsterForStage(-1,false);
			spawnMonsterOrClear(-1,false); 
		}
	}
	public void spawnParticles( int index, int ownerTimer){
		if(checkCode1 != Checksums.codes[1]) return;
		int i = 0, k;
		while(i < Particle.panelCount[index]){
			k = findFreeParticle();
			if(k !=-1){	
				// panelOffsets holds x,y pairs, one pair per timer step, so step t reads elements
				// 2t and 2t+1.
				short x = Particle.panelOffsets[index][i][ownerTimer*2];
				short y = Particle.panelOffsets[index][i][ownerTimer*2+1];
				panelsB[k].initAt( player.getX()+ x,  player.getY()+ y , index, i);
			}
			i++;
		}
	}

	int findFreeParticle(){
		// When the code does not match, this returns 0 rather than -1, so the caller uses slot 0.
		if( checkCode1 != Checksums.codes[1]) return 0;
		int k;
		for(k = 0; k < panelsB.length; k++){
			if(!panelsB[k].isBusy()) return k;
		}	
		return -1;
	}

	public int findFreeBullet(){
		if(checkCode2 != Checksums.codes[2]) return 0;
		int k;
		for(k = 0; k < bullets.length; k++)
			if(!bullets[k].inUse ) return k;
		return -1;
	}

	public void fireBullet(int x, int y, int dir){
		if(checkCode6 != Checksums.codes[6]) return;
		int k;
		k = findFreeBullet();
		if(k!=-1){
			bullets[k].fire(x, y, dir);
		}
	}
	public int findFreeNode(){
		if( checkCode0 != Checksums.codes[0]) return 0;
		int k;
		for( k= 0; k < bullets2.length%4; k++)
			if(bullets2[k].finished2 ) return k;
		return -1;
	}
	public int findFreeNodeFrom3(){
		if( checkCode2 != Checksums.codes[2]) return 0;
		int k;
		for( k= 3; k < bullets2.length; k++)
			if(bullets2[k].finished2 ) return k;
		return -1;
	}
	public void spawnNode(int type, int dir){
		if( checkCode1 != Checksums.codes[1]) return;
		int k;
		k = findFreeNode();
		if(k!=-1) 
			bullets2[k].setup(type, dir, player.getX()+ Bullet.hitBox[dir*4], player.getY()+Bullet.hitBox[dir*4+1], 0);
	}
	public void spawnProjectile(int bType, int startCount, int dir, int startX, int startY){
		if( checkCode0 != Checksums.codes[0]) return;
		int k;
		// Projectiles take bullets2 slots from index 3 upward.
		k=findFreeNodeFrom3();
		if(k !=-1) bullets2[k].setup(bType, startCount, dir, startX, startY); 
	}
	public int findFreeEffect(){
		if( checkCode1 != Checksums.codes[1]) return 0;
		int k;
		for( k= 0; k < dialogBoxes.length; k++){
			if(!dialogBoxes[k].finished ){ 
				// Marking the box as finished here is how it is claimed, and resetGame4 releases
				// it.
				dialogBoxes[k].finished = true;
				return k; 
			}
		}
				return -1;
	}

	public void spawnEffect(int bType, int startX, int startY, int size, byte[] frames, byte[][] hitBox, byte[] dXys, Image img, int heroEnermy){ // animation
			if( checkCode0 != Checksums.codes[0]) return;
			int k;
			k=findFreeEffect();
			if(k !=-1) dialogBoxes[k].initSprite(bType, startX, startY, size, frames, hitBox, dXys, img, heroEnermy);
	}
	public void spawnEffectSimple(int startX, int startY, int size, int life, int dx, int dy, boolean explode, int heroEnermy){ // effect
			if( checkCode0 != Checksums.codes[0]) return;
			int k;
			k=findFreeEffect();
			if(k !=-1) dialogBoxes[k].initEffect(startX, startY, size, life, dx, dy, explode, heroEnermy);
	}
	public int findFreeSlot(){
		if(checkCode6 != Checksums.codes[6]) return 0;
		int k;
		for( k= 0; k < fxUI.length; k++){
			if(fxUI[k].ownerIndex ==-1) return k;
		}
				return -1;
	}
		public void spawnMonsterOrClear(int id, boolean flag){
			if(checkCode4 != Checksums.codes[4]) return;
			int k;
			if(flag){ 
				k=findFreeSlot();
				if(k !=-1) fxUI[k].start(id);
			}
			else{
				for(k = 0; k < fxUI.length; k++){
					if(fxUI[k].ownerIndex != -1) fxUI[k].stopEffect();
				}
			}
		}
	public int findFreeNpc(){
		if( checkCode2 != Checksums.codes[2]) return 0;
			int k;
			for( k= 0; k < effectsA.length; k++){
				if(effectsA[k].ownerIndex ==-1) return k;
			}
					return -1;
		}
		
	public void spawnNpcOrUpdate(int id, boolean flag){ 
			if(checkCode5 != Checksums.codes[5]) return;
		 	int k;
			if(flag){ // add
				k=findFreeNpc();
				// npcUnlocked is indexed from id 7, so id 7 checks element 0.
				if(k !=-1 && Effect.npcUnlocked[id-7]==0){
						effectsA[k].start(id);	
				}
			}
			else{
				for(k = 0; k < effectsA.length; k++){
					if(effectsA[k].ownerIndex != -1) effectsA[k].stopEffect();
				}
			}
	}
	public int findFreeMonster(){
		if(checkCode5 != Checksums.codes[5]) return 0;
		int k;
		// fxUI slots from 16 upward are kept for stage monsters. findFreeSlot searches from 0 and
		// can also take them.
		for( k= 16; k < fxUI.length; k++){
			if(fxUI[k].ownerIndex ==-1) return k;
		}
				return -1;
	}

	public void spawnMonsterForStage(int id, boolean flag){
		if(checkCode0 != Checksums.codes[0]) return;  
		 	int k;
			if(flag){ // add
				k=findFreeMonster();
				if(k !=-1) {
					if(id ==107 ){
						if(Effect.monsterUnlocked[23]==0)
							fxUI[k].start(id);	
					}else if(Effect.monsterUnlocked[id-39]==0)
							fxUI[k].start(id);	
			}
			}
			else{
				for(k = 16; k < fxUI.length; k++){
					if(fxUI[k].ownerIndex != -1) fxUI[k].stopEffect();
				}
		}
	}
	
	public void selectTarget(int types, int wId,  int iNum, int toLeld){
			if(checkCode6 != Checksums.codes[6]) return;
			int  dIndex, aIndex;
			selectState = types;
				switch(selectState){
					case  1: case 3: 
							// A new dialog opens only when none is showing (lastIndex is -1) and
							// both busy values are zero.
							if (wId !=-1 && lastIndex ==-1 ){
								if( (GameScreen.busyMode | GameScreen.busyFlag) ==0 ){
								stageRoutes = wId;
								longCounter = iNum;
								dIndex = -1;
								aIndex = -1;
								if(selectState ==3 ){
								}else{ 
									// State 3 skips the reward lookups, so it shows either the
									// toLeld line or the NPC's zone line.
									dIndex = claimReward(heroNPCS[wId].kind);		
									aIndex = acquireReward( heroNPCS[wId].kind);
								}
								if(dIndex ==-1 && aIndex ==-1){
									bgColor = 0xd8f0f8;
									if(selectState ==1){
										lastIndex = heroNPCS[wId].zone;
									}else  lastIndex = toLeld;
								}
								else if(aIndex ==-1){ 
										bgColor = 0xf7f6ce;
										lastIndex = dIndex;
								}else if(dIndex ==-1){ 
										bgColor= 0xf7f6ce;
										lastIndex =aIndex;
								}
							}
						}else if(toLeld !=-1)  lastIndex=toLeld;
						  GameScreen.textComplete =false;
						  GameScreen.splitText(GameScreen.dialogLines[lastIndex ]);
					break;
				}
		}
	void startLevel( int wId){
		if(checkCode5 != Checksums.codes[5]) return;
			if( wId >-1  ){
						player.mode = 1;  
						player.subState =0;
						paused = true;
						setPhase( (byte)1); 
						// Passing -1 as wId makes selectTarget show dialog line wId straight away.
						selectTarget(1,-1,-1, wId);
			}
	}
	
	int claimBonus(byte kind ){
		if(checkCode5 != Checksums.codes[5]) return 0;
			switch(kind ){
				case 3:
					// Kind 3 pays 50 only once, because counters[3] records the payout. A repeat
					// claim or any other kind returns -1.
					if(counters[3] ==0 ){
						counters[3]=1;
						return 50;
					}
				break;
			}
			return -1;
	}
	public void handleKey( int j1) {
		if(checkCode6 != Checksums.codes[6]) return;
			switch( j1){
				// Key 53 is the '5' key.
				case  -1:  case 53: case -2: case -6:
					// While more lines remain, each press scrolls three lines. On the last page,
					// the first press marks the text complete and a later press, once all
					// characters are revealed, closes the dialog.
					if(GameScreen.lineStart + GameScreen.linesPerBox-1 < GameScreen.lineCount ){ 
						GameScreen.lineStart +=3;
						GameScreen.extraLines +=3;
						GameScreen.textComplete = false;				
					}else{
								if(GameScreen.dialogLines[lastIndex ].length()== GameScreen.revealCount && GameScreen.textComplete){ 
									GameScreen.lineStart=0;
									GameScreen.lineCount=0;
									GameScreen.extraLines = 0;
									GameScreen.revealCount=0;
									resetState(); 
							}	
							 GameScreen.textComplete = true;
					}
					break;
				}
		}	
	public void setStopped(){
		if(checkCode0 != Checksums.codes[0]) return;
			paused2 = true;
	}
	void resetState(){
		if(checkCode1 != Checksums.codes[1]) return;
		// Phases 0 and 3 have no NPC status or workers to update. Phase 3 returns to phase 0, and
		// every other phase goes to PHASE_ONE.
		if(phase!= 0 && phase!=3){
			heroNPCS[stageRoutes].setStatus(false,longCounter);
		}
	 	paused = false;
		paused2 = false;
		if(phase!=0 && phase!=3)updateWorkers();
		
		lastIndex =-1;
		GameScreen.busyMode=0;
		GameScreen.busyFlag =0;
		player.repeatMode =1;
		byteFlags[3]=0;
		byteFlags[1]=0;
		switch(phase){
			case 3: setPhase((byte)0);break;
			default: setPhase((byte)PHASE_ONE);
		}
	}
	
	public void paintSelection(Graphics g){
		if(checkCode2 != Checksums.codes[2]) return;
	 	switch(selectState){
			case  1: case 3:
							if (lastIndex !=-1) 
								screen.drawLimitedText(g, GameScreen.dialogLines[lastIndex ], 16, GameScreen.screenHeight - 90, 58);
			break;
		}
	
	}
	void paintMenu(Graphics g){
	 	if(checkCode1 != Checksums.codes[1]) return;
	 	drawRoundedBox(g, 76, 40, 90, 100, bannerData);
		GameScreen.drawOutlinedText(g, GameScreen.uiTexts[1], GameScreen.screenWidth>> 1, 42, 17, 0xbd3829, 0xffff);
		int color = 0xffffff;
 
		for(int i = 0; i < 3; i++ ){
			if(i==menuCursor){
				GameScreen.drawOutlinedText(g, "\u2605", 78, 62+i*18, 20, 0xbd3829,0x00ffff);
			}
			// The menu shows three stages per page, chosen by sceneSlots[3]. A value of 2 lists
			// stageIds 3 to 5. Locked stages are drawn grey.
			color = (checkUnlock(stageIds[i+(GameState.sceneSlots[3]-1)*3], false) ? 0xffffff:0x7f7c7c);
			// placeNames starts at stage id 1, so the id is reduced by one.
			GameScreen.drawOutlinedText(g, Npc.placeNames[ stageIds[i+(GameState.sceneSlots[3]-1)*3]-1], GameScreen.screenWidth >> 1 , 62+i*18,  17, color, 0);
		}
				g.setColor(0xffffff);
		g.setFont(menuFont);
		g.drawString( GameScreen.uiTexts[70], 81, 119, 20);
		g.drawString( GameScreen.uiTexts[71], 131, 119, 20);

		// focusIndex 0 or 1 redraws uiTexts[70] or [71] highlighted at x 81 or 131, matching the
		// two labels above.
		GameScreen.drawOutlinedText(g, GameScreen.uiTexts[70+focusIndex], 50+focusIndex*50+31, 119, 20, 0xefa652, 0xbd3829);

	}
	
}
