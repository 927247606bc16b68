/*
 * Runs a turn-based battle between the player's combatant and one opponent on a 3D stage, with a
 * pause menu drawn on top. Loading takes ten calls to advanceState, which counts a step counter
 * down from 10 so each step can use what earlier steps built; release frees everything and sets
 * the counter back to 10. Each update counts timers down and hands the turn between the sides
 * (phase 1 player, 2 opponent, 0 a timed gap). It also executes the head of the active side's
 * action queue and picks a camera and world animation from the result. drawBackdrop renders the
 * scene, and render draws the HUD, the pause menu or the end fade. Key callbacks fill the player's
 * action queue or drive the menu, and the finished flag, set by the quit dialog or the fade, makes
 * render call the MIDlet's quit.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main battle engine.
 *
 * The MenuScreen class is a simple queue-based battle engine.
 * It handles in-game user interaction and interface.
 */
public final class MenuScreen extends BaseScreen {
  /** The player's combatant. */
  private Combatant playerBoard;

  /** The opposition character. */
  private Combatant opponentBoard;

  /** The backdrop background scene. */
  private BackdropScene backdrop;

  // Timers.

  /** Time allowed for a turn. */
  private static int timeLimit = 5000;

  /** Input cool-down in milliseconds. */
  private int cooldown;

  /** Selected action category: 0 attacks, 1 spells, 2 items. */
  private int menuIndex;

  /** Direction key held in the action list (1 or 2), 0 once released. */
  private int moveMode = 32768;

  /** Whose turn it is: 1 player, 2 opponent, 0 between turns. */
  private int phase;

  /** The next phase in the round. */
  private int nextPhase;

  /** Delay before the next turn starts. */
  private int phaseTimer;

  /** Time left in the current turn. */
  private int roundTimer;

  // Scene / 3D

  /** The 3D camera used for battle choreography. */
  private Camera camera;

  /** The 3D world. */
  private World world;

  /** Groups the world, camera and stage for animation. */
  private SceneGroup sceneGroup;

  /** Camera animations, one per move. */
  private Animation[ ] camPaths;

  /** World animations, one per move. */
  private Animation[ ] targetPaths;

  /** Stage built from the world and camera. */
  private Stage stage;

  // Flags

  /** Index of the animation currently playing. */
  private int pathIndex;

  /** Whether the battle has ended. */
  private boolean roundOver;

  /** Whether the pause menu is shown. */
  private boolean menuOpen;

  /** Whether the description text scrolls backwards. */
  private boolean scrollBack;

  // Menu

  /** Width by which the description text exceeds its box. */
  private int maxScroll;

  /** Current scroll offset of the description text. */
  private int scrollPos;

  /** Time since the description text last scrolled. */
  private int scrollTimer;

  /** The item that the cursor is currently pointing at. */
  private BaseItem selectedItem;

  // Misc.

  /** Whether a combatant has been defeated. */
  private boolean resultShown;

  /** Time until both combatants return to idle. */
  private int moveTimer;

  /** Loading step counter; counts down from 10. */
  private int state = 10;

  // Fading

  /** One screen row of black pixels with the current alpha. */
  private int[ ] fadeBuffer;

  /** Current alpha level of the fading. */
  private int fadeLevel;

  /** Whether the screen is fading out after the battle. */
  private boolean fading;

  /** Whether the move animation is advanced in mode 4. */
  private boolean lastWasBonus;

  /** Whether the idle animation has been started since the last move. */
  private boolean spawnedMove;

  // Submenu

  /** The position of the cursor in the pause menu. */
  private int menuCursor;

  /** Collection of contents to display in the pause menu. */
  private String[ ] menuLabels;

  /** Whether the quit dialog is open. */
  private boolean submenuOpen;

  /** The information dialogue box class. */
  private DialogBox dialog;

  // Strings

  /** Localized texts. */
  private TextTable textTable;

  /** World time saved when the pause menu was opened. */
  private long savedTime;

  /** Whether the application should quit. */
  private boolean finished;

  /**
   * Creates the battle screen.
   */
  public MenuScreen() {
    // Loading starts at step 10; advanceState counts it down to zero.
    this.state = 10;
  }

