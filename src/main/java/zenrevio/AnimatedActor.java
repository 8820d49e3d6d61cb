/*
 * Drives an animated game actor: its position, facing, current action and frame cursor, plus a
 * scripted demo mode. An action id goes through mapAction to a slot in actionMap, and that slot's
 * value plus variant picks a row of frameTable that frameIndex walks along. advanceFrame is the
 * per-tick step: it moves through the row, falls back to nextAction when the row ends, and during
 * phases 0 and 3 also runs updateDemo. updateDemo in turn uses isDemoFinished and nextDemoAction
 * to play the static sequences. initAnimation must supply frameTable before advanceFrame or draw
 * index it, and the static game reference must be set before a sequence runs.
 */
package zenrevio;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply onActionStart. The static fields walkAxis, magicQueued and partnerFollows are
 * shared by every actor, so whichever instance writes them last wins.
 */
public abstract class AnimatedActor {
    /**
     * Created in the constructor. moveBy shifts it along with the actor, and draw paints it after
     * the body parts.
     */
    public Sprite	effect;
	public byte			actionState;
	/**
	 * Indexed by the slot that mapAction returns; each entry is a base row in frameTable. An entry
	 * of -1 means the action has no row: draw shows nothing, advanceFrame never steps it, and
	 * getLastFrame returns frameIndex.
	 */
	byte[]			actionMap;
	/**
	 * Picks the Creature.scriptTable part list and the Enemy.frameTableSet clip table that draw
	 * reads.
	 */
	byte picId;

	public static final byte	ACTION_STAND	= 0;
	public static final byte	ACTION_IDLE	= 1;
	public static final byte	ACTION_IMMUNE	= 2;
	public static final byte	ACTION_MOVE = 3;
	public static final byte	ACTION_MOVE_ALT   = 4;
	public static final byte	ACTION_STRIKE   = 5;
	public static final byte	ACTION_STUN   = 6;
	public static final byte	ACTION_DYING  = 7;
	public static final byte	ACTION_UNMAPPED    = 8;
	public static final byte	ACTION_SHOOT  = 9;
	public static final byte	ACTION_MAGIC= 10;
	 public static final byte	ACTION_SKILL    = 11;
	public static final byte	ACTION_STRIKE_FAR   = 12;
	public static final byte	ACTION_COMBO2    = 13;
	public static final byte	ACTION_COMBO3  = 14;
	public static final byte	ACTION_STUN_HEAVY= 15;

	byte		delayTimer;
	byte		comboStep;
	public static final byte	STEP_SMALL  = 1;
	public static final byte	STEP_MEDIUM = 2;
	public static final byte	STEP_LARGE  = 3;
	public static final byte	STEP_FULL   = 4;
	public static final byte	STEP_NONE   = 5;

	int		tick;

	public static final byte	FACING_UP  = 0;
	public static final byte	FACING_DOWN  = 1;
	public static final byte	FACING_LEFT    = 2;
	public static final byte	FACING_RIGHT = 3;

	public final int			baseSpeed = 4;
	/**
	 * Per-tick step, set by setAction for walking actions and by isDemoFinished for demo walks;
	 * setAction clears it.
	 */
	public int			offsetX;
	public int			offsetY;
	protected int			posX;
	protected int			posY;
	/**
	 * Added to the actionMap base to choose a frameTable row. setAction copies direction into it,
	 * so the row follows facing 0 to 3.
	 */
	public byte			variant;
	private byte[][]		frameTable;
	/**
	 * Column in the current row. draw subtracts 1 from the stored value, so a stored 0 draws
	 * nothing for that tick.
	 */
	int			frameIndex;
	public byte		nextAction;
	public byte		direction;
	public int		actorType;
	static int		chosenClass;
	static boolean	magicQueued;
	short						rangeWidth, rangeHeight;
	/**
	 * While above zero, a stun action stays on its frame and advanceFrame counts this down by one
	 * per tick instead.
	 */
	int						holdCount;

