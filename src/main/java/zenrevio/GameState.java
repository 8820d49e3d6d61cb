/*
 * Models a player-side actor with its stats, levelling, inventory slots and per-frame behaviour:
 * the hero when actorType is 0, and another moving actor such as game.companion otherwise. The
 * constructor stores the GameCanvas in AnimatedActor.game and seeds the static slotTable, while
 * initActor and resetStats fill per-actor stats and the starting weapon in equipment[0]. update
 * advances the animation, applies map-object hazards through checkTriggers, and dispatches on
 * actionState. Walking calls interact for the hero or followPartner for others, and attack actions
 * call handleSkill on chosen frames, which routes damage through game.hitEnemies. onKeyPressed
 * mostly queues nextAction and direction, and static arrays such as slotTable, equipment and
 * walkTicks are shared by every instance.
 */
package zenrevio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameState extends AnimatedActor
{
  String playerName;
  int money;
  /**
   * Experience gathered since the last level-up. gainExp sets it back to 0 on each level, so
   * experience beyond the threshold is not carried over.
   */
  int expAccum;
  int level;
  int expToNext;
  int defense;
  int hp;
  int maxHp;
  /**
   * Set equal to maxHp by resetStats and on every level-up. mpLimit follows maxMp the same way.
   */
  int hpLimit;
  int mp;
  int maxMp;
  int mpLimit;
  int attack;
  /**
   * 5 selects the melee chain and 9 the ranged shot, as set by setDefaultAttack and
   * queueDefaultAttack. 10 is set by the star key while magic is queued. onKeyPressed branches on
   * this value for the 5 key.
   */
  int attackMode;
  /**
   * Counts paintLevelUp calls while levelUpEffect is set, from 0 to 30.
   */
  int effectFrame;
  /**
   * Stage row index chosen by enterScene from a negative scene number. For example, scene -3 gives
   * stage 2.
   */
  static int activeStage = 0;
  boolean levelUpEffect;
  boolean inScene;
  boolean canMove;
  /**
   * Set by initActor for any non-hero actor and never cleared here. chaseTarget uses it to pick an
   * enemy search radius of 80 instead of 50.
   */
  static boolean fighting = false;
  static boolean introReady;
  static boolean quitRequested;
  static int walkTicks = 0;
  static int baseSize = 32;
  /**
   * Only index 0 is used here. It holds the current weapon's item id, which findItemIndex turns
   * into an itemTable row for the attack bonus, mp cost and particle kind.
   */
  static byte[] equipment = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
  /**
   * Shared inventory of 48 rows. Column 0 equal to -1 marks a free row. addSlot fills columns 0 to
   * 3 with the item, use kind, icon frame and text line.
   */
  static int[][] slotTable = new int[48][6];
  static byte[] taskStates = new byte[18];
  /**
   * chaseTarget releases a non-moving actor only when entries 0 and 1 are both 1.
   */
  static byte[] bossDefeated = new byte[7];
  static int spareCounter = 0;
  /**
   * getSkillDamage reads the even index skill * 2, so skill 1 reads entry 2, which is 20.
   */
  static byte[] skillPower = { 15, 8, 20, 25, 35, 40, 20, 10, 25, 30, 40, 
    50, 5, 10, 10, 20, 15, 30 };
  /**
   * One flag per stage index. enterScene loads a stage only while its flag is 0.
   */
  static byte[] stageVisited = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Gives the opposite direction, swapping 0 with 1 and 2 with 3. The codes are 0 up, 1 down, 2
   * left and 3 right, as stepForward and faceTarget move and turn by them.
   */
  static byte[] dirMap = { 1, 0, 3, 2 };
  /**
   * Starting contents of slotTable rows 0 and 1, four columns each, copied by resetSlots.
   */
  static byte[][] defaultSlots = { { 0, 1, 3, 0 }, { 1, 2, 4, 1 } };
  /**
   * initActor picks rows 0 to 2 by heroClass and row 3 for every other actorType. Entries equal to
   * -1 appear in slots that the hero rows fill.
   */
  final byte[][] actionMaps = {
    {
      0, 4, 8, 12, 8, 16, 20, 24, -1, 28 }, 
    { 0, 4, 8, 12, 8, 16, 20, 24, -1, 28 }, 
    { 0, 4, 8, 12, 8, 16, 20, 24, -1, 28 }, 
    { 0, 4, 8, 12, -1, -1, -1, 8, -1, -1 } };
  /**
   * takeHit chooses the base by index. 50 is used for kind 0 traps and 20 for kinds 2, 5, 6 and 7,
   * before defense scaling.
   */
  byte[] damageBase = { 50, 20 };
  /**
   * interact copies a whole linkTable row here before switching to phase 10, so its length must
   * not exceed 16.
   */
  static short[] checkpoints = new short[16];
  static final String[] hints = { 
    "去商店老板娘那取酒", 
    "前往天狮岭", 
    "把酒带给师父", 
    "前往魔天洞", 
    "前往贤德殿", 
    "消灭紫云洞所有的敌人", 
    "与白鹤童子会合", 
    "前往松江城", 
    "前往太兴殿", 
    "前往玄真塔三层", 
    "给芷琪妹妹送药", 
    "前往天雷塔", 
    "前往松江城", 
    "前往慈云寺", 
    "前往青螺塔", 
    "转答谢意", 
    "前往慈云寺", 
    "前往慈云寺", 
    "帮师父到老板娘那把酒取回", 
    "帮老板娘找回五件金禅甲", 
    "把酒带给师父", 
    "在魔天洞里找到啸天虎", 
    "解救武陵王", 
    "消灭紫云洞所有的敌人", 
    "到祥雨村找到白鹤童子", 
    "找到轩辕道长", 
    "找到李丞相", 
    "杀掉暴君", 
    "将真元归心丹送给芷琪妹妹", 
    "打失石化兵俑", 
    "向轩辕道长汇报", 
    "将千年青螺带给极乐真人", 
    "将千年青螺打回原形", 
    "向极乐真人转答武陵王的谢意", 
    "将啸天虎带给极乐真人", 
    "拜见师父", 
    "与商店老板娘对话", 
    "消灭天狮岭的山贼", 
    "与极乐真人对话", 
    "魔天洞在天狮岭的尽头", 
    "杀死贤德殿里的敌人", 
    "紫云洞有大批的侵兵", 
    "与白鹤童子会合", 
    "与松江城的轩辕道长对话", 
    "与李丞相对话", 
    "暴君在玄真塔的三层", 
    "去慈云寺商店够买真元归心丹送给桃园村的芷琪妹妹", 
    "石化兵俑在天雷塔三层", 
    "轩辕道长在松江城里等你", 
    "村子里的时空门可以让你很快回到慈云寺", 
    "千年青螺死后会变成一颗青螺", 
    "极乐真人在慈云寺中", 
    "将啸天虎带给极乐真人", 
    "师父在慈云寺的屋子里等你", 
    "左软键弹出菜单", 
    "*键使用魔法", 
    "0键弹出小地图", 
    "加油啊，新挑战等待着你。" };
  /**
   * Twelve strings, grouped four per hero class in class order.
   */
  static final String[] classTexts = { 
    "剑客", 
    "双手剑", 
    "烈炎追魂火", 
    "攻防能力平衡，适用于近距离与敌人对战。", 
    "游侠", 
    "矛", 
    "弯月浩苍穹", 
    "超强的攻击能力，可一同消灭所有围攻的敌人。", 
    "射手", 
    "弓", 
    "真元之光", 
    "远距离攻击，是锻炼技能与智慧的职业。" };

  public static final short[] classButtonClips = { 25, 0, 23, 25, 25, 27, 23, 
    25, 0, 0, 25, 25, 0, 27, 
    25, 25, 48, 0, 27, 27, 
    48, 27, 27, 27 };
  public static final short[] classButtonXY = { 42, 42, 175, 41, 108, 41 };
  public static final short[] animOffsets = { 0, 3, 34, 33, 61, 4, 30, 32, 
    0, 3, 34, 33, 34, 2, 27, 34, 
    91, 0, 29, 36, 120, 2, 28, 34, 
    91, 0, 29, 36, 148, 2, 30, 34, 
    178, 3, 28, 33, 206, 4, 33, 32, 
    178, 3, 28, 33, 239, 3, 26, 33 };

  public static final short[] spriteOffsets = { 36, 189, 39, 190, 36, 189, 
    43, 188, 39, 189, 39, 188, 39, 189, 
    39, 189, 39, 186, 39, 188, 39, 186, 
    37, 189 };

  /**
   * Because slotTable is static, constructing any instance resets the inventory seen by all
   * instances. Rows 2 and up become -1, and resetSlots then rewrites rows 0 and 1.
   */
  public GameState(GameCanvas game)
  {
    AnimatedActor.game = game;
    for (int i = 2; i < slotTable.length; ++i)
      for (int j = 0; j < slotTable[i].length; ++j)
        slotTable[i][j] = -1;
    resetSlots();
  }
  /**
   * Only the first four columns of rows 0 and 1 are written. Columns 4 and 5 keep whatever they
   * held.
   */
  void resetSlots() {
    for (int i = 0; i < defaultSlots.length; ++i)
      for (int j = 0; j < defaultSlots[i].length; ++j)
        slotTable[i][j] = defaultSlots[i][j];
  }

  /**
   * Returns 1 only for variant 2, the variant that stepForward moves toward smaller x.
   */
  byte getDrawMode()
  {
    return (byte)(this.variant == 2 ? 1 : 0);
  }

  /**
   * The attack value adds the column 6 bonus of whatever item id equipment[0] holds at call time.
   * resetStats is what writes the starting weapon there. The three spare parameters are not read.
   */
  public void initActor(String name, int x, int y, int dir, int level, int hp, int defense, int attackBase, int spare1, int spare2, int spare3, int mp, int money, int actorType, boolean canMove)
  {
    if (actorType == 0) {
      // heroClass must be 0 to 2 here, because row 3 of actionMaps belongs to non-hero actors.
      this.actionMap = this.actionMaps[GameCanvas.heroClass];
      initAnimation(x, y, dir, GameScreen.actorFrameTable[GameCanvas.heroClass]);
      this.picId = 0;
      this.canMove = canMove;
    } else {
      this.actionMap = this.actionMaps[3];
      initAnimation(x, y, dir, GameScreen.actorFrameTable[3]);
      this.picId = 1;
      this.canMove = canMove;
      fighting = true;
    }
    this.playerName = name;
    this.level = level;
    this.hp = hp;
    this.defense = defense;
    this.mp = mp;
    this.money = money;
    this.attack = (attackBase + GameScreen.itemTable[GameScreen.findItemIndex(equipment[0])][6]);
    this.effect.setActive(false);
    this.holdCount = 0;
    this.direction = ((byte)dir);
    this.actorType = actorType;
    this.inScene = true;
    // Actions start at 1, the idle action that update and onKeyPressed fall back to.
    this.actionState = 1;
    this.nextAction = 1;
  }

  void resetStats()
  {
    // Level, hp, mp, attack and defense are not touched here. They come from initActor.
    this.expAccum = 0;
    this.expToNext = 100;
    this.maxHp = 500;
    this.hpLimit = 500;
    this.maxMp = 50;
    this.mpLimit = 50;
    // heroClass 0, 1 and 2 give 40, 44 and 48 in equipment[0]. That item id is looked up with
    // findItemIndex for the attack bonus (column 6), mp cost (column 9) and particle kind (column
    // 12).
    byte base = ((byte)(20 + GameCanvas.heroClass * 4));
    equipment[0] = ((byte)(base + 20));
    setDefaultAttack();
  }

  /**
   * Makes the same class choice as queueDefaultAttack, but leaves nextAction alone.
   */
  void setDefaultAttack() {
    if (GameCanvas.heroClass == 2)
      this.attackMode = 9;
    else
      this.attackMode = 5;
  }
  /**
   * Returns true only when a melee action (5, 13 or 14) gets 1 back from hitEnemies for its strike
   * box. Every other path returns false. Action 10 drains mp by a percent of maxMp taken from item
   * column 9. For example, if that column held 20 and maxMp were 50, mp would drop by 10. The
   * drain is skipped while phase is 0.
   */
  boolean handleSkill() {
    int hitDamage = 0;
    int damageMode = 0;
    int holdTicks = 0;
    // For the hero with item column 1 equal to 3, only the mp drain below runs, and attackMode is
    // held at 9.
    if ((GameScreen.itemTable[GameScreen.findItemIndex(equipment[0])][1] - 1 == 2) && (this.actorType == 0))
    {
      this.attackMode = 9;
      if (this.actionState == 10) {
        if (GameCanvas.phase != 0) {
          this.mp -= this.maxMp * GameScreen.itemTable[GameScreen.findItemIndex(equipment[0])][9] / 100;
        }
      }
    }
    else {
      int areaX = 0;
      int areaY = 0;

      // Default box size. The follow-up probes in the melee case keep this width and height,
      // together with the strike area's size when computeAttackArea set it.
      int areaW = 35;
      int areaH = 21;
      int facing = getVariant();
      switch (this.actionState) {
      case 5:
      case 13:
      case 14:
        // Only the x and y of each computeAttackArea result are used for the probes below. Their
        // width and height come from this strike area.
        int[] area = computeAttackArea(facing, this.posX, this.posY, 25, 27, false, GameCanvas.heroClass);
        areaX = area[0];
        areaY = area[1];
        areaW = area[2];
        areaH = area[3];
        break;
      case 11:
      case 12:
        // Actions 11 and 12 use a 240 by 320 box starting 64 pixels left of the actor and 65 above
        // it.
        areaX = this.posX - 64;
        areaY = this.posY - 48 - 17;
        areaW = 240;
        areaH = 320;
        break;
      default:
        break;
      }
      switch (this.actionState) {
      case 5:
      case 13:
      case 14:
        int attackValue = getAttack();
        if (AnimatedActor.game.hitEnemies(areaX, areaY, areaW, areaH, attackValue, 0, 0, this.actionState) == 1) {
          // Each landed melee hit charges mp by 1 up to maxMp. The star key needs mp to equal
          // maxMp, so these hits are what make magic available.
          if (this.mp < this.maxMp)
            ++this.mp;
          return true;
        }

        int sideFacing = getVariant();
        int[] frontArea = computeAttackArea(facing, this.posX, this.posY, 41, 35, false, GameCanvas.heroClass);
        int frontX = frontArea[0];
        int frontY = frontArea[1];
        // When nothing was hit, an enemy straight ahead leaves the facing unchanged. An enemy
        // only to the side turns the actor to dirMap[facing].
        if (AnimatedActor.game.hitEnemies(frontX, frontY, areaW, areaH, 0, 0, 0, 0) == 1) {
          return false;
        }
        int[] sideArea = computeAttackArea(sideFacing, this.posX, this.posY, 25, 35, true, GameCanvas.heroClass);
        int sideX = sideArea[0];
        int sideY = sideArea[1];
        if (AnimatedActor.game.hitEnemies(sideX, sideY, areaW, areaH, 0, 0, 0, 0) == 1) {
          this.direction = dirMap[facing];
        }
        break;
      case 10:
        if (GameCanvas.phase != 0)
          this.mp -= this.maxMp * GameScreen.itemTable[GameScreen.findItemIndex(equipment[0])][9] / 100;
        break;
      case 11:
        // getSkillDamage(1) gives attack + level + 20. For example, attack 30 at level 5 deals 55.
        int damage = getSkillDamage(1);
        AnimatedActor.game.hitEnemies(areaX, areaY, areaW, areaH, damage, 0, 0, 0);

        break;
      case 12:
        // hitDamage to holdTicks are never changed, so action 12 passes zeros.
        AnimatedActor.game.hitEnemies(areaX, areaY, areaW, areaH, hitDamage, damageMode, holdTicks, 0);
        break;
      default:
        break;
      }
    }

    return false;
  }
  /**
   * Waits for the last death frame before removing the actor from the scene. Only the hero then
   * opens end screen 6.
   */
  void finishDying() {
    if (getLastFrame() == this.frameIndex) {
      this.inScene = false;
      if (this.actorType == 0)
        AnimatedActor.game.enterEndScreen((byte)6);
    }
  }

  public void takeHit(int index) {
    // Damage is scaled by the hero's defense, even when another actor is hit. For example, with
    // defense 20, index 0 deals 50 * 80 / 100 = 40.
    reduceHp(this.damageBase[index] * (100 - AnimatedActor.game.gameState.defense) / 100);
  }

  public void checkTriggers() {
    // Kind -1 marks an unused map object slot. Each damaging kind hurts only on one frame index.
    for (int i = 0; i < GameCanvas.mapObjects.length; ++i)
      if (GameCanvas.mapObjects[i].type != -1)
        if (GameCanvas.mapObjects[i].overlaps(this.posX + this.offsetX, this.posY + this.offsetY, 16, 16)) {
          switch (GameCanvas.mapObjects[i].type) {
          case 0:
            if (GameCanvas.mapObjects[i].getFrameIndex() == 2) {
              takeHit(0);
            }

            break;
          case 6:
          case 2:
            if (GameCanvas.mapObjects[i].getFrameIndex() == 0) {
              takeHit(1);
            }
            break;
          case 7:
          case 5:
            if (GameCanvas.mapObjects[i].getFrameIndex() == 2) {
              takeHit(1);
            }
            break;
          case 8:
            // Kind 8 carries the actor by the object's offset. An idle actor adds its own offset
            // too. A walking one adds it only when findPlatformAt finds something under the next
            // step.
            switch (this.actionState) {
            case 1:
              if (GameCanvas.mapObjects[i].switchedOn) {
                moveBy(GameCanvas.mapObjects[i].stepX + this.offsetX, GameCanvas.mapObjects[i].stepY + this.offsetY, GameCanvas.mapObjects[i].scrollDir);
              }
              break;
            case 3:
              if (AnimatedActor.game.findPlatformAt(this.posX + this.offsetX, this.posY + this.offsetY, 16, 16) >= 0) {
                if (GameCanvas.mapObjects[i].switchedOn)
                  moveBy(GameCanvas.mapObjects[i].stepX + this.offsetX, GameCanvas.mapObjects[i].stepY + this.offsetY, GameCanvas.mapObjects[i].scrollDir);
              }
              else if (GameCanvas.mapObjects[i].switchedOn) {
                moveBy(GameCanvas.mapObjects[i].stepX, GameCanvas.mapObjects[i].stepY, GameCanvas.mapObjects[i].scrollDir);
              }
              break;
            default:
              break;
            }
            break;
          default:
            break;
          }
        }
  }

  public void update()
  {
    try {
      // The frame is advanced first, so every frameIndex test below sees the new frame.
      super.advanceFrame();
      // actorType 10 ignores map object triggers.
      if (this.actorType != 10)
        checkTriggers();
      switch (this.actionState) {
      case 3:
      case 4:
        if (!this.canMove) {
          setAction((byte)1);
        } else {
          // walkTicks is static, so walking ticks of every instance add to it. Only a released
          // direction key clears it.
          walkTicks += 1;
          // after two steps in a row the stride doubles
          if (walkTicks >= 2) {
            if (GameCanvas.phase != 0)
              this.setOffset(4);
          }
          if (this.actorType == 0) {
            interact();
          }
          else
            followPartner();
        }
        break;
      case 5:
        boolean hit = false;
        // Frame 3 is the only frame that strikes during action 5.
        if (this.frameIndex == 3)
          hit = handleSkill();
        // A landed first strike sets comboStep to 1, so the next attack key picks action 13. Action 13
        // sets comboStep to 2 near its end, which leads to action 14, and 14 resets comboStep. Together they
        // form a three-hit chain.
        if ((this.frameIndex == 3) && (hit)) {
          this.comboStep = 1;
          this.delayTimer = 3;
        }
        break;
      case 6:
        // Action 6 turns into the dying action 7 only once hp has fallen to 0 or below.
        if (this.hp <= 0)
          this.actionState = 7;
        break;
      case 7:
        finishDying();
        break;
      case 9:
      case 11:
        // Actions 9 and 11 each fire one bullet, on frame 2, in the current variant.
        if (this.frameIndex == 2)
          AnimatedActor.game.firePlayerBullet(2, this.variant);
        break;
      case 10:
        if (this.frameIndex == 0) {
          handleSkill();
        }
        if (this.frameIndex < 6) {
          // Particles appear on frames 0 to 5, and their kind comes from column 12 of the weapon
          // row.
          AnimatedActor.game.spawnParticles(GameScreen.itemTable[GameScreen.findItemIndex(equipment[0])][12], this.variant);
        }
        break;
      case 12:
        if (this.frameIndex == 1) {
          handleSkill();
        }
        break;
      case 13:
        if (this.frameIndex == 1) {
          handleSkill();
        }
        // Action 13 lunges forward only while no enemy touches the 16 by 16 box ahead and the
        // road is clear.
        if (AnimatedActor.game.hitEnemies(this.posX - 8 + this.offsetX, this.posY + this.offsetY - 16, 16, 16, 0, 0, 0, 0) == -1) {
          if (GameCanvas.isRoadClear(this.posX + this.offsetX - 12, this.posY + this.offsetY - 16, 24, 16)) {
            stepForward();
          }
        }

        if (this.frameIndex == getLastFrame() - 2) {
          this.comboStep = 2;
          this.delayTimer = 3;
        }
        break;
      case 14:
        if (this.frameIndex == 1) {
          handleSkill();
        }
        if (this.frameIndex == getLastFrame()) {
          this.comboStep = 0;
          this.delayTimer = 0;
        }
        break;
      default:
        break;
      }
    }
    catch (Exception ex) {
      // Any exception during the tick is only printed. The actor keeps whatever state it had
      // reached.
      System.out.println("player update error:" + ex + " state:" + this.actionState);
    }
  }

  /**
   * Moves exactly one pixel along the variant, with 0 and 1 changing y and 2 and 3 changing x,
   * then calls moveBy with a zero offset in the same variant.
   */
  void stepForward() {
    switch (this.variant) {
    case 0:
      --this.posY;
      break;
    case 1:
      ++this.posY;
      break;
    case 2:
      --this.posX;
      break;
    case 3:
      ++this.posX;
    }
    moveBy(0, 0, this.variant);
  }

  public void onActionStart()
  {
  }

  /**
   * stepOffset is asked for twice the given step, so setOffset(4) requests an 8-pixel offset.
   */
  void setOffset(int step) {
    byte[] offset = GameScreen.stepOffset(this.variant, (byte)(2 * step), true);
    this.offsetX = offset[0];
    this.offsetY = offset[1];
  }

  /**
   * The box is 24 by 16, centered on posX + offsetX and ending at posY + offsetY. The last
   * enemy test uses the current position without the offset.
   */
  boolean isPathClear() {
    int left = this.posX + this.offsetX - 12;
    int top = this.posY + this.offsetY - 16;

    if (GameCanvas.isRoadClear(left, top, 24, 16)) {
      if ((GameCanvas.findUnitHit(left, top, 24, 16, -1) == -1) && (AnimatedActor.game.findObstacleHit(left, top, 24, 16) == -1) && (AnimatedActor.game.findNpcHit(left, top, 24, 16) == -1) && (GameCanvas.findPitHit(left, top, 24, 16) == -1))
      {
        if (AnimatedActor.game.hitEnemies(this.posX - 12, this.posY - 16, 24, 16, 0, 0, 0, 0) == -1) {
          return true;
        }
      }
    }

    return false;
  }

  public void interact()
  {
    try {
      int left = this.posX + this.offsetX - 12;
      int top = this.posY + this.offsetY - 16;
      // Interaction probes a 16-wide box, narrower than the 24-wide walking box. The order of
      // checks sets priority: NPCs, then foes, units, scene links, pickups. Only when
      // all are clear does the actor take a step.
      int npcIndex = AnimatedActor.game.findNpcHit(this.posX - 8 + this.offsetX, top, 16, 16);
      if (npcIndex >= 0) {
        if (this.actorType == 0) {
          this.frameIndex = 0;
          this.actionState = 1;
          this.nextAction = 1;

          byte facing = dirMap[this.variant];
          // Clears two entries of keyState before the dialog or shop phase begins.
          GameCanvas.keyState[1] = (GameCanvas.keyState[3] = 0);
          // An NPC with a shop id opens phase 7 with that shop. Any other NPC turns toward the
          // hero through dirMap and starts a dialog.
          if (GameCanvas.npcs[npcIndex].shopId != -1) {
            GameScreen.shopId = GameCanvas.npcs[npcIndex].shopId;
            AnimatedActor.game.setPhase((byte)7);
          }
          else {
            GameCanvas.npcs[npcIndex].setStatus(true, facing);
            GameCanvas.paused = true;
            AnimatedActor.game.setPhase((byte)1);
            // paused is set just above, so the dialog opens unless setPhase clears it.
            if (GameCanvas.paused)
              AnimatedActor.game.openDialog(1, npcIndex, GameCanvas.npcs[npcIndex].variant, -1);
          }
          GameCanvas.npcs[npcIndex].refresh();
        }
      } else if (AnimatedActor.game.hitEnemies(this.posX - 8 + this.offsetX, top, 16, 16, 0, 0, 0, 0) < 1) {
        int unitIndex = GameCanvas.findUnitHit(left, top, 16, 16, -1);
        if (unitIndex != -1) {
          // A push unit is moved in the actor's variant. Value 3 is passed along with it.
          GameCanvas.pushUnits[unitIndex].handleObstacle(this.variant, 3);
        }
        else {
          int linkIndex = AnimatedActor.game.findRectHit(left, top, 16, 16);
          if (linkIndex >= 0) {
            if (this.actorType == 0)
            {
              setAction((byte)1);
              int stateId = GameCanvas.sceneLinks[linkIndex].stateId;
              short[] state = GameCanvas.sceneLinks[linkIndex].linkTable[stateId];
              // Column 3 equal to 0 means a scene link: column 5 is the scene, 6 and 7 the hero
              // position, 11 and 12 the companion's. Any other value hands the whole row to phase
              // 10 through checkpoints.
              if (state[3] == 0) {
                if (state[4] == 0)
                  enterScene(state[5], state[6], state[7], state[11], state[12]);
                else
                {
                  // Column 4 names a doorUnlocked flag, and 0 means no condition. Once hasUnlocked
                  // succeeds the flag is set, and later visits skip the check. Until then, column
                  // 10 is passed to showDialogLine.
                  if (GameCanvas.doorUnlocked[state[4]] == 0) {
                    if (AnimatedActor.game.hasUnlocked(state[4])) {
                      GameCanvas.doorUnlocked[state[4]] = 1;
                      GameScreen.sceneId = state[5];
                      setPosition(state[6], state[7]);
                      if (AnimatedActor.game.companion.canMove)
                        AnimatedActor.game.companion.setPosition(state[11], state[12]);
                      AnimatedActor.game.enterState((byte)2);
                    }
                    else
                    {
                      AnimatedActor.game.showDialogLine(state[10]);
                    }
                  }
                  else {
                    GameScreen.sceneId = state[5];
                    setPosition(state[6], state[7]);
                    if (AnimatedActor.game.companion.canMove) {
                      AnimatedActor.game.companion.setPosition(state[11], state[12]);
                    }
                    AnimatedActor.game.enterState((byte)2);
                  }
                }
              } else {
                // A linkTable row longer than the 16 entries of checkpoints makes arraycopy throw,
                // and the catch below only logs it, so the phase change to 10 is skipped.
                System.arraycopy(state, 0, checkpoints, 0, state.length);
                AnimatedActor.game.setPhase((byte)10);
              }
            }
          }
          else if (AnimatedActor.game.findObstacleHit(left, top, 16, 16) == -1) {
            if (GameCanvas.findPitHit(left, top, 16, 16) == -1) {
              int gateIndex = GameCanvas.checkGateHit(left, top, 16, 16);
              if (gateIndex >= 0)
              {
                // Pickups whose healPickup is false pass their shape to applyItem as the kind.
                // Shape 0 adds pickupValue as money, and shapes 1 and 2 also restore that percent
                // of mp or hp. Any shape above 0 adds item shape - 1 to the slots. A full
                // inventory sends slot 8 to the text effect instead.
                if (!GameCanvas.dropPool[gateIndex].healPickup) {
                  int gain = 0;
                  int slot = -1;
                  int extra = 0;
                  applyItem(GameCanvas.dropPool[gateIndex].shape, GameCanvas.dropPool[gateIndex].pickupValue);
                  if (GameCanvas.dropPool[gateIndex].shape == 0) {
                    gain = GameCanvas.dropPool[gateIndex].pickupValue;
                  } else {
                    int itemIndex = GameCanvas.dropPool[gateIndex].shape - 1;
                    slot = itemIndex;
                    // The text line stored in the slot is the item row's third-to-last column
                    // minus 1.
                    if (!addSlot(itemIndex, GameScreen.itemTable[itemIndex][1], GameScreen.itemTable[itemIndex][2], GameScreen.itemTable[itemIndex][(GameScreen.itemTable[itemIndex].length - 3)] - 1)) {
                      slot = 8;
                    }
                  }
                  AnimatedActor.game.spawnTextEffect(gain, slot, extra, this.posX, this.posY, 0, true, 3);
                }
                else {
                  // A heal pickup restores pickupValue percent of maxHp. The shown number is not
                  // clamped: 20 percent of 600 shows 120 even when healHp caps the actual gain.
                  healHp(GameCanvas.dropPool[gateIndex].pickupValue);
                  AnimatedActor.game.spawnTextEffect(0, 0, GameCanvas.dropPool[gateIndex].pickupValue * this.maxHp / 100, this.posX, this.posY, 0, true, 1);
                }
                // Clearing both flags removes the pickup, so it cannot be collected twice.
                GameCanvas.dropPool[gateIndex].healPickup = false;
                GameCanvas.dropPool[gateIndex].onGround = false;
              } else if ((!AnimatedActor.game.hasMovingPlatformAt(left, top, 16, 16)) && 
                (GameCanvas.isRoadClear(left, top, 24, 16))) {
                moveBy(this.offsetX, this.offsetY, this.variant);
              }
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      System.out.println(" playerwalk  error " + ex);
    }
  }
  /**
   * A clear road lets the actor take its full offset step. Otherwise a non-hero actor sidesteps 4
   * pixels across its heading, toward the hero. stage only labels the error message.
   */
  public void followPartner() {
    int stage = 0;
    try {
      int left = this.posX + this.offsetX - 12;
      int top = this.posY + this.offsetY - 16;
      stage = 10;
      if (GameCanvas.isRoadClear(left, top, 24, 16)) {
        stage = 1;
        moveBy(this.offsetX, this.offsetY, this.variant);
      }
      else if (this.actorType != 0)
      {
        stage = 2;
        // blocked: sidestep towards the hero
        switch (this.variant) {
        case 0:
        case 1:
          stage = 3;
          // Compares the hero's distance from x + 2 with its distance from x. For example, with
          // the hero at x 100 and the actor at 90, 8 is less than 10, so the actor moves right by
          // 4.
          if (Math.abs(AnimatedActor.game.gameState.posX - (this.posX + 2)) < Math.abs(AnimatedActor.game.gameState.posX - this.posX))
            moveBy(4, 0, this.variant);
          else {
            moveBy(-4, 0, this.variant);
          }

          break;
        case 2:
        case 3:
          stage = 4;
          if (Math.abs(AnimatedActor.game.gameState.posY - (this.posY - 2)) < Math.abs(AnimatedActor.game.gameState.posY - this.posY))
            moveBy(0, -4, this.variant);
          else
            moveBy(0, 4, this.variant);
        }
      }
    }
    catch (Exception ex)
    {
      System.out.println(" partner  walk er: " + ex + " bug :" + stage);
    }
  }

  /**
   * A moving actor more than 160 away from the target is placed on it at once. Inside that radius,
   * nearby enemies take priority over the target. Outside range, the actor walks toward the
   * target, turning on the axis with the larger distance.
   */
  void chaseTarget(int targetX, int targetY, int range)
  {
    int dx = Math.abs(targetX - this.posX);
    int dy = Math.abs(targetY - this.posY);
    if (this.canMove) {
      if (isWithinRadius(targetX, targetY, 160)) {
        int[] enemy;
        // While fighting, any enemy within 80 draws the actor toward it. Within 30 it switches to
        // action 14 instead of walking.
        if ((((enemy = AnimatedActor.game.findEnemyAt(this.posX, this.posY, 80)) != null)) && (fighting)) {
          this.nextAction = 3;
          int enemyDx = Math.abs(enemy[0] - this.posX);
          if (Math.abs(enemy[1] - this.posY) > enemyDx) {
            if (this.posY > enemy[1])
              this.direction = 0;
            else
              this.direction = 1;
          }
          else if (this.posX > enemy[0])
            this.direction = 2;
          else {
            this.direction = 3;
          }
          if (isWithinRadius(enemy[0], enemy[1], 30))
            this.nextAction = 14;
        }
        else if (isWithinRadius(targetX, targetY, range)) {
          // Out of combat only opponents within 50 are engaged, with an attack range of 25. With
          // none near, the actor stands still inside range.
          if (!fighting) {
            int[] nearEnemy;
            if ((nearEnemy = AnimatedActor.game.findEnemyAt(this.posX, this.posY, 50)) != null) {
              int nearDx = Math.abs(nearEnemy[0] - this.posX);
              if (Math.abs(nearEnemy[1] - this.posY) > nearDx) {
                if (this.posY > nearEnemy[1])
                  this.direction = 0;
                else
                  this.direction = 1;
              }
              else if (this.posX > nearEnemy[0])
                this.direction = 2;
              else {
                this.direction = 3;
              }
              this.nextAction = 3;

              if (isWithinRadius(nearEnemy[0], nearEnemy[1], 25))
                this.nextAction = 14;
            }
            else
            {
              this.nextAction = 1;
            }
          } else
            this.nextAction = 1;
        }
        else {
          this.nextAction = 3;
          if (dy > dx) {
            if (this.posY > targetY)
              this.direction = 0;
            else
              this.direction = 1;
          }
          else if (this.posX > targetX)
            this.direction = 2;
          else {
            this.direction = 3;
          }
        }
      }
      else {
        // Teleporting keeps a follower from falling too far behind.
        setPosition(targetX, targetY);
      }
    } else if ((bossDefeated[0] == 1) && (bossDefeated[1] == 1) && (isWithinRadius(AnimatedActor.game.gameState.posX, AnimatedActor.game.gameState.posY, 50))) {
      // counters[5] makes dialog line 52 show only once, but movement is enabled every time the
      // condition holds.
      if (GameCanvas.counters[5] == 0) {
        GameCanvas.counters[5] = 1;
        AnimatedActor.game.showDialogLine(52);
      }
      this.canMove = true;
    }
  }

  /**
   * Keeps drawing random points in a 50-pixel square on one side of the origin until checkSpot
   * reports a free 30 by 25 box. Only points with both coordinates multiples of 16 are tested. For
   * example, origin (100, 100) with side 1 draws from 100 to 150, where only 112, 128 and 144
   * qualify. Sides 0 and 2 behave alike, as do 1 and 3. spot[2] holds a random value from
   * randomBelow(3).
   */
  int[] findFreeSpot(int originX, int originY, int side)
  {
    int[] spot = { -1, -1, -1 };
    int[] check = { -3, -3 };
    int limitX = 0;
    int limitY = 0;
    do
    {
      switch (side) {
      case 0:
        limitY = originY - 50;
        limitX = originX - 50;

        break;
      case 1:
        limitY = originY + 50;
        limitX = originX + 50;
        break;
      case 2:
        limitX = originX - 50;
        limitY = originY - 50;
        break;
      case 3:
        limitX = originX + 50;
        limitY = originY + 50;
      }

      if ((side == 1) || (side == 3)) {
        spot[0] = GameScreen.randomBetween(originX, limitX);
        spot[1] = GameScreen.randomBetween(originY, limitY);
      } else {
        spot[0] = GameScreen.randomBetween(limitX, originX);
        spot[1] = GameScreen.randomBetween(limitY, originY);
      }
      spot[2] = GameScreen.randomBelow(3);
      if ((spot[0] % 16 == 0) && (spot[1] % 16 == 0))
        check = checkSpot(spot[0], spot[1], 30, 25);
    }
    while ((check[0] != -2) && (check[1] != -2));
    return spot;
  }
  /**
   * Returns {0, 0} at the first blocker found: enemy, road, object, scene link, unit, obstacle or
   * a failed canPass. It returns {-2, -2} when none applies, and null if a check throws.
   */
  int[] checkSpot(int x, int y, int width, int height) {
    try {
      int[] result = { 0, 0 };
      if (AnimatedActor.game.hitEnemies(x, y, width, height, 0, 0, 0, 0) != -1)
        return result;
      if (!GameCanvas.isRoadClear(x, y, width, height))
        return result;
      if (AnimatedActor.game.findObjectHit(x, y, width, height) != -1)
        return result;
      if (AnimatedActor.game.findRectHit(x, y, width, height) != -1)
        return result;
      if (GameCanvas.findUnitHit(x, y, width, height, -1) != -1)
        return result;
      if (AnimatedActor.game.findObstacleHit(x, y, width, height) != -1)
        return result;
      if (!AnimatedActor.game.canPass(x, y, width, height)) {
        return result;
      }
      // -2 marks the spot as free
      result[0] = -2;
      result[1] = -2;
      return result;
    }
    catch (Exception ex) {
      System.out.println(" Partner born check err : " + ex);
    } return null;
  }

  /**
   * A tie between the distances turns the actor horizontally. For example, distX 10 and distY 10
   * give direction 2 or 3.
   */
  void faceTarget(int distX, int distY, int targetX, int targetY)
  {
    if (distY > distX) {
      if (this.posY > targetY)
        this.direction = 0;
      else
        this.direction = 1;
    }
    else {
      if (this.posX > targetX)
        this.direction = 2;
      else
        this.direction = 3;
    }
  }

  /**
   * A positive scene is entered directly at the given positions. Zero or a negative value selects
   * stage row |scene| - 1, and only rows whose column 9 equals 1 do anything. A scene of 0 gives
   * index -1, and the array access throws into the catch, which only logs.
   */
  void enterScene(int scene, int x, int y, int partnerX, int partnerY)
  {
    try {
      if (scene > 0) {
        GameScreen.sceneId = scene;
        setPosition(x, y);
        if (AnimatedActor.game.companion.canMove)
          AnimatedActor.game.companion.setPosition(partnerX, partnerY);
        AnimatedActor.game.enterState((byte)2);
      }
      else {
        activeStage = (byte)Math.abs(scene) - 1;
        switch (GameCanvas.stageRows[activeStage][9]) {
        case 1:
          // stageVisited makes the stage load only on the first visit to this index. Later visits go
          // straight to the scene in column 2.
          if (stageVisited[activeStage] == 0) {
            AnimatedActor.game.loadStage(activeStage);

            stageVisited[activeStage] = 1;
          } else {
            // On a revisit the companion is not repositioned, unlike the positive-scene path.
            GameScreen.sceneId = GameCanvas.stageRows[activeStage][2];
            setPosition(x, y);
            AnimatedActor.game.enterState((byte)2);
          }

          break;
        default:
          break;
        }
      }
    }
    catch (Exception ex) {
      System.out.println("IntoCartoon err:  " + ex);
    }
  }

  public void onKeyPressed(int directionKey, int actionKey)
  {
    // Directions are taken only while idle or walking and while no magic is queued. -1 to -4 are
    // common device arrow codes.
    if (((this.actionState == 3) || (this.actionState == 1)) && !AnimatedActor.magicQueued) {
      switch (directionKey) {
      case -4:
      case Canvas.KEY_NUM6:
        this.nextAction = 3;
        this.direction = 3;

        break;
      case -3:
      case Canvas.KEY_NUM4:
        this.nextAction = 3;
        this.direction = 2;

        break;
      case -2:
      case Canvas.KEY_NUM8:
        this.nextAction = 3;
        this.direction = 1;

        break;
      case -1:
      case Canvas.KEY_NUM2:
        this.nextAction = 3;
        this.direction = 0;

        break;
      default:
        // Any other direction code while walking ends the walk. It jumps to the last walk frame,
        // queues idle and resets walkTicks.
        if (this.actionState != 1) {
          this.nextAction = 1;
          this.frameIndex = getLastFrame();
          walkTicks = 0;
        }
        break;
      }
    }

    switch (actionKey) {
    // The magic action starts only with full mp.
    case Canvas.KEY_STAR:
      if (this.mp == this.maxMp) {
        this.attackMode = 10;
        this.nextAction = 10;
        AnimatedActor.magicQueued = true;
      }
      break;
    case Canvas.KEY_NUM0:
      GameCanvas.miniMapShown = !GameCanvas.miniMapShown;
      break;
    // Every branch returns, so nothing falls through to default.
    case Canvas.KEY_NUM5:
      switch (this.attackMode) {
      case 9:
        // For heroClass 0 or 1, queueDefaultAttack then overwrites this with action 5 and sets
        // attackMode back to 5.
        this.nextAction = 9;
        queueDefaultAttack();
        return;
      case 10:
        // Once the queued magic has been used, the 5 key restores the class's default attack mode.
        // While it is still pending, the key does nothing.
        if (!AnimatedActor.magicQueued) {
          queueDefaultAttack();
        }
        return;
      default:
        if (!AnimatedActor.magicQueued) {
          // comboStep comes from update: 1 after a landed first strike, 2 near the end of action
          // 13.
          switch (this.comboStep) {
          case 0:
            this.nextAction = 5;
            break;
          case 1:
            this.nextAction = 13;
            break;
          case 2:
            this.nextAction = 14;
            break;
          default:
            break;
          }
        }
        return;
      }
    default:
      break;
    }
  }

  void queueDefaultAttack()
  {
    if (GameCanvas.heroClass == 2) {
      this.attackMode = 9;
      this.nextAction = 9;
    } else {
      this.attackMode = 5;
      this.nextAction = 5;
    }
  }

  /**
   * Draws the actor on every call. While levelUpEffect is set, the level-up text is drawn on
   * effectFrame 0, 4, and so on up to 28, which is 8 times, and the effect ends when the count
   * reaches 30. Anchor 20 is Graphics.TOP | Graphics.LEFT.
   */
  void paintLevelUp(Graphics graphics) {
    draw(graphics);
    if (this.levelUpEffect) {
      graphics.setColor(65535);
      // blink the level-up text for 30 frames
      if ((this.effectFrame >= 0) && (this.effectFrame < 30)) {
        if (this.effectFrame % 4 == 0) {
          graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
          graphics.drawString(GameScreen.uiTexts[46], GameScreen.toScreenX(this.posX - 10), GameScreen.toScreenY(this.posY - 50), 20);
        }
      }
      else if (this.effectFrame >= 30) {
        this.levelUpEffect = false;
        this.effectFrame = 0;
      }

      this.effectFrame += 1;
    }
  }

  void addMoney(int amount)
  {
    this.money += amount;
  }

  void subtractMoney(int amount) {
    this.money -= amount;
  }

  int getMaxHp() {
    return this.maxHp;
  }

  int getLevelPoints() {
    return this.expToNext;
  }

  void setStats(int maxHp, int expToNext) {
    this.maxHp = maxHp;
    this.expToNext = expToNext;
  }

  public void gainExp(int amount) {
    // Adds the experience, then levels up while the total reaches the threshold. Each level resets
    // expAccum to 0 and computes the next threshold as 30 * (L * L + 5 * L) - 80 for the new level
    // L. Reaching level 2 sets 30 * 14 - 80 = 340. The reset means at most one level is gained per
    // call, and any excess is dropped.
    for (this.expAccum += amount; this.expAccum >= this.expToNext; this.expToNext = (30 * (this.level * this.level + this.level * 5) - 80)) {
      this.level += 1;
      this.levelUpEffect = true;
      // Each level raises maxHp by 100 + 20 * level plus a random bonus from randomBetween(2, 6).
      // Attack and defense grow with the level in the same way. hp and mp are then refilled, but
      // maxMp itself never grows here.
      this.maxHp += 100 + this.level * 20 + GameScreen.randomBetween(2, 6);
      this.hpLimit = this.maxHp;
      this.attack += this.level * 2 + GameScreen.randomBetween(3, 5);
      this.defense += this.level + GameScreen.randomBetween(1, 2);
      this.hp = this.maxHp;
      this.mpLimit = this.maxMp;
      this.mp = this.maxMp;
      this.expAccum = 0;
    }
  }

  int getAttack() {
    return this.attack;
  }

  int getSkillDamage(int skill) {
    // For example, skill 0 reads skillPower[0] = 15, so attack 30 at level 3 gives 48.
    return this.attack + this.level + skillPower[(skill * 2)];
  }

  void healHp(int percent) {
    // The value is a percent of maxHp, clamped at maxHp. For example, 25 with maxHp 600 adds 150.
    this.hp += percent * this.maxHp / 100;
    if (this.hp > this.maxHp)
      this.hp = this.maxHp;
  }

  void healMp(int percent)
  {
    this.mp += percent * this.maxMp / 100;
    if (this.mp > this.maxMp)
      this.mp = this.maxMp;
  }

  /**
   * Kind 0 adds flat money. Kinds 1 and 2 add a percent of max mp or hp, clamped at the max. Other
   * kinds do nothing.
   */
  void applyItem(int kind, int amount)
  {
    switch (kind) {
    case 0:
      this.money += amount;
      break;
    case 1:
      this.mp += amount * this.maxMp / 100;
      if (this.mp > this.maxMp) {
        this.mp = this.maxMp;
      }
      break;
    case 2:
      this.hp += amount * this.maxHp / 100;
      if (this.hp > this.maxHp)
        this.hp = this.maxHp;
    }
  }

  public boolean clearSlot(int index)
  {
    // Only columns 0 to 3 are reset. Clearing an already empty row returns false.
    if (slotTable[index][0] != -1) {
      for (int i = 0; i < 4; ++i) {
        slotTable[index][i] = -1;
      }
      return true;
    }
    return false;
  }

  /**
   * Uses the first row whose column 0 is -1 and returns false when all 48 are taken. Equal items
   * are not merged, so each call uses a new row.
   */
  boolean addSlot(int item, int useKind, int iconFrame, int textLine) {
    for (int i = 0; i < slotTable.length; ++i) {
      if (slotTable[i][0] == -1) {
        slotTable[i][0] = item;
        slotTable[i][1] = useKind;
        slotTable[i][2] = iconFrame;
        slotTable[i][3] = textLine;

        return true;
      }
    }
    return false;
  }

  static boolean hasFreeSlot() {
    for (int i = 0; i < slotTable.length; ++i) {
      if (slotTable[i][0] == -1) {
        return true;
      }
    }

    return false;
  }

  public void reduceHp(int damage)
  {
    // Damage is ignored entirely while phase is 0.
    if (GameCanvas.phase != 0) {
      // The dead check runs before the subtraction, so the hit that takes hp to 0 or below does
      // not switch to action 7 itself. Update's action 6 or the next hit does that. For example,
      // hp 10 taking 30 leaves -20. A later hit sets hp to 0, moves to action 7, and subtracts
      // again.
      if (this.hp <= 0) {
        this.hp = 0;
        this.actionState = 7;
      }
      this.hp -= damage;

      // Resets holdCount and shows the damage number slightly above and left of the actor.
      this.holdCount = 0;
      AnimatedActor.game.spawnTextEffect(0, 0, damage, this.posX - 10, this.posY - 20, 0, true, 2);
    }
  }
}