  /**
   * Runs one loading step.
   *
   * @return The remaining step count.
   */
  public final int advanceState() {
    // Each call runs only the step matching the counter and then decrements it, so steps run from
    // 10 down to 1. A step may rely on fields set by a higher-numbered one: the text table (10)
    // for the labels (1), the camera (5) for the camera animations (4), and the animations (4) for
    // the rewind of index 20 (2).
    switch (this.state) {
      case 1: this.buildMenuLabels(); break;
      case 2:
        // Opens the first turn for the player, with a full turn timer and the attack category
        // selected.
        this.phase = 1; this.menuIndex = 0; this.roundTimer = timeLimit;
        this.menuOpen = false;
        this.roundOver = false;
        this.resultShown = false;
        // The selection is refreshed before and after prepareRound, so the description scroll
        // matches the board as it stands once the round is prepared.
        this.refreshSelection();
        Globals.player.prepareRound();
        this.refreshSelection();
        // Index 20 is the animation that update falls back to between moves; both of its tracks
        // are rewound here.
        this.pathIndex = 20;
        this.camPaths[this.pathIndex].setTime(0);
        this.targetPaths[this.pathIndex].setTime(0);
        break;
      case 3:
        try {
          Image bg;
          // The player's badge icon depends on whether the player's battle state is already
          // initialized.
          if (!this.playerBoard.isBattleInitialized())
            bg = ImageLoader.load("/BM/data/interface/R240x320/icon_ch_02.png");
          else
            bg = ImageLoader.load("/BM/data/interface/R240x320/icon_ch_08.png");
          Image badgeImage;
          // Opponent types 15 to 20 share one fixed icon; every other type uses an icon numbered
          // by the opponent's speed.
          switch (Globals.opponentType) {
            case 15: case 16: case 17: case 18: case 19: case 20:
              badgeImage = ImageLoader.load("/BM/data/interface/R240x320/icon_ch_02.png");
              break;
            default: {
              String path = "/BM/data/interface/R240x320/icon_ch_";
              // The number is zero-padded to two digits: speed 7 gives icon_ch_07.png, and speed
              // 12 gives icon_ch_12.png.
              if (this.opponentBoard.getSpeed() < 10) path += "0";
              path += this.opponentBoard.getSpeed();
              badgeImage = ImageLoader.load(path + ".png");
              break;
            }
          }
          // Any failure while loading the images is swallowed by the catch below, leaving both
          // sprites as they were.
          Sprite badge = new Sprite(bg);
          Sprite avatar = new Sprite(badgeImage);
          this.playerBoard.setSprite(badge);
          this.opponentBoard.setSprite(avatar);
        } catch (Exception ex) { }
        break;
      case 4:
        this.world = new World();
        // Builds 23 world animations, one per move index; each one gets a part bound to the world,
        // with keyframes read from target_<i>.txt.
        this.targetPaths = new Animation[23];
        ModelPart part = new ModelPart();
        for (int i = 0; i < this.targetPaths.length; i++)
          this.targetPaths[i] = new Animation();
        for (int i = 0; i < this.targetPaths.length; i++) {
          part = new ModelPart();
          part.bind(this.world);
          int[] transforms = DataLoader.loadInts("/BM/data/text/target_" + i + ".txt");
          part.keyframes = transforms;
          this.targetPaths[i].addPart(part);
        }
        // The camera gets the same treatment from cam_<i>.txt; the camera must already exist from
        // step 5.
        this.camPaths = new Animation[23];
        for (int i = 0; i < this.camPaths.length; i++)
          this.camPaths[i] = new Animation();
        for (int i = 0; i < this.camPaths.length; i++) {
          part = new ModelPart();
          part.bind(this.camera);
          int[] transforms = DataLoader.loadInts("/BM/data/text/cam_" + i + ".txt");
          part.keyframes = transforms;
          this.camPaths[i].addPart(part);
        }
        this.sceneGroup = new SceneGroup();
        this.sceneGroup.add(this.world);
        this.sceneGroup.add(this.camera);
        this.stage = new Stage(this.world, this.camera);
        // Append the stage to the group's stage list.
        if (this.sceneGroup.stages == null) {
          this.sceneGroup.stages = new Stage[1];
          this.sceneGroup.stages[0] = this.stage;
          break;
        }
        // Growing the array copies the old entries and puts the new stage in the last slot, so two
        // stages become a three-element array.
        Stage[] grownStages = new Stage[this.sceneGroup.stages.length + 1];
        System.arraycopy(this.sceneGroup.stages, 0, grownStages, 0,
            this.sceneGroup.stages.length);
        grownStages[this.sceneGroup.stages.length] = this.stage;
        this.sceneGroup.stages = grownStages;
        break;
      case 5:
        // The camera size follows the screen, and the camera is also installed as the active
        // camera of the shared 3D world.
        this.camera = Camera.create(Globals.screenWidth,
            Globals.screenHeight, 640, 100, 32000);
        this.camera.setPosition(700, 200, 0);
        this.camera.setRotation(0, 1024, 0);
        Globals.world3d.setCamera(this.camera);
        break;
      case 6: this.backdrop = new BackdropScene(Globals.backdropId); break;
      case 7: { this.opponentBoard.updateAnimation();
                this.opponentBoard.setSide(1); break; }
      case 8:
        // An opponent index of -1 builds a mirror of the player, with the same base stats and the
        // player's ready spells, ready attacks, equipped items, armors and weapons.
        if (Globals.opponentIndex == -1) {
          this.opponentBoard = new Combatant(-1, Globals.opponentType, Globals.opponentVariant, 2);
          this.opponentBoard.fighter = new Fighter(Globals.opponentName, 0, 0, 2, 0,
              300, 0, 0, 0, this.playerBoard.fighter.getHp(),
              this.playerBoard.fighter.getMp(), this.playerBoard.fighter.getSp(), 0, 0,
              this.playerBoard.fighter.getVitality(),
              this.playerBoard.fighter.getIntellect(),
              this.playerBoard.fighter.getLuck(),
              this.playerBoard.fighter.getAttackBonus(),
              this.playerBoard.fighter.getSpeedBonus(),
              this.playerBoard.fighter.getBaseAttack());
          this.opponentBoard.setLoadout(this.playerBoard.getSpellsReady());
          this.opponentBoard.setLoadout(this.playerBoard.getAttacksReady());
          this.opponentBoard.setLoadout(this.playerBoard.getEquippedItems());
          this.opponentBoard.setLoadout(this.playerBoard.getArmors());
          this.opponentBoard.setLoadout(this.playerBoard.getWeapons());
          // With more than one equipped item, two random picks (possibly the same item) are shown
          // as floating text with the item's id and amount.
          if (this.opponentBoard.getEquippedItems() != null &&
              this.opponentBoard.getEquippedItems().length > 1) {
            int itemIndex = Globals.random.nextInt(this.opponentBoard
                .getEquippedItems().length);;
            this.opponentBoard.addFloatingText(this.opponentBoard
                .getEquippedItems()[itemIndex].getId(),
                this.opponentBoard.getEquippedItems()[itemIndex]
                    .getAmount());
            if (this.opponentBoard
                .getEquippedItems() != null) {
              itemIndex = Globals.random.nextInt(this.opponentBoard
                  .getEquippedItems().length);;
              this.opponentBoard.addFloatingText(
                  this.opponentBoard.getEquippedItems()
                      [itemIndex].getId(),
                  this.opponentBoard.getEquippedItems()
                      [itemIndex].getAmount());
            }
          }
          // The argument is the player's level times 100, so level 3 gives 300.
          this.opponentBoard.unitId(this.playerBoard
              .fighter.getLevel() * 100);
        } else if (Globals.opponentIndex == 666666) {
          // Index 666666 also mirrors the player, but it copies the full spell, attack and item
          // lists instead of the ready ones, and skips the floating text and the unitId call.
          this.opponentBoard = new Combatant(-1, Globals.opponentType, Globals.opponentVariant, 2);
          this.opponentBoard.fighter = new Fighter(Globals.opponentName, 0, 0, 2, 0,
              300, 0, 0, 0, this.playerBoard.fighter.getHp(),
              this.playerBoard.fighter.getMp(), this.playerBoard.fighter.getSp(), 0, 0,
              this.playerBoard.fighter.getVitality(), this.playerBoard.fighter.getIntellect(),
              this.playerBoard.fighter.getLuck(), this.playerBoard.fighter.getAttackBonus(),
              this.playerBoard.fighter.getSpeedBonus(),
              this.playerBoard.fighter.getBaseAttack());
          this.opponentBoard.setLoadout(this.playerBoard.getSpells());
          this.opponentBoard.setLoadout(this.playerBoard.getAttacks());
          this.opponentBoard.setLoadout(this.playerBoard.getItems());
        } else
          this.opponentBoard = DataLoader.loadCharacter(Globals.opponentIndex,
              "/BM/data/text/characters.txt");
        // Links the two boards as each other's target after whichever branch built the opponent.
        this.opponentBoard.setTarget(this.playerBoard);
        this.playerBoard.setTarget(this.opponentBoard);
        this.playerBoard.prepareBattle();
        break;
      case 9: { this.playerBoard.updateAnimation();
                this.playerBoard.setSide(0);
                this.playerBoard.setTarget(this.opponentBoard);
                this.playerBoard.resetIndices(); break; }
      case 10: {
        this.finished = false;
        Hud.init();
        if (this.textTable == null) this.textTable = new TextTable();
        Globals.textTable = this.textTable;
        // From here on playerBoard and Globals.player are the same object, and later code uses
        // both names.
        this.playerBoard = Globals.player;
        Combatant player = Globals.player;
        // The expression evaluates to 5500, the turn length in the same units as frameDelta.
        timeLimit = Math.max(500, 5500 - 0 * 500);
        // One row of ARGB pixels is enough, since render blends it once per screen row.
        this.fadeBuffer = new int[Globals.screenWidth];
        this.fadeLevel = 0;
        this.fading = false;
        break;
      }
    }
    // The counter is decremented after the step, so the call that runs step 1 returns 0.
    this.state--;
    System.gc();
    return this.state;
  }