	public int state							  = 0;
	public byte mode;
	/**
	 * Static and shared; nextDemoAction uses it for phase, dialog, stage and player changes.
	 */
	static GameCanvas		    game;
	public static byte[][]      imageData;
	public static final short[][] demoNpcRows = { { 21, 8, 6, 0, 270, 302, 2, 0, 0, 0, -1, 1 } };
	public static final short[][] demoEnemyRows = { { 31, 0, 13, 0, 2, 330, 316, 30, 5, 1, 0, 0, 0, 1, 2, 4   },
												 { 32, 0, 13, 0, 3, -30, 320,  5, 0, 1, 0, 0, 0, 1, 1, 5 } };
	/**
	 * Both start at -1. startSequence resets step to -1 so that the increment in nextDemoAction
	 * lands on command 0.
	 */
	short					sequenceId	= -1;
	short					step	= -1;
	/**
	 * The active command row. isDemoFinished reads its first element, so a sequence must be
	 * started before updateDemo runs; if it is null, the exception is caught and the command
	 * counts as unfinished.
	 */
	short[]					currentCmd;
	/**
	 * A waitTicks of 0 means no wait is running. CMD_WAIT sets it to 1 and updateDemo counts it up
	 * to waitTotal.
	 */
	short 					waitTicks, waitTotal;


	/**
	 * Both values are above every ACTION_ id, so they cannot be confused with action commands in a
	 * sequence.
	 */
	static final byte						CMD_WAIT = 100, CMD_FACE = 101;
	static final byte						AXIS_X      = 0, AXIS_Y = 1;
	static byte							walkAxis;
	short									threshold	= 0;
	/**
	 * isDemoFinished compares direction against these; their values match FACING_UP, FACING_DOWN,
	 * FACING_LEFT and FACING_RIGHT.
	 */
	byte									dirNegative	= 0, dirPositive	= 1, dirLeft	= 2, dirRight	= 3;

	/**
	 * Each sequence is a list of commands read by nextDemoAction: {1, dir} sets action 1 and
	 * facing; {3, dir, axisMode, threshold} walks until isDemoFinished sees the threshold reached;
	 * {5}, {10}, {13} and {14} play that action to its last frame; {CMD_WAIT, ticks} pauses that
	 * many ticks; a negative {-k} calls openDialog with k - 1.
	 */
	static short[][][] sequences                                = { { { 1, 3 },
			{ CMD_WAIT, 40 }, { -1 }, { CMD_WAIT, 20 }, { 5 }, { CMD_WAIT, 20 }, { 3, 3, AXIS_X, 130 }, { CMD_WAIT, 20 }, { 10 }, { CMD_WAIT, 20 },
			{ 3, 3, AXIS_X, 150 }, { CMD_WAIT, 20 }, { 13 }, { CMD_WAIT, 20 }, { -2 }, { CMD_WAIT, 30 }, { -3 }, { CMD_WAIT, 18 }, { 1, 0 } }, { { 1, 2 },
			{ CMD_WAIT, 189 }, { 3, 2, AXIS_X, 230 }, { CMD_WAIT, 200 } }, { { 1, 1 }, { CMD_WAIT, 25 }, { 1, 3 }, { CMD_WAIT, 5 }, { -53 }, { CMD_WAIT, 20 },
			{ 3, 3, AXIS_X, 155 }, { CMD_WAIT, 45 }, { -52 }, { 1, 2 }, { CMD_WAIT, 15 }, { 10 }, { CMD_WAIT, 10 }, { 1, 3 }, { CMD_WAIT, 15 }, { CMD_WAIT, 20 },  },
			{ { CMD_WAIT, 15 }, { 1, 3 }, { CMD_WAIT, 45 }, { 3, 3, AXIS_X, 175 }, { CMD_WAIT, 200 } }, { { CMD_WAIT, 80 }, { 3, 2, AXIS_X, 280 },
			{ CMD_WAIT, 200 } }, { { CMD_WAIT, 80 }, { 3, 3, AXIS_X, 95 }, { CMD_WAIT, 200 } }, { { 9, 65, 123, 3, 5 }, { 9, 155, 208, 0, 5 }, { 9, 260,
			125, 2, 5 }, { 9, 154, 106, 1, 5 } } };

	static boolean	 partnerFollows;
	// effect spawn offsets (x, y) per direction
	static final byte[] effectSpawnOffsets = { 0, -24, 0, 16, -22, 0, 22, 0 };

	public AnimatedActor() {
		this.effect = new Sprite();
	}