  /**
   * Construct the option menu.
   */
  private void buildMenuLabels() {
    // Slots match the pause-menu cursor positions handled in handleKeys: 0 closes the menu, 1
    // cycles difficulty, 2 toggles vibration and 3 opens the quit dialog.
    this.menuLabels = new String[4];
    if (Globals.vibrationEnabled)
      this.menuLabels[2] = this.textTable.get(5);
    else
      this.menuLabels[2] = this.textTable.get(6);
    this.menuLabels[3] = this.textTable.get(2);
    this.menuLabels[0] = this.textTable.get(0);
    // Difficulty 4 gets its own label; any other level shows text 3, a colon, its table entry and
    // a percent sign.
    if (Globals.difficulty != 4)
      this.menuLabels[1] = this.textTable.get(3)
          + ": " + DifficultyTable.labels[Globals.difficulty] + "%";
    else
      this.menuLabels[1] =
          this.textTable.get(4);
  }

  /**
   * Freeing object for garbage collection.
   */
  public final void release() {
    // Resetting the counter lets the next advanceState sequence rebuild everything from step 10.
    this.state = 10;
    if (this.textTable != null) this.textTable.release();
    this.textTable = null;
    Globals.textTable = null;
    if (this.dialog != null) this.dialog.release();
    this.dialog = null;
    this.menuLabels = null;
    System.gc();
    if (this.backdrop != null) this.backdrop.clear();
    System.gc();
    this.backdrop = null;
    if (this.playerBoard.view != null) this.playerBoard.view.release();
    this.playerBoard.view = null;
    System.gc();
    this.opponentBoard.dispose();
    this.playerBoard.clearBattleState();
    System.gc();
    Hud.releaseImages();
    System.gc();
    this.selectedItem = null;
    this.fadeBuffer = null;
    System.gc();
    // In single-battle mode the global player is disposed and cleared as well; otherwise
    // Globals.player is kept.
    if (Globals.singleBattleMode && Globals.player != null) {
      this.playerBoard.dispose();
      Globals.player.dispose();
      Globals.player = null;
      System.gc();
    }
    this.playerBoard = null;
    this.opponentBoard = null;
    this.camera = null;
    if (this.camPaths != null) {
      for (int i = 0; i < this.camPaths.length; i++)
        this.camPaths[i] = null;
      this.camPaths = null;
    }
    if (this.targetPaths != null) {
      for (int i = 0; i < this.targetPaths.length; i++)
        this.targetPaths[i] = null;
      this.targetPaths = null;
    }
    this.world = null;
    this.sceneGroup = null;
    this.stage = null;
    ResourceManager.releaseAll();
    System.gc();
  }

  /**
   * Refresh the selected combat-item.
   */
  private void refreshSelection() {
    // Picks the item under the cursor in the active category, falling back to attacks for an
    // out-of-range index, and resets the description scroll.
    String descText = "";
    switch (this.menuIndex) {
      case 0: this.selectedItem = this.playerBoard.currentAttack(); break;
      case 1: this.selectedItem = this.playerBoard.currentSpell(); break;
      case 2: this.selectedItem = this.playerBoard.currentItem(); break;
      default: this.selectedItem = this.playerBoard.currentAttack();
    }
    if (this.selectedItem != null) descText = this.selectedItem.getDescription();
    int descLength = TextRenderer.stringWidth(descText);
    // maxScroll is how far the text overflows the queue box minus a 12-pixel margin. Text 200 wide
    // in a 180-wide box gives 200 - 168 = 32, while text that fits gives 0 and turns scrolling
    // off.
    this.maxScroll = descLength -
        (Hud.actionQueueImage.getWidth() - 12);
    if (this.maxScroll < 0) this.maxScroll = 0;
    this.scrollPos = 0;
    this.scrollTimer = 0;
    this.scrollBack = false;
  }

  /**
   * React to key input (key presses, down events etc).
   *
   * @param mode The key bitmask.
   */
  public final void handleKeys(final int mode) {
    // While the cool-down left by an earlier press is positive, all input is ignored; update
    // counts it down.
    if (this.cooldown > 0) return;
    // In the pause menu, bit 18 closes it and bits 16 and 15 move the cursor with wrap-around (3 +
    // 1 goes to 0, and 0 - 1 goes to 3). Bit 12 or bit 17 activates the entry.
    if (this.menuOpen && !this.submenuOpen) {
      if ((mode & 1<<18) != 0) {
        // Restoring worldTime from savedTime lets the scene resume from the moment the game was
        // paused.
        this.menuOpen = false; worldTime = this.savedTime;
        this.cooldown = 200;
      }
      if ((mode & 1<<16) != 0) {
        this.menuCursor++;
        if (this.menuCursor >= 4) this.menuCursor = 0;
      } else if ((mode & 1<<15) != 0) {
        this.menuCursor--;
        if (this.menuCursor < 0) this.menuCursor = 3;
      }
      if ((mode & 1<<12) != 0 || (mode & 1<<17) != 0) {
        switch (this.menuCursor) {
          // Returns at once, so the later bit-18 check is not reached.
          case 0: this.menuOpen = false; worldTime = this.savedTime; return;
          case 1:
            // Difficulty cycles through the label table, wraps to 0, and is saved before the
            // labels are rebuilt.
            Globals.difficulty++;
            if (Globals.difficulty == (DifficultyTable.labels).length) Globals.difficulty = 0;
            Globals.settings.saveDifficulty(Globals.difficulty);
            this.buildMenuLabels();
            break;
          case 2:
            // Switching vibration on vibrates the device briefly.
            Globals.vibrationEnabled = !Globals.vibrationEnabled;
            if (Globals.vibrationEnabled)
              Globals.display.vibrate(100);
            this.buildMenuLabels();
            break;
          case 3: this.showQuitDialog(); break;
          default:
        }
      }
      if ((mode & 1<<18) != 0) {
        this.menuOpen = false; worldTime = this.savedTime;
      }
      return;
    }
    // While the screen fades out, battle input is ignored.
    if (this.fading) return;
    // Outside the menu, bit 18 closes the quit dialog if it is open; otherwise it opens the pause
    // menu, saves the world time and sets a cool-down.
    if ((mode & 1<<18) != 0) {
      if (this.submenuOpen)
        this.submenuOpen = false;
      else {
        this.menuOpen = true;
        this.savedTime = worldTime;
        this.cooldown = 200;
      }
      return;
    } else if ((mode & 1<<17) != 0) {
      if (this.submenuOpen) {
        this.handleSubmenuSelect();
        return;
      }
    }
    // While the quit dialog is open, nothing below runs.
    if (this.submenuOpen) return;
    // Category cycling skips items when there are no ready items, and spells when there is no
    // ready spell list. Category 0 is never skipped, so the loop ends. From 0 with items but no
    // ready spells, 1 is skipped and 2 is kept; with neither, 1 and 2 are skipped and it wraps to
    // 0.
    if ((mode & 1<<14) != 0) {
      this.menuIndex++;
      while (this.menuIndex > 2 ||
          (this.menuIndex == 2 &&
          this.playerBoard.getItemsReady() == null) ||
          (this.menuIndex == 1 &&
          this.playerBoard.getReadySpellList() == null)) {
        this.menuIndex++;
        if (this.menuIndex > 2) this.menuIndex = 0;
      }
      this.refreshSelection();
    }
    // Works the same way in the other direction, wrapping below 0 to 2.
    if ((mode & 1<<13) != 0) {
      this.menuIndex--;
      while (this.menuIndex < 0 ||
          (this.menuIndex == 2 &&
          this.playerBoard.getItemsReady() == null) ||
          (this.menuIndex == 1 &&
          this.playerBoard.getReadySpellList() == null)) {
        this.menuIndex--;
        if (this.menuIndex < 0) this.menuIndex = 2;
      }
      this.refreshSelection();
    }
    // Bits 15 and 16 step the selection within the active category and record the held direction
    // in moveMode, which drawSlots receives. Both are ignored once the battle is over.
    if ((mode & 1<<15) != 0) {
      if (!this.roundOver) {
        this.moveMode = 1;
        this.cooldown = 200;
        switch (this.menuIndex) {
          case 0: this.playerBoard.previousAttack(); break;
          case 1: this.playerBoard.previousSpell(); break;
          case 2: this.playerBoard.previousItem();
        }
        this.refreshSelection();
      }
    }
    if ((mode & 1<<16) != 0) {
      if (!this.roundOver) {
        this.cooldown = 200;
        this.moveMode = 2;
        switch (this.menuIndex){
          case 0: this.playerBoard.nextAttack(); break;
          case 1: this.playerBoard.nextSpell(); break;
          case 2: this.playerBoard.nextItem();
        }
        this.refreshSelection();
      }
    }
    // Queues the selected move unless either board carries the counter flag, which update treats
    // as the end of the fight.
    if ((mode & 1<<12) != 0) {
      this.cooldown = 200;
      if (!this.playerBoard.isCounterFlagged() &&
          !this.opponentBoard.isCounterFlagged()) {
        BaseItem move = null;
        switch (this.menuIndex) {
          case 0: move = this.playerBoard.currentAttack(); break;
          case 1: move = this.playerBoard.currentSpell(); break;
          case 2: move = this.playerBoard.currentItem();
                  // When the item counts sum to 1, the category steps back to spells, or to
                  // attacks if there is no ready spell list.
                  if (this.playerBoard.sumItemCounts() == 1) {
                    this.menuIndex--;if (this.playerBoard.getReadySpellList() == null)
                    this.menuIndex--;
                  }
        }
        this.playerBoard.enqueueAction(move);
      }
    }
  }