	/**
	 * Collapses the sixteen action ids into animation slots 0 to 11 by returning constants, with
	 * some actions sharing a slot: ACTION_SHOOT uses slot 2 like ACTION_STRIKE. ACTION_UNMAPPED
	 * and any unlisted id return -1.
	 */
	public int mapAction( byte actionId ) {
		switch ( actionId ) {
			case AnimatedActor.ACTION_STAND: {
					return 10;
				}
			case AnimatedActor.ACTION_IDLE: {
					return 0;
				}
			case AnimatedActor.ACTION_IMMUNE: {
					return 11;
				}
			case AnimatedActor.ACTION_MOVE:
			case AnimatedActor.ACTION_MOVE_ALT: {
					return 1;
				}
			case AnimatedActor.ACTION_STRIKE:
			case AnimatedActor.ACTION_SHOOT: {
					return 2;
				}
			case AnimatedActor.ACTION_STUN: {
					return 3;
				}
			case AnimatedActor.ACTION_DYING: {
					return 9;
				}
			case AnimatedActor.ACTION_MAGIC:
			case AnimatedActor.ACTION_STRIKE_FAR: {
					return 5;
				}
			case AnimatedActor.ACTION_SKILL: {
					return 4;
				}
			case AnimatedActor.ACTION_COMBO2: {
					return 6;
				}
			case AnimatedActor.ACTION_COMBO3: {
					return 7;
				}
			case AnimatedActor.ACTION_STUN_HEAVY: {
					return 8;
				}
		}
		return -1;
	}

	/**
	 * Turns the 4 px walk speed into -4 when facing up (direction 0), so vertical steps point the
	 * right way.
	 */
	final int negateWhenDirZero( int value ) {
		return ( direction == 0 ) ? -value : value;
	}

	/**
	 * Same sign rule for horizontal steps: facing left (direction 2) gives -4 and facing right
	 * keeps +4.
	 */
	final int negateWhenDirTwo( int value ) {
		return ( direction == 2 ) ? -value : value;
	}

	/**
	 * Per-tick demo driver: it checks whether the current command is done, advances to the next
	 * one if so, then counts any running wait. debug records how far the call got (6, 7 or 10 tag
	 * the actor kind) and is printed if an exception is caught. A wait begun inside this call is
	 * counted once in that same call, so {CMD_WAIT, 40} finishes 39 calls later.
	 */
	void updateDemo() {
		int debug = 0;
		try {
			debug = 1;
			if ( this instanceof Creature ) debug = 6;
			if ( this instanceof Enemy ) debug = 7;
			if ( actorType == 10 ) debug = 10;
			boolean demoDone = isDemoFinished();
			debug = 2;
			if ( demoDone ) {
				nextDemoAction();
			}
			onMove( sequenceId, step );
			debug = 4;
			if ( waitTicks != 0 ) {
				debug = 5;
				if ( waitTicks++ >= waitTotal ) {
					waitTotal = 0;
					waitTicks = 0;
				}
			}
		} catch ( Exception e ) {
			System.out.println( "actorDemoUpdata error = " + e + " debug = " + debug );
		}
	}

	/**
	 * Reports whether currentCmd is complete. For a walk command, calling it also moves the actor
	 * one step, so it must be called once per tick.
	 */
	boolean isDemoFinished() {
		int debug = 0;
		try {
			switch ( currentCmd[0] ) {
				case 3:
					debug = 3;
					// Writes action 3 back on every step, keeping the walk row active while the
					// command runs.
					actionState = ( byte ) currentCmd[ 0 ];
					switch ( direction ) {
						case AnimatedActor.FACING_DOWN:
						case AnimatedActor.FACING_UP: {
								offsetX = 0;
								offsetY = negateWhenDirZero( 4 );
								break;
							}
						case AnimatedActor.FACING_LEFT:
						case AnimatedActor.FACING_RIGHT: {
								offsetX = negateWhenDirTwo( 4 );
								offsetY = 0;
								break;
							}
					}
					moveBy( offsetX, offsetY, direction );
					if ( walkAxis == 0 ) {
						// Stops once the coordinate reaches threshold while moving the way
						// direction points. With walkAxis 0, direction 3 ends at posX >=
						// threshold and direction 2 at posX <= threshold; otherwise direction 1
						// ends at posY >= threshold and direction 0 at posY <= threshold. For {3,
						// 3, AXIS_X, 130} the actor steps 4 px right per tick until posX
						// reaches 130.
						if ( ( posX < threshold || direction != dirRight ) && ( posX > threshold || direction != dirLeft ) ) {
							return false;
						}
					} else if ( ( posY < threshold || direction != dirPositive ) && ( posY > threshold || direction != dirNegative ) ) {
						return false;
					}
					return true;
				case CMD_WAIT:
					debug = 2;
					if ( waitTicks < waitTotal )
						return false;
					return true;
				default:
					debug = 4;
					if ( currentCmd[0] < 0 )
						return true;
					// advanceFrame steps frameIndex before it calls updateDemo. An action command
					// therefore ends on the tick its last frame is reached, before setAction would
					// restart the row.
					if ( frameIndex < frameTable[actionMap[mapAction( actionState )] + variant].length - 1 ) return false;
					return true;
			}
		} catch ( Exception e ) {
			System.out.println( "actor demoFinishAction erro =  " + e + " debug = " + debug + " ds[0] = " + currentCmd[0] );
		}
		return false;
	}