  /**
   * Opens the quit dialog from the pause menu.
   */
  private void showQuitDialog() {
    // The dialog is marked open first; handleKeys then routes bit 17 to handleSubmenuSelect and
    // uses bit 18 to close it.
    this.submenuOpen = true;
    switch (this.menuCursor) {
      case 3:
        // At cursor 3 the dialog text depends on single-battle mode: text 8 in that mode, text 7
        // otherwise.
        if (Globals.singleBattleMode) {
          this.dialog = new DialogBox(0, Hud.menuStartX, 0,
              Globals.screenWidth - Hud.menuStartX, this.textTable.get(8));
          break;
        }
        this.dialog = new DialogBox(0, Hud.menuStartX, 0,
            Globals.screenWidth - Hud.menuStartX, this.textTable.get(7));
        break;
      default:
        this.dialog = new DialogBox(0, Hud.menuStartX, 0,
            Globals.screenWidth - Hud.menuStartX, this.textTable.get(8));
        break;
    }
    // The first bound is the screen height minus header, footer, four border widths and the
    // dialog's height, but never less than the sum of those margins. The third bound is the height
    // minus the margins, and the width runs from menuStartX to the right screen edge.
    this.dialog.setBounds(Math.max(Globals.screenHeight - Hud.headerHeight
        - Hud.footerHeight - 4 * Hud.menuBorderWidth - this.dialog.getHeight(),
        Hud.headerHeight + Hud.footerHeight + 4 * Hud.menuBorderWidth),
        Hud.menuStartX,
        Globals.screenHeight - Hud.headerHeight - Hud.footerHeight - 4 * Hud.menuBorderWidth,
        Globals.screenWidth - Hud.menuStartX);
  }

  /**
   * Confirms the open dialog.
   */
  private void handleSubmenuSelect() {
    // Only cursor 3 acts: setting finished makes the next render call quit on the MIDlet.
    switch (this.menuCursor) {
      case 3: this.finished = true; break;
      default:
    }
  }

  /**
   * React to key release (key up).
   *
   * @param mode The key bitmask.
   */
  public final void handleKeyRelease(final int mode) {
    // Releasing either direction bit clears moveMode.
    if ((mode & 1<<15) != 0) {
      this.moveMode = 0;
    }
    if ((mode & 1<<16) != 0) {
      this.moveMode = 0;
    }
  }

  /**
   * Handle the input trigger signal to open the menu.
   *
   * @param id The signal ID.
   */
  public final void onSignal(final long id) {
    // Signal 2 opens the pause menu as bit 18 does, but sets no cool-down; repeated signals while
    // the menu is open do nothing.
    if (id == 2 && !this.menuOpen) {
      this.menuOpen = true;
      this.savedTime = worldTime;
    }
  }