	void onMove( int seqID, int seqStep ) {
		switch ( seqID ) {
			case 0:{
					switch ( seqStep ) {
					}
					break;
				}
		}
	}

	/**
	 * Starts the given sequence from its first command right away, rather than waiting for the
	 * next tick.
	 */
	void startSequence( int id ) {
		sequenceId = ( short ) id;
		step = -1;
		nextDemoAction();
	}

	void nextDemoAction() {
		int debug = 0;
		try {
			step++;
			debug = 1;
			// Past the last command the sequence ends. A positive scene value from stageRows is
			// replaced by scene 35 with spawn (125, 266); otherwise the stage numbered by its
			// absolute value is loaded.
			if ( step >= sequences[sequenceId].length ) {
				GameScreen.sceneId = GameCanvas.stageRows[GameState.activeStage][8];
				if( GameScreen.sceneId>0){
					GameScreen.sceneId =35;
					game.gameState.setPosition( 125, 266 );
					game.gameState.setAction( (byte)1 );
					game.enterState( (byte) 2 );
				}
				else {
					game.resetBeforeStage();
					game.loadStage( Math.abs( GameScreen.sceneId ) );
				}
			} else {
				debug = 2;
				// Action commands write actionState directly instead of calling setAction, so
				// nextAction, the offsets and magicQueued keep their earlier values; only
				// frameIndex is reset here.
				currentCmd = sequences[sequenceId][step];
				frameIndex = 0;
				if ( currentCmd[0] > 0 ) {
					switch ( currentCmd[0] ) {
						case 1:
							actionState = ( byte ) currentCmd[0];
							direction = ( byte ) currentCmd[1];
							break;
						case 3:
							actionState = ( byte ) currentCmd[0];
							walkAxis = ( byte ) currentCmd[2];
							direction = ( byte ) currentCmd[1];
							threshold = currentCmd[3];
							break;
						case 5:
						case 10:
						case 13:
						case 14:
							// When heroClass is 2, actorType 0 gets action 9 and attackMode 9 for any of
							// these commands except 10.
							if ( GameCanvas.heroClass == 2 && ((currentCmd[0] != 10) && actorType == 0) ){
								game.gameState.attackMode=9;
								actionState = 9;
								break;
							}
							actionState = ( byte ) currentCmd[0];
							break;
						case CMD_WAIT:
							waitTicks = 1;
							waitTotal = currentCmd[1];
							break;
						case CMD_FACE:
							actionState = 1;
							direction = ( byte ) currentCmd[1];
							break;
					}
				} else {
					// Sets phase 3 before opening the dialog, so advanceFrame keeps running demo
					// updates while it is shown.
					game.setPhase( (byte) 3 );
					// Negative commands are 1-based, so {-53} selects 52. Only index 51 on stage 1
					// sets partnerFollows, and every other negative command clears it.
					game.openDialog( 3, 0, direction, Math.abs( currentCmd[0] ) - 1 );
					if(GameState.activeStage==1&& Math.abs( currentCmd[0] ) - 1==51)  partnerFollows = true;
					else   partnerFollows =  false;
				}
			}
		} catch ( Exception e ) {
			System.out.println( "next demo action ex =  " + e + " debug = " + debug );
		}
	}

	/**
	 * Required before advanceFrame, getLastFrame or draw, all of which index frames. It resets the
	 * frame cursor but leaves actionState and direction as they were.
	 */
	public void initAnimation( int x, int y, int variant, byte[][] frames ) {
		this.posX = x;
		this.posY = y;
		this.variant = ( byte ) variant;
		this.frameTable = frames;
		frameIndex = 0;
	}

	/**
	 * The effect sprite moves only while it is active. Only actorType 0 pulls the camera, using
	 * dirIndex to choose which axis to recentre.
	 */
	public void moveBy( int dx, int dy, int dirIndex ) {
		this.posX += dx;
		this.posY += dy;
		if ( this.effect.isActive() ) {
			this.effect.move( dx, dy );
		}
		if ( actorType == 0 ) scrollCamera( dirIndex );
	}

	/**
	 * Tests a 24 by 32 box at the moved position against the screen bounds, inclusive. Example:
	 * posX 200 with dx 4 and screenWidth 240 gives 228 ≤ 240, which is allowed.
	 */
	public boolean canMoveTo( int dx, int dy) {
		if ( (posX + dx >= 0 && posY + dy >= 0&& posX + dx + 24 <= GameScreen.screenWidth
			&& posY + dy + 32 <= GameScreen.screenHeight))
			return true;
		else
			return false;
	}

	public void setPosition( int x, int y ) {
		this.posX = x;
		this.posY = y;
	}

	public void setVariant( byte variant ) {
		this.variant = variant;
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public int getVariant() {
		return this.variant;
	}

	public int getLastFrame() {
		if(actionMap[mapAction( actionState )]==-1)
		     return frameIndex;
		return frameTable[actionMap[mapAction( actionState )] + variant].length - 1;
	}

	/**
	 * Per-tick animation step. At the end of a row the actor switches to nextAction through
	 * setAction, which resets frameIndex to 0.
	 */
	public void advanceFrame() {
		switch ( actionState ) {
			case ACTION_STUN:
			case ACTION_STUN_HEAVY:
				if ( holdCount == 0 ) {
					if ( frameIndex < frameTable[actionMap[mapAction( actionState )] + variant].length - 1 ) {
						frameIndex++;
						break;
					}
					setAction( nextAction );

				} else {
					holdCount--;
				}
				break;
			default:if(actionMap[mapAction( actionState )]!=-1) {
				if ( frameIndex < frameTable[actionMap[mapAction( actionState )] + variant].length - 1 ) {
					frameIndex++;
					break;
				}
				setAction( nextAction );
			}
				break;
		}
		// comboStep is cleared only on a call where delayTimer is already 0.
		if ( delayTimer != 0 ) delayTimer--;
		else comboStep = 0;
		if ( GameCanvas.phase == 0||GameCanvas.phase == 3 )
			updateDemo();
	}

	/**
	 * Uses a box from posX-8 to posX+8 and from posY-16 to posY, with inclusive edges. Example:
	 * rect (100, 50, 20, 20) and actor (95, 60) gives 103 ≥ 100, 87 ≤ 120, 60 ≥ 50 and 44 ≤ 70, so
	 * it hits.
	 */
	public final boolean hitsRect( int rectX, int rectY, int rectW, int rectH ) {
		if ( (posY) >= rectY && (posY - 16) <= ((rectY) + rectH) && (posX + 8) >= rectX && ((posX) - 8) <= ((rectX) + rectW) ) return true;
		return false;
	}

	/**
	 * The expressions reduce to a 30 by 30 box from posX-15 to posX+15 and from posY-30 to posY,
	 * tested inclusively against the rectangle.
	 */
	public boolean overlapsRect( int rectX, int rectY, int rectW, int rectH ) {
		if ( (((posY - 30) + 30) >= rectY && (posY -30) <= ((rectY) + rectH) && ((posX - 15) + 30) >= rectX && ((posX) - 15) <= ((rectX) + rectW)) ) return true;
		return false;
	}

	/**
	 * Copies direction into variant so the new row matches facing, then resets the frame cursor
	 * and step offsets. Walking actions get a 4 px step along the facing axis.
	 */
	public void setAction( byte action ) {
		this.actionState = action;
		variant = direction;
		// advanceFrame calls setAction(nextAction) when a row runs out, so action 2 restarts as
		// itself and every other action falls back to action 1.
		if(action==ACTION_IMMUNE)
			nextAction=ACTION_IMMUNE;
		else
			nextAction =ACTION_IDLE;
		frameIndex = 0;
		offsetX = 0;
		offsetY = 0;
		magicQueued = false;
		switch ( this.actionState ) {
			case ACTION_IDLE:
			case ACTION_IMMUNE:
				if(GameCanvas.phase != 0&&GameCanvas.phase!=3)
					this.onActionStart();
				break;
			case ACTION_MOVE:
			case ACTION_MOVE_ALT:
			case ACTION_COMBO2:
				switch ( variant ) {
					case FACING_UP:
						offsetY -= 4;
						break;
					case FACING_DOWN:
						offsetY += 4;
						break;
					case FACING_LEFT:
						offsetX -= 4;
						break;
					case FACING_RIGHT:
						offsetX += 4;
						break;
				}
				break;
			case ACTION_STRIKE:
			case ACTION_COMBO3:
				switch ( actorType ) {
					// The effect spawns at the effectSpawnOffsets pair for this facing; for example,
					// variant 2 uses (-22, 0).
					case 3:              if ( !effect.isActive() )
							effect.initSprite( posX + effectSpawnOffsets[2 * variant], posY + effectSpawnOffsets[2 * variant + 1], 10, 10, Bullet.frameTable, Bullet.partTableA, Bullet.frameSeqA[1],
												GameScreen.statusImages[0], 1 );
						break;
				}
				break;
			// For actorType 4, these actions spawn the shared boss sprite at the player's
			// position, but only if it is not already active.
			case ACTION_SHOOT:
			case ACTION_SKILL:
			case ACTION_STRIKE_FAR:
				if ( actorType == 4 ) {
					if ( !(GameCanvas.boss.isActive()) )
						GameCanvas.boss.initSprite( (game.gameState.getX()), (game.gameState.getY()), 30, 30, Enemy.frameTableSet[14], Creature.scriptTable[14],
									GameScreen.npcFrameTableData[1][28], GameScreen.actorImages[16], 1 );

				}
				break;
		}
		// actorType 10 gets onActionStart for every action, so action 1 or 2 outside phases 0 and
		// 3 reaches it twice.
		if ( actorType == 10 ) {
			this.onActionStart();
		}
	}

	/**
	 * setAction calls this for idle and immune actions outside demo phases, and for every action
	 * when actorType is 10.
	 */
	protected abstract void onActionStart();

	/**
	 * Subclasses override this: mode 1 mirrors parts horizontally and mode 2 vertically, as
	 * handled in draw.
	 */
	byte		getDrawMode()			{
		return 0;
	}

	/**
	 * Splits the sign pair into four codes, with zero counted as non-negative. Example: (-3, 5)
	 * returns 2.
	 */
	static byte quadrantOf( int dx, int dy ) {
		if ( dx >= 0 && dy >= 0 ) return 0;
		if ( dx >= 0 && dy < 0 ) return 1;
		if ( dx < 0 && dy >= 0 ) return 2;
		return 3;
	}

	/**
	 * Draws the current frame part by part. Each part is four bytes: [0] goes to drawSprite and
	 * sets the quadrant sign, [1] is a 1-based, possibly negative clip index, and [2] and [3] are
	 * offsets. Example: [1] = -3 reads clip bytes 8 to 11 (source x, source y, width, height).
	 * Parts with [1] equal to 0 are skipped. For heroClass 2, the player (actorType 0) reads
	 * Enemy.frameTable2 instead.
	 */
	public void draw(Graphics graphics ) {
		int srcX=0,srcY=0;
		int localX=0,localY=0;
		byte flipType=0;
		int bug = 0;
		try {
			if ( actionMap[mapAction( actionState )] != -1 ) {
				bug = 1;
				int frameId      = frameTable[actionMap[mapAction( actionState )] + variant][frameIndex] - 1;
				if ( frameId >= 0 ) {
					byte[]            clip = new byte[4];
					bug = 2;
					byte[] parts  = Creature.scriptTable[picId][frameId];
					for ( int part = 0; part < parts.length / 4; part++ ) {
					int base = part * 4;
						bug = 4;
					int clipBase = (Math.abs( parts[base + 1] ) - 1) * 4;
					for ( int k = 0; k < clip.length && parts[base + 1] != 0; k++ ) {
						if ( GameCanvas.heroClass == 2 && actorType == 0 )
								clip[k] = Enemy.frameTable2[clipBase + k];
						else
					clip[k] = Enemy.frameTableSet[picId][clipBase + k];
					}
						bug = 5;
					if ( parts[base + 1] != 0 ) {
						flipType = quadrantOf( parts[base], parts[base + 1] );

						// source coordinates are stored as signed bytes
						srcX = clip[0] < 0 ? clip[0] + 255 : clip[0];
						srcY = clip[1] < 0 ? clip[1] + 255 : clip[1];
						bug = 6;
							switch ( getDrawMode() ) {

								case 1:
									localX = GameScreen.toScreenX((  this.posX ) - parts[base + 2] - clip[2]);
									localY = GameScreen.toScreenY( ( this.posY ) + parts[base + 3]);
									// Mirroring in x subtracts both the part offset and the clip
									// width so the part lands on the opposite side, and swaps flip
									// codes 0 and 1, and 2 and 3.
									flipType =  (new byte[] { 1, 0, 3, 2 })[flipType];
									    GameScreen.drawSprite( graphics, srcX, srcY, clip[2], clip[3], localX, localY, flipType, parts[base]);
								    break;
								case 2:  localX  = GameScreen.toScreenX( (this.posX + parts[base + 2] ) );
									localY  = GameScreen.toScreenY( (this.posY  - parts[base + 3] ) );
									// Mirroring in y negates the part's y offset and swaps flip
									// codes 0 and 2, and 1 and 3.
									flipType =  ( new byte[] { 2, 3, 0, 1 } )[flipType];
									GameScreen.drawSprite( graphics, srcX, srcY, clip[2], clip[3], localX, localY, flipType, parts[base]);
							     	break;
							case 0:
							     localX = GameScreen.toScreenX(  posX + parts[base + 2] );
							     localY = GameScreen.toScreenY( posY + parts[base + 3]);
							     GameScreen.drawSprite( graphics,srcX, srcY, clip[2], clip[3], localX, localY, flipType, parts[base]);

						    break;
					}
					}
				}
				}
					// Inside the row check, so the effect is drawn only when the current action
					// has a row.
					if ( effect.isActive() ) {
						effect.draw( graphics );
					}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			System.out.println( "draw actor error:" +  e  + " type:" + actorType + "  f_index : " +
								frameIndex + "  picID :" + picId + "  bug =" + bug + "  Cartoon[action_id(action_state)" +
									" :" + actionMap[mapAction( actionState )] + " action_id(action_state) :" + mapAction( actionState ) );
		}
	}

	/**
	 * Eases the camera toward centring the actor on the axis of movement, keeping the other axis,
	 * with the target clamped to the map. It moves 2 px per call while more than 8 px away, then
	 * snaps. Example: cameraX 100 and target 120 pass through 102, 104 and so on to 112, then snap
	 * to 120.
	 */
	private void scrollCamera( int dirIndex ) {
		int scrollStep = 2;
		int mapWidth = GameScreen.mapTiles[0].length * GameScreen.TILE_WIDTH;
		int mapHeight = GameScreen.mapTiles.length * GameScreen.TILE_HEIGHT;

		int targetX = 0;
		int targetY = 0;
		switch ( dirIndex ) {
			case 0:
			case 1:
				targetY = posY - GameScreen.viewHeight / 2;
				targetX = GameScreen.cameraX;
				break;
			case 2:
			case 3:
				targetX = posX - GameScreen.viewWidth / 2;
				targetY = GameScreen.cameraY;
				break;
		}
		if ( targetX < 0 ) {
			targetX = 0;
		} else if ( targetX > mapWidth - GameScreen.viewWidth ) {
			targetX = mapWidth - GameScreen.viewWidth;
		}
		if ( targetY < 0 ) {
			targetY = 0;
		} else if ( targetY > mapHeight - GameScreen.viewHeight ) {
			targetY = mapHeight - GameScreen.viewHeight;
		}
	    if ( Math.abs( GameScreen.cameraX - targetX ) > 8 ) {
			if ( GameScreen.cameraX  > targetX ) {
				GameScreen.cameraX  -= scrollStep;
			} else if ( GameScreen.cameraX < targetX ) {
				GameScreen.cameraX  += scrollStep;
			}
		} else {
			GameScreen.cameraX = targetX;
		}
		if ( Math.abs( GameScreen.cameraY - targetY ) > 8 ) {
			if ( GameScreen.cameraY  > targetY ) {
				GameScreen.cameraY  -= scrollStep;
			} else if ( GameScreen.cameraY < targetY ) {
				GameScreen.cameraY  += scrollStep;
			}
		} else {
			GameScreen.cameraY = targetY;
		}
	}

	/**
	 * Returns {x, y, width, height} for an attack box in front of the actor. Example: facing 1, no
	 * side probe, heroClassId other than 1, actor at (100, 200) gives {83, 189, 35, 26}.
	 */
	public int[] computeAttackArea( int facingDir, int actorX, int actorY, int reachW, int reachH, boolean sideProbe, int heroClassId ) {
		int[] regions = new int[4];

		// Any facingDir other than 0 to 3 returns all four slots as zero.
		switch ( facingDir ) {
			case 0:
				if ( sideProbe ) {
					regions[1] = actorY - reachH - 10;
				} else {
					if ( heroClassId == 1 ) {
						regions[1] = actorY - 2 * reachH - 20;
					} else {
						regions[1] = actorY - 2 * reachH + 5;
					}
				}
				regions[0] = actorX - 12;
				// Class 1 uses a box sized by reach; other classes overwrite x and use a fixed 52
				// by 35 box.
				if ( heroClassId == 1 ) {
					regions[2] = reachW;
					regions[3] = 2 * reachH;
					break;
				}
				regions[0] = actorX - 24;
				regions[2] = 52;
				regions[3] = 35;
				break;
			case 1:
				if ( sideProbe ) {
					regions[1] = actorY - 40;
				} else {
					regions[1] = actorY - 11;
				}
				regions[0] = actorX - 17;
				regions[2] = 35;
				if ( heroClassId == 1 ) {
					regions[3] = 50;
					break;
				}
				regions[3] = 26;
				break;
			case 2:
				if ( sideProbe ) {
					regions[0] = actorX + reachW - 15;
				} else {
					if ( heroClassId == 1 ) {
						regions[0] = actorX - reachW - 25;
					} else {
						regions[0] = actorX - reachW - 10;
					}
				}
				regions[1] = actorY - 35;
				if ( heroClassId == 1 ) {
					regions[2] = 36;
				} else {
					regions[2] = 21;
				}
				regions[3] = 35;
				break;
			case 3:
				if ( sideProbe ) {
					regions[0] = actorX - reachW;
				} else {
					regions[0] = actorX + reachW - 12;
				}
				regions[1] = actorY - 35;
				if ( heroClassId == 1 ) {
					regions[2] = 40;
				} else {
					regions[2] = 21;
				}

				regions[3] = 35;
				break;
		}
		return regions;
	}

	/**
	 * Does nothing during demo phases 0 and 3, which leaves movement to the scripted sequences.
	 */
	void pickRandomDirection() {
		if ( ( GameCanvas.phase == 3 ||GameCanvas.phase == 0 )) return;
		int roll = GameScreen.randomRange( 0, 20 );

		byte newDir = -1;
		int  dx = 0;
		int  dy = 0;
		// Only rolls of 15 or more change facing and start a walk.
		if ( roll >= 15 ) {
			switch ( variant ) {

				case FACING_UP:
					dy -= 4;
					break;
				case FACING_DOWN:
					dy += 4;
					break;
				case FACING_LEFT:
					dx -= 4;
					break;
				case FACING_RIGHT:
					dx += 4;
					break;
			}

			// The probe step is 4 px in the current facing, the same step setAction applies for a
			// walk.
			if ( !canMoveTo( dx, dy )) {
				// When the step is blocked, it keeps drawing until the new direction differs from
				// the current variant, so the actor turns away. An open path takes any direction,
				// including the current one.
				while ( newDir == getVariant() || newDir == -1 ) {
					newDir = ( byte ) GameScreen.randomRange( 0, 3 );
				}
				direction = newDir;

			} else {
				direction = ( byte ) GameScreen.randomRange( 0, 3 );
			}
			setAction( ACTION_MOVE );
		}
	}

	/**
	 * Compares squared distances, so no square root is needed; the test is strict. Example: offset
	 * (3, 4) with rad 5 gives 25 < 25, which is false.
	 */
	public boolean isWithinRadius( int x, int y, int rad ) {
		int deltaX = x - this.posX;
		int deltaY = y - this.posY;
		if ( deltaX * deltaX + deltaY * deltaY < rad * rad ) return true;
		return false;
	}
}