  /**
   * Update the state of the object.
   */
  public final void update() {
    // Each frame counts timers down by frameDelta, scrolls the description and detects the end of
    // the fight. It then runs the active side's queued action, switches turns and advances the
    // camera and world animations.
    long startMillis = System.currentTimeMillis();
    this.cooldown -= frameDelta;
    if (this.menuOpen) {
      // While paused, the cool-down drops a further 50 per frame. frameDelta is cleared before
      // returning, and none of the battle timers below are touched.
      this.cooldown -= 50;
      frameDelta = 0;
      return;
    }
    // The turn timer runs only during a side's turn, not during the phase-0 gap, which uses
    // phaseTimer instead.
    if (this.phase != 0) this.roundTimer -= frameDelta;
    this.scrollTimer += frameDelta;
    this.phaseTimer -= frameDelta;
    // Once the scroll timer passes 100, the offset moves one step and bounces: with maxScroll 32
    // it climbs to 33, flips, falls to -1 and flips again.
    if (this.scrollTimer > 100 && this.maxScroll > 0) {
      this.scrollTimer = 0;
      if (this.scrollBack) this.scrollPos--;
      else this.scrollPos++;
      if (this.scrollPos > this.maxScroll) this.scrollBack = true;
      if (this.scrollPos < 0) this.scrollBack = false;
    }
    // When one board is flagged and the other's view is idle, the other side plays its victory;
    // resultShown makes this happen only once.
    if (!this.resultShown && this.playerBoard
        .isCounterFlagged() &&
        !this.opponentBoard.view.isBusy()) {
      this.resultShown = true;
      this.opponentBoard.playVictory();
    } else if (!this.resultShown && this.opponentBoard
        .isCounterFlagged() &&
        !this.playerBoard.view.isBusy()) {
      this.resultShown = true;
      this.playerBoard.playVictory();
    }
    // Once both views are idle, the battle is closed a single time: the player's SP is refilled
    // and both boards end the battle. Single-battle mode finishes at once; otherwise rewards are
    // settled and the fade-out starts.
    if (this.resultShown &&
        !this.playerBoard.view.isBusy() &&
        !this.opponentBoard.view.isBusy() && !this.roundOver) {
      Globals.player.fighter.setSp(Globals.player
          .fighter.getMaxSp());
      this.playerBoard.endBattle();
      this.opponentBoard.endBattle();
      if (Globals.singleBattleMode) {
        this.finished = true; return;
      }
      this.roundOver = true;
      this.handleRoundEndRewards();
      if (Globals.singleBattleMode) {
        this.finished = true; return;
      }
      this.fading = true;
    }
    // Floating text keeps moving after the result is decided, even though the turn logic below
    // stops then.
    this.playerBoard.advanceFloatingText((int) frameDelta);
    this.opponentBoard.advanceFloatingText((int) frameDelta);
    if (this.resultShown || this.roundOver) return;
    // During the opponent's turn, an empty queue is refilled with a move chosen by PartPicker.
    if (this.phase == 2 &&
        this.opponentBoard.getActionQueue().size() == 0 &&
        !this.opponentBoard.isCounterFlagged())
      this.opponentBoard.enqueueAction(PartPicker.pickSegment(this.opponentBoard, 5));
    // moveTimer is set to 750 after each executed move; once it goes negative, both boards return
    // to idle.
    this.moveTimer -= frameDelta;
    if (this.moveTimer < 0) {
      this.playerBoard.resumeIdle();
      this.opponentBoard.resumeIdle();
    }
    switch (this.phase) {
      case 1:
        // If the player must skip, the turn passes to the opponent after a gap of 1000.
        if (this.playerBoard.getSkipCount() > 0) {
          this.nextPhase = 2; this.phase = 0; this.phaseTimer = 1000;
          this.roundTimer = timeLimit; break;
        }
        if (this.playerBoard.getActionQueue().size() == 0) break;
        // The type and id are read from the head of the queue before executeNextAction runs, then
        // passed to applyMove.
        int moveType = ((BaseItem) this.playerBoard.getActionQueue().firstElement())
            .getType();
        int moveID = ((BaseItem) this.playerBoard.getActionQueue().firstElement())
            .getId();
        int actionType = this.playerBoard.executeNextAction(false, -1);
        this.lastWasBonus = false; this.spawnedMove = false;
        this.moveTimer = 750; this.nextPhase = 2;
        this.phase = 0; this.phaseTimer = 1000; this.roundTimer = timeLimit;
        int power = 0;
        // Result 7 applies the move to the opponent's board and selects mode-4 advancing. Results
        // 1 and 8 apply nothing, and any other result applies the move to the player's board.
        if (actionType == 7) {
          power = this.opponentBoard.applyMove(moveType, moveID);
          this.lastWasBonus = true;
        } else if (actionType != 1 &&
            actionType != 8) power = this.playerBoard.applyMove(
            moveType, moveID);
        // A power above 1 becomes the animation index and rewinds both tracks. It indexes the
        // 23-element arrays, so it must stay below 23.
        if (actionType != 1 &&
            actionType != 8 && power > 1) {
          this.pathIndex = power;
          this.camPaths[this.pathIndex].setTime(0);
          this.targetPaths[this.pathIndex].setTime(0);
        }
        break;
      case 2:
        // When the opponent skips, the turn passes back with no gap delay, because phaseTimer is
        // set to 0.
        if (this.opponentBoard.getSkipCount() > 0) {
          this.nextPhase = 1; this.phase = 0; this.phaseTimer = 0;
          this.roundTimer = timeLimit; break;
        }
        if (this.opponentBoard.getActionQueue()
            .size() == 0)
          break;
        moveType = ((BaseItem) this.opponentBoard.getActionQueue().firstElement())
            .getType();
        moveID = ((BaseItem) this.opponentBoard.getActionQueue().firstElement())
            .getId();
        actionType = this.opponentBoard.executeNextAction(false, -1);
        this.lastWasBonus = false;
        this.spawnedMove = false;
        this.moveTimer = 750;
        this.phase = 0;
        this.phaseTimer = 1000;
        this.nextPhase = 1;
        this.roundTimer = timeLimit;
        power = 0;
        // In this branch lastWasBonus follows a power above 1, not result 7 as in the player's
        // branch.
        if (actionType == 7) {
          power = this.playerBoard.applyMove(moveType, moveID);
        } else if (actionType != 1 &&
                   actionType != 8) power = this.opponentBoard.applyMove(
          moveType, moveID);
        if (actionType != 1 &&
            actionType != 8 && power > 1) {
          this.lastWasBonus = true;
          this.pathIndex = power;
          this.camPaths[this.pathIndex].setTime(0);
          this.targetPaths[this.pathIndex].setTime(0);
        }
        break;
    }
    // A turn switch waits for the gap to elapse and for both views to be idle; a side at 0 HP or
    // less ends the fight instead.
    if (this.phase == 0 && this.phaseTimer < 0 &&
        !this.playerBoard.view.isBusy() &&
        !this.opponentBoard.view.isBusy()) {
      if (this.playerBoard.fighter.getHp() <= 0) {
        this.resultShown = true; return;
      } else if (this.opponentBoard.fighter.getHp() <= 0) {
        this.resultShown = true; return;
      }
      // Setting moveTimer to -1 returns both boards to idle on the next frame.
      this.phase = this.nextPhase; this.moveTimer = -1;
      if (this.phase == 1) {
        this.opponentBoard.endTurn();
        this.playerBoard.prepareTurn();
        // roundTimer still holds the previous turn's time here, and it is positive unless that
        // turn timed out. A timed-out side therefore keeps its charge, while any other side loses
        // it; after a move roundTimer was reset to 5500, so the charge is cleared.
        if (this.roundTimer > 0)
          this.opponentBoard.setCharge(0);
        // The incoming side regenerates, ticks its effects, drops its guard to 0 and begins its
        // turn.
        this.playerBoard.regenerate();
        this.playerBoard.tickEffects();
        this.playerBoard.setGuard(0);
        this.playerBoard.beginTurn();
      } else {
        this.playerBoard.endTurn();
        this.opponentBoard.prepareTurn();
        if (this.roundTimer > 0)
          this.playerBoard.setCharge(0);
        this.opponentBoard.regenerate();
        this.opponentBoard.tickEffects();
        this.opponentBoard.setGuard(0);
        this.opponentBoard.beginTurn();
      }
      this.nextPhase = 0;
      this.phaseTimer = 1000;
      this.roundTimer = timeLimit;
    }
    // When the turn time runs out, the turn is handed over with a zero gap, so the switch happens
    // as soon as both views are idle.
    if (this.roundTimer <= 0 && this.phase != 0) {
      if (this.phase == 1) this.nextPhase = 2;
      else this.nextPhase = 1;
      this.phase = 0;
      this.phaseTimer = 0;
    }
    startMillis = System.currentTimeMillis();
    // While the current camera animation has flag bit 4 set, it keeps advancing; otherwise
    // playback switches to animation 20. The first such frame after a move starts it at a random
    // time within its duration, and later frames set time 0.
    boolean extraParts = (this.camPaths[this.pathIndex].flags & 4) > 0;
    if (!extraParts) {
      this.pathIndex = 20;
      int par = 0;
      if (!this.spawnedMove)
        par = Globals.random.nextInt(
            this.camPaths[this.pathIndex].duration);
      this.camPaths[this.pathIndex].setTime(par);
      this.targetPaths[this.pathIndex].setTime(par);
      if (!this.spawnedMove) this.spawnedMove = true;
    }
    // Mode 4 is used after a flagged move, except during the player's turn with an index other
    // than 18 or 19, which uses mode 0.
    if (!this.lastWasBonus ||
        (this.phase == 1 && this.pathIndex !=
        18 && this.pathIndex != 19)) {this.camPaths[this.pathIndex].advance((int) frameDelta, (byte) 0);
      this.targetPaths[this.pathIndex].advance((int) frameDelta, (byte) 0);
    } else {
      this.camPaths[this.pathIndex].advance((int) frameDelta, (byte) 4);
      this.targetPaths[this.pathIndex].advance((int) frameDelta, (byte) 4);
    }
    this.sceneGroup.animate(false);
  }

  /**
   * Settles the end of the battle when the player has won.
   */
  private void handleRoundEndRewards() {
    // Runs only when the player's board is not flagged, meaning the opponent lost; Globals.player
    // is the same object as playerBoard.
    if (!this.playerBoard.isCounterFlagged()) {
      // Entries of type 2 still waiting in the queue are given back through returnItem.
      if (Globals.player.getActionQueue() != null) {
        for (int i = 0; i < Globals.player.getActionQueue().size(); i++) {
          if (Globals.player.getActionQueue().elementAt(i) != null
              && ((BaseItem) Globals.player.getActionQueue().elementAt(i)).getType() == 2) {
            Globals.player.returnItem((InventoryItem) Globals.player.getActionQueue().elementAt(i));
          }
        }
      }
      Globals.player.fighter.setBattlesWon(Globals.player.fighter.getBattlesWon() + 1);
      Globals.resultText = "";
      Combatant loser = this.opponentBoard;
      // Loot roll; the rolled values are not used further.
      int[] loot = new int[3];
      loot[0] = 0;
      for (int i = 1; i < loot.length; i++) {
        loot[i] = -1;
      }
      // The chance here is 60 percent: a reward factor of 2 at level 5 gives 10 plus 0 to 10, so
      // 10 to 20.
      if (Globals.random.nextInt(100) < 60) {
        loot[0] = loser.getRewardFactor() * loser.fighter.getLevel()
            + Globals.random.nextInt(loser.getRewardFactor() * loser.fighter.getLevel() + 1);
      }
      // A separate 35 percent roll applies when the factor is positive. A roll below 10 sets
      // category 1, 10 to 19 sets category 0 and anything else sets category 2; the second slot is
      // drawn from the player's level or a further roll.
      if (loser.getRewardFactor() > 0 && Globals.random.nextInt(100) < 35) {
        int roll = Globals.random.nextInt(100);
        if (roll < 10) {
          loot[1] = 1;
          if (Globals.player.fighter.getLevel() >= 6) {
            loot[2] = 3;
          } else if (Globals.random.nextInt(2) <= 0) {
            loot[2] = 1;
          } else {
            loot[2] = 0;
          }
        } else if (roll < 20) {
          loot[1] = 0;
          if (Globals.player.fighter.getLevel() >= 6) {
            loot[2] = 2;
          } else {
            loot[2] = 0;
          }
        } else {
          loot[1] = 2;
          switch (Globals.random.nextInt(4)) {
            case 0:
              loot[2] = 4;
              break;
            case 1:
              loot[2] = 2;
              break;
            default:
              loot[2] = 0;
              break;
          }
        }
      }
      // When the player's battle state is not initialized, the opponent's reward is added to the
      // fighter and written to resultText under text 26.
      if (!Globals.player.isBattleInitialized()) {
        Globals.resultText = Globals.resultText + this.textTable.get(26) + ": "
            + this.opponentBoard.getReward() + "\n";
        Globals.player.fighter.addReward(this.opponentBoard.getReward());
      }
    }
  }

  /**
   * Draw the combat interface.
   */
  public final void render() {
    // Draws one of three views: the pause menu with the quit dialog over it, the fade-out after
    // the battle, or the battle HUD.
    long startMillis = System.currentTimeMillis();
    if (this.menuOpen) {
      if (!this.submenuOpen) {
        Hud.drawBackground();
        Hud.drawBorder(Globals.graphics, Globals.screenWidth, Globals.screenHeight);
      }
      TextRenderer.setStyle(1);
      int boxHeight = TextRenderer.getLineHeight();
      // Centres four lines vertically: a screen height of 320, line height 16 and border 4 give
      // 160 - 34 - 4 = 122.
      int optionStartY =
          (Globals.screenHeight / 2) - 4 * (boxHeight + 1) / 2 -
          Hud.menuBorderWidth;
      Hud.drawPlainFrame(optionStartY, Hud.menuStartX,
          Globals.screenHeight - optionStartY, Globals.screenWidth -
          Hud.menuStartX, Globals.graphics);
      // Labels are centred horizontally, one line apart; the entry under the cursor uses style 0,
      // and empty slots are skipped.
      for (int i = 0; i < this.menuLabels.length; i++) {
        if (this.menuLabels[i] == null) continue;
        if (i == this.menuCursor) TextRenderer.setStyle(0);
        else TextRenderer.setStyle(1);
        TextRenderer.drawString(this.menuLabels[i],
            (Globals.screenWidth / 2) - (TextRenderer.stringWidth(
            this.menuLabels[i]) / 2),
            optionStartY + Hud.menuBorderWidth + 1 +
            (i * TextRenderer.getLineHeight()));
      }
      if (this.submenuOpen) {
        Hud.drawBackground();
        Hud.drawBorder(Globals.graphics, Globals.screenWidth, Globals.screenHeight);
        TextRenderer.setStyle(1);
        this.dialog.draw(Globals.graphics, (int) frameDelta);
        // These are the soft-key captions for the dialog; drawMenuItems gets the pressed state of
        // bits 17, 12 and 18 from keyState.
        String[ ] options = {this.textTable.get(
            9), "", this.textTable.get(10)};
        Hud.drawMenuItems(options,
            (this.keyState & (1<<17)) != 0,
            (this.keyState & (1<<12)) != 0,
            (this.keyState & (1<<18)) != 0);
      } else {
        String[ ] options = {this.textTable.get(
            11), "", this.textTable.get(12)};
        // At cursor 1 or 2 the left caption is replaced by text 13.
        if (this.menuCursor == 1 || this.menuCursor ==
            2) options[0] = this.textTable.get(13);
        Hud.drawMenuItems(options,
            (this.keyState & (1<<17)) != 0,
            (this.keyState & (1<<12)) != 0,
            (this.keyState & (1<<18)) != 0);
      }
      // A quit confirmed in the dialog is carried out here, during the menu draw.
      if (this.finished)
        ((JukeBoxMIDlet) Globals.midlet).quit();
      return;
    }
    if (this.roundOver) {
      TextRenderer.setStyle(1);
      if (this.fading) {
        // Alpha climbs each frame by half of frameDelta, at least 1, and is capped at 255. With
        // frameDelta 40 that is 20 per frame, reaching 255 in 13 frames.
        this.fadeLevel += Math.max(frameDelta / 2, 1);
        if (this.fadeLevel > 255) this.fadeLevel = 255;
        // Each pixel is black with the alpha in the top byte, and the row is blended over every
        // screen line in turn.
        for (int i = 0; i < this.fadeBuffer.length; i++)
          this.fadeBuffer[i] = this.fadeLevel << 24;
        for (int i = 0; i < Globals.screenHeight; i++)
          Globals.graphics.drawRGB(this.fadeBuffer, 0,
              Globals.screenWidth, 0, i, Globals.screenWidth, 1, true);
        // Full opacity ends the battle screen through the quit call below.
        if (this.fadeLevel >= 255) this.finished = true;
      }
    } else {
      Hud.drawComparison(this.playerBoard,
          this.opponentBoard);
      Hud.drawSlots(this.playerBoard, this.menuIndex,
          this.moveMode);
      Hud.drawActionQueue(this.playerBoard);
      Hud.drawQueueLabel(this.playerBoard, this.menuIndex,
          this.scrollPos);
      Hud.drawBattleBars(this.playerBoard,
          this.opponentBoard, this.selectedItem);
    }
    startMillis = System.currentTimeMillis();
    if (this.finished) ((JukeBoxMIDlet) Globals.midlet).quit();
  }

  /**
   * Renders the background and the 3D scene.
   */
  public final void drawBackdrop() {
    // Renders behind the HUD: a black clear, the backdrop, both models and then the 3D world.
    // Nothing is drawn once the battle is over.
    long startMillis =
      System.currentTimeMillis();
    if (this.roundOver) return;
    Globals.graphics.setColor(0);
    Globals.graphics.fillRect(0, 0,
        Globals.screenWidth, Globals.screenHeight);
    this.backdrop.draw();
    this.opponentBoard.renderModel((int) frameDelta);
    this.playerBoard.renderModel((int) frameDelta);
    Globals.graphics3d.bind(Globals.graphics);
    // World time is divided by 3. While paused, the saved time is used instead, so the scene stays
    // at the moment of pausing.
    if (this.menuOpen) Globals.world3d.animate(
        this.savedTime / 3);
    else Globals.world3d.animate(worldTime / 3);
    Globals.graphics3d.unbind(Globals.graphics);
    startMillis = System.currentTimeMillis();
  }
}
