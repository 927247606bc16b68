/*
 * Keeps one fighter's battle state: the stat holder (player), the drawn character (view), the
 * opponent (target), inventories of items, attacks, spells, weapons and armor, a queue of up to
 * five chosen actions, pending HP, MP and SP changes, status levels, timed effects and a flat list
 * of floating texts. A turn runs enqueueAction, which checks readiness, cost and silence or disarm
 * and consumes items, then executeAction, which resolves the queue head against target, picks a
 * sound and animation states and may keep the head as pendingAction. applyPendingEffects then
 * applies the accumulated changes and records timed effects, reading the queue head again, so it
 * must run before popAction removes that head. tickEffectList counts recorded effects down, and
 * advanceFloatingText ages texts and plays the chosen sound after a delay. The item, weapon and
 * armor lists merge equal ids into counts, and removal leaves null rather than an empty array.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

//Battle state of a character
public final class Combatant {
	
	private Panel[] panels;
	
	/**
	 * Inventories. The add methods store copies and, for items, weapons and armor, merge a new
	 * entry into an existing one with the same id (for items, same id and same flag) by raising
	 * its count, so each id appears once; removal lowers the count and cuts the entry out at one.
	 */
	private Move[] items;
	private ActionRule[] attacks;
	private SkillAction[] spells;
	private Weapon[] weapons;
	private Armor[] armors;
	
	/**
	 * Actions chosen for this turn, in order, as BaseItem objects; enqueueAction caps it at five,
	 * and executeAction and applyPendingEffects both work on element 0.
	 */
	private Vector actionQueue;

	//Battle data:
	private int attackIndex, spellIndex, itemIndex, weaponIndex, armorIndex;
	/**
	 * Opponent used by executeAction, applyPendingEffects, syncTrackedStats and the effect
	 * methods; it must be set before those run.
	 */
	private Combatant target;
	/**
	 * Values stored by the setters below. syncTrackedStats reads this combatant's sourceHp and
	 * trackedMp against the target's trackedHp and trackedSp, and applyPendingEffects reads the
	 * target's trackedSpeed.
	 */
	private int trackedHp, trackedMp, trackedSp;
	private int sourceHp;
	private int trackedSpeed;
	/**
	 * Status levels. Poison, burn and chill exclude each other, since each setter puts the other
	 * two at -1. A positive silenceLevel blocks spells and a positive disarmLevel blocks attacks
	 * in enqueueAction.
	 */
	private int silenceLevel, disarmLevel, poisonLevel, burnLevel, chillLevel;
	private int chillTurns, burnTurns, freezeTurns;
	/**
	 * Accumulated by the add methods and applied, shown and zeroed by applyPendingEffects;
	 * resetIndices also clears them.
	 */
	private int pendingDamage, pendingMp, pendingSp;
	private int poisonTurns;
	/**
	 * counterFlagged is set on the target by an attacker's executeAction for result 7, and on this
	 * combatant when syncTrackedStats takes HP to zero or below. stunPending and critPending are
	 * raised during a turn and turned into floating texts, then cleared, by applyPendingEffects.
	 */
	private boolean counterFlagged, stunPending, critPending;
	/**
	 * unitId, animState and variant choose the PlayerCharacter built by updateAnimation; for units
	 * -1, 33 and 34 updateAnimation recomputes animState and variant from equipment first.
	 */
	private int unitId, animState, variant, focus, speed, actionId;
	/**
	 * Incremented together each time addWeapon or addArmor first sees a tracked id; being bytes,
	 * they wrap past 127.
	 */
	private byte uniqueEquipCount, equipTotal;
	
	/**
	 * Queue head whose timed effect still has to be recorded; set in executeAction, consumed and
	 * cleared in applyPendingEffects.
	 */
	private BaseItem pendingAction;
	/**
	 * Flat list of triples: type, amount, age. addFloatingText appends with age 400 and
	 * advanceFloatingText ages and removes them, so readers must step by three.
	 */
	private Vector floatingTexts;
	
	
	
	/**
	 * Drawn character; rebuilt by updateAnimation and released by dispose.
	 */
	public PlayerCharacter view;
	/**
	 * Holds HP, MP, SP and the stats read by applyVariance and the restore methods;
	 * enterBattleForm swaps it for another Fighter.
	 */
	public Fighter player;
	
	/**
	 * soundId is -1 when nothing waits to play; executeAction picks it and sets soundTimer, and
	 * advanceFloatingText plays it once the timer drops below zero.
	 */
	private int soundTimer, soundId;
	
	/**
	 * Timed effects as flat triples: kind as returned by getKind (2 Move, 3 ActionRule, 4
	 * SkillAction), id, remaining ticks; null when there are none.
	 */
	private int[] pendingEffects;
	
	//Transform:
	private Fighter savedPlayer;
	/**
	 * Attack and spell arrays saved by enterBattleForm, together with savedPlayer, before it
	 * replaces them.
	 */
	private ActionRule[] savedAttacks;
	private SkillAction[] savedSpells;
	/**
	 * Set by enterBattleForm; makes updateAnimation use animState 10 and variant -1.
	 */
	private boolean transformed;
	
	private Sprite sprite;
	
	
	
	/**
	 * Ids of tracked armor and weapons ever added, stored as bytes; they only grow, since the
	 * remove methods leave them alone.
	 */
	private byte[] armorIds;
	private byte[] weaponIds;

	
	
	
	
	//******************************************************************************************************************************************
	//Constructleri:
	public Combatant(int unitId, int animState, int variant, int speed){
		// Only the queue and the floating text list are created here; player, view, target and the
		// inventories must be supplied by other calls before the battle methods use them.
		this.unitId = unitId;
		this.animState = animState;
		this.variant = variant;
		
		this.speed = speed;

		
		actionQueue = new Vector();
		
		attackIndex = 0;
		spellIndex = 0;
		itemIndex = 0;
		
		counterFlagged = false;
		
		floatingTexts = new Vector();
		
		// -1 marks that no sound is waiting to play.
		soundId = -1;
	}
	
	public final int getAnimState(){
		return animState;
	}
	public final int getSpeed(){
		return speed;
	}
	
	/**
	 * Randomises var by up to 20 percent either way and may double it as a critical hit. Zero
	 * returns at once, with no crit roll.
	 */
	public final int applyVariance(int var){
		if(var == 0){
			return 0;
		}
		
		int c = 20;
		// rV is drawn from 0 to 20 and its sign flipped half the time. When var*rV/100 truncates
		// to 0, one time in three var moves by one instead: down for negative rV, up otherwise,
		// including rV 0. Example: var 3 with rV -20 gives -60/100 = 0, so var becomes 2 on that
		// roll and stays 3 otherwise; var 50 with rV 12 adds 600/100 = 6 for 56.
		int rV = Game.random.nextInt(c+1);
		if(Game.random.nextInt(2) == 0){
			rV = -rV;
		}
		
		//If returning 0, it is messed up a bit:
		if(Math.abs(var * rV/100) < 1 && Game.random.nextInt(3) == 0){
			if(rV < 0){
				var--;
			}
			else{
				var++;
			}
		}
		else{
			var += var *rV/100;
		}
		//C = chance:
		if(Game.random.nextInt(100) < player.getAttack()){
			// Reached when nextInt(100) falls below player.getAttack(), so that value acts as a
			// percent chance and 100 or more hits every time; the shift doubles var and
			// critPending makes applyPendingEffects show text 15.
			var <<= 1;
			critPending = true;
		}
		
		return var;
	}
	
	/**
	 * Vibration happens only for type 0 with a negative amount, on Game.activeUnit, and only when
	 * Game.vibrationEnabled is set.
	 */
	public final void addFloatingText(int type, int amount){
		
		//Vibrate:
		if(type == 0 && amount < 0 && Game.activeUnit == this && Game.vibrationEnabled){
				Game.display.vibrate(100);
		}
				
		floatingTexts.addElement(new Integer(type));
		floatingTexts.addElement(new Integer(amount));
		// Starting age 400; advanceFloatingText removes the entry once its age passes 460, or 520
		// for types 3 to 5.
		floatingTexts.addElement(new Integer(400));
	}
	
	/**
	 * Calls tickCooldown on each attack and tickDelay on each spell; entries in both arrays must
	 * be non-null.
	 */
	public final void resetAttackStates(){
		if(attacks != null){
			for(int i = 0; i < attacks.length; i++){
				attacks[i].tickCooldown();
			}
		}
		if(spells != null){
			for(int i = 0; i < spells.length; i++){
				spells[i].tickDelay();
			}
		}
	}
	
	public final void advanceFloatingText(int val){
		//Play sound:
		soundTimer -= val;
		// soundTimer counts down by val; the chosen sound plays once when it drops below zero,
		// unless Game.state is 4 or Game.sounds is null, and soundId is reset either way so it
		// cannot repeat.
		if(soundTimer < 0 && soundId != -1){
			if(Game.state != 4 && Game.sounds != null){
				Game.sounds.play(soundId);
			}
			soundId = -1;
		}
		
		//Text:
		for(int i = 2; i < floatingTexts.size(); i += 3){
			// Ages grow by val >> 4, so a val below 16 adds nothing. Example: with val 64 each
			// call adds 4; a type 0 text starting at 400 reaches 460 after 15 calls, which is not
			// over the limit, and is removed on the 16th at 464.
			floatingTexts.setElementAt(new Integer(((Integer)floatingTexts.elementAt(i)).intValue() + (val >> 4)), i);
		}
		
		
		boolean remove;
		// i points at the age slot of a triple. Removing three times at i-2 pulls the next triple
		// into the same slots, so i only advances when nothing was removed.
		for(int i = 2; i < floatingTexts.size(); ){
			remove = false;
			switch(((Integer)floatingTexts.elementAt(i-2)).intValue()){
				case 3:
				case 4:
				case 5:
					remove = ((Integer)floatingTexts.elementAt(i)).intValue() > 520;
					break;
					
				default:
					remove = ((Integer)floatingTexts.elementAt(i)).intValue() > 460;
					break;
			}
			
			if(remove){
				floatingTexts.removeElementAt(i-2);
				floatingTexts.removeElementAt(i-2);
				floatingTexts.removeElementAt(i-2);
			}
			else{
				i += 3;
			}
		}
	}
	
	/**
	 * Returns the live Vector, not a copy, so callers see later changes.
	 */
	public final Vector getFloatingTexts(){
		return floatingTexts;
	}
	
	/**
	 * Builds or reloads the view. For units -1, 33 and 34 it first derives animState and variant
	 * from the transform flag, weapon durability against max durability, and armor type, then
	 * builds a new PlayerCharacter in every case; other units get a new one only when view is null
	 * and otherwise reload sprites. Returns 0 on every path.
	 */
	public final int updateAnimation(){
		boolean createNew = false;
		
		if(view == null){
			createNew = true;
		}
		
		//Update the state to the current equipment, in case they have changed:
		if(unitId == -1 || unitId == 33 || unitId == 34){
			
			// These units need a non-null weapon array, since the branch below calls methods on
			// currentWeapon(). Example: not transformed, durability not above max, armor type 2
			// gives animState 19; durability above max with no armor gives 16.
			createNew = true;
			
			currentWeapon();
				
			if(transformed){
				
				animState = 10;
				variant = -1;
			}
			else{
				if(currentWeapon().getDurability() > currentWeapon().getMaxDurability()){
					if(currentArmor() == null){
						animState = 16;
					}
					else{
						switch(currentArmor().getArmorType()){
							case 1:
								animState = 18;
								break;
								
							case 2:
								animState = 20;
								break;
								
							default:
								animState = 16;
								break;
						}
					}
				}
				else{
					if(currentArmor() != null){
						switch(currentArmor().getArmorType()){
							case 1:
								animState = 17;
								break;
								
							case 2:
								animState = 19;
								break;
								
							default:
								animState = 15;
								break;
						}
					}
					else{
						animState = 15;
					}
				}
				
				variant = currentWeapon().getAttackVariant();
			}
		}
		
		if(createNew || view == null){
			if(view != null){
				view.release();
			}
			view = null;
			
			view = new PlayerCharacter(unitId, animState, variant);
		}
		else{
			if(view != null){
				view.loadSprites();
			}
		}
		
		return 0;
	}
	
	
	public final void setTarget(Combatant t){
		target = t;
	}
	public final void setSprite(Sprite s){
		sprite = s;
	}
	public final Sprite getSprite(){
		return sprite;
	}
	
	
	/**
	 * Validates and queues an action. Returns 5 when an ActionRule (kind 3) or SkillAction (kind
	 * 4) is not ready, 2 when player SP is below an ActionRule's cost, 3 when MP is below a
	 * SkillAction's cost, 4 when a SkillAction is silenced or an ActionRule disarmed, 1 when five
	 * actions are already queued, and 0 when queued. Checks run in that order, so an action that
	 * is not ready reports 5 even if also unaffordable. Costs are only compared here, not
	 * deducted.
	 */
	public final int enqueueAction(BaseItem be){
		
		if(be.getKind() == 3 && !((ActionRule)be).isReady()){
			return 5;
		}
		if(be.getKind() == 4 && !((SkillAction)be).isReady()){
			return 5;
		}
		
		if(be.getKind() == 3 && player.getSp() < be.getCost()){
			addFloatingText(8, 0);
			return 2;
		}
		if(be.getKind() == 4 && player.getMp() < be.getCost()){
			addFloatingText(9, 0);
			return 3;
		}
		
		if(be.getKind() == 4 && silenceLevel > 0){
			addFloatingText(11, 0);
			return 4;
		}
		if(be.getKind() == 3 && disarmLevel > 0){
			addFloatingText(12, 0);
			return 4;
		}
		
		
		if(actionQueue.size() < 5){

			actionQueue.addElement(be);
			
			// A Move (kind 2) is consumed as soon as it is queued: its count drops by one, or at
			// one the entry is removed through removeItem with be.value and its flag.
			if(be.getKind() == 2){
				if(((Move)be).getCount() > 1){
					((Move)be).decrementCount();
				}
				else{
					removeItem(be.value, ((Move)be).isFlagged());
				}
			}
			
			return 0;
		}
		
		return 1;
	}

	/**
	 * Clears pending damage, MP and SP, trackedHp and trackedMp, and the freeze, chill and burn
	 * turn counters, refills MP and SP to their maxima, drops recorded timed effects without
	 * reverting them, and empties the floating texts. trackedSp, trackedSpeed, poisonTurns and the
	 * status levels are left as they are. Requires player.
	 */
	public final void resetIndices(){
		
		pendingDamage = 0;
		trackedHp = 0;
		pendingSp = 0;
		trackedMp = 0;
		pendingMp = 0;
		freezeTurns = 0;
		chillTurns = 0;
		burnTurns = 0;
		
		player.setMp(player.getMaxMp());
		player.setSp(player.getMaxSp());
		
		pendingEffects = null;
		
		if(floatingTexts != null)
			floatingTexts.removeAllElements();
	}
	/**
	 * Drops the head of the queue after it has run; an empty queue is left alone. Must follow
	 * applyPendingEffects, which still reads that head.
	 */
	public final void popAction(int result){
		if(actionQueue.size() > 0){
			actionQueue.removeElementAt(0);
		}
	}


	public final void clearActions(){
		actionQueue.removeAllElements();
	}
	
	
	/**
	 * Returns only kind 2 Moves that are activated and usable, in inventory order, sized exactly
	 * by a counting pass. Returns null, never an empty array, when none qualify; itemIndex is an
	 * index into this list.
	 */
	public final Move[] getItemsReady(){
		if(items == null){
			return null;
		}
		
		//Count:
		int count = 0;
		for(int i = 0; i < items.length; i++){
			if(items[i] != null && items[i].getKind() == 2 && items[i].isActivated() && items[i].isUsable()){
				count++;
			}
		}
		
		if(count == 0){
			return null;
		}
		
		//Transfer:
		Move[] items2 = new Move[count];
		int newIndex = 0;
		for(int i = 0; i < items.length; i++){
			if(items[i] != null && items[i].getKind() == 2 && items[i].isActivated() && items[i].isUsable()){
				items2[newIndex] = items[i];
				newIndex++;
			}
		}
		
		return items2;
	}
	
	
	/**
	 * Lists attacks marked used, whether or not they are usable. Unlike getReadyAttackList, it
	 * returns an empty array when none are marked and null only when there are no attacks.
	 */
	public final ActionRule[] getAttacksReady(){
		ActionRule[] attacks2 = null;
		
		if(attacks != null){
			//Count:
			int count = 0;
			for(int i = 0; i < attacks.length; i++){
				if(attacks[i].isUsed()){
					count++;
				}
			}
			attacks2 = new ActionRule[count];
			
			//Transfer:
			int newIndex = 0;
			for(int i = 0; i < attacks.length; i++){
				if(attacks[i].isUsed()){
					attacks2[newIndex] = attacks[i];
					newIndex++;
				}
			}
		}
		
		return attacks2;
	}
	
	public final SkillAction[] getSpellsReady(){
		SkillAction[] spells2 = null;
		
		if(spells != null){
			//Count:
			int count = 0;
			for(int i = 0; i < spells.length; i++){
				if(spells[i].isUsed()){
					count++;
				}
			}
			spells2 = new SkillAction[count];
			
			//Transfer:
			int newIndex = 0;
			for(int i = 0; i < spells.length; i++){
				if(spells[i].isUsed()){
					spells2[newIndex] = spells[i];
					newIndex++;
				}
			}
		}
		
		return spells2;
	}
	
	
	
	/**
	 * Lists non-null, activated items of any kind; may return an empty array.
	 */
	public final Move[] getEquippedItems(){
		Move[] items2 = null;
		
		if(items != null){
			//Count:
			int count = 0;
			for(int i = 0; i < items.length; i++){
				if(items[i] != null && items[i].isActivated()){
					count++;
				}
			}
			items2 = new Move[count];
			
			//Transfer:
			int newIndex = 0;
			for(int i = 0; i < items.length; i++){
				if(items[i] != null && items[i].isActivated()){
					items2[newIndex] = items[i];
					newIndex++;
				}
			}
		}
		
		return items2;
	}
	
	public final ActionRule[] getAttacks(){
		return attacks;
	}
	public final SkillAction[] getSpells(){
		return spells;
	}
	
	public final Move[] getItems(){
		return items;
	}
	public final Weapon[] getWeapons(){
		return weapons;
	}
	public final Armor[] getArmors(){
		return armors;
	}
	
	
	/**
	 * Adds up the counts of items whose mode is 0 or 1; returns 0 when there are no items.
	 */
	public final int sumItemCounts(){
		int c = 0;
		
		if(items != null){
			for(int i = 0; i < items.length; i++){
				if(items[i] != null && (items[i].getMode() == 0 || items[i].getMode() == 1)){
					c += items[i].getCount();
				}
			}
		}
		
		return c;
	}
	
	/**
	 * Attacks both marked used and usable; null when none. attackIndex, currentAttack and the next
	 * and previous methods index into this list, so its contents shift when usability changes.
	 */
	private ActionRule[] getReadyAttackList(){
		if(attacks == null){
			return null;
		}
		
		//Count:
		int count = 0;
		for(int i = 0; i < attacks.length; i++){
			if(attacks[i].isUsed() && attacks[i].isUsable()){
				count++;
			}
		}
		
		if(count == 0){
			return null;
		}
		
		//Transfer:
		ActionRule[] attacks2 = new ActionRule[count];
		int newIndex = 0;
		for(int i = 0; i < attacks.length; i++){
			if(attacks[i].isUsed() && attacks[i].isUsable()){
				attacks2[newIndex] = attacks[i];
				newIndex++;
			}
		}
		
		return attacks2;
	}
	
	/**
	 * Spells both marked used and usable, null when none; spellIndex indexes this list.
	 */
	public final SkillAction[] getReadySpellList(){
		if(spells == null){
			return null;
		}	
		
		//Count:
		int count = 0;
		for(int i = 0; i < spells.length; i++){
			if(spells[i].isUsed() && spells[i].isUsable()){
				count++;
			}
		}		
		
		if(count == 0){
			return null;
		}
		
		//Transfer:
		SkillAction[] spells2 = new SkillAction[count];
		int newIndex = 0;
		for(int i = 0; i < spells.length; i++){
			if(spells[i].isUsed() && spells[i].isUsable()){
				spells2[newIndex] = spells[i];
				newIndex++;
			}
		}
		
		return spells2;
	}
	
	
	/**
	 * Picks the active weapon: keeps weaponIndex if that entry is available, else takes the first
	 * available one and moves weaponIndex to it. If none is available it attaches weapons[0] and
	 * returns it without changing weaponIndex. The scan expects non-null entries and a non-empty
	 * array; null comes back only when there are no weapons.
	 */
	public final Weapon currentWeapon(){
		if(weapons == null){
			return null;
		}
		
		if(weaponIndex < weapons.length && weapons[weaponIndex] != null && weapons[weaponIndex].isAvailable()){
			return weapons[weaponIndex];
		}
		
		for(int i = 0; i < weapons.length; i++){
			if(weapons[i].isAvailable()){
				weaponIndex = i;
				return weapons[i];
			}
		}
		
		//None available, attach the first one:
		weapons[0].attachTo(this);
		
		return weapons[0];
	}
	
	/**
	 * Same selection as currentWeapon, over armors and armorIndex.
	 */
	public final Armor currentArmor(){
		if(armors == null){
			return null;
		}
		
		if(armorIndex < armors.length && armors[armorIndex] != null && armors[armorIndex].isAvailable()){
			return armors[armorIndex];
		}
		
		for(int i = 0; i < armors.length; i++){
			if(armors[i].isAvailable()){
				armorIndex = i;
				return armors[i];
			}
		}
		
		//None available, attach the first one:
		armors[0].attachTo(this);
		
		return armors[0];
	}
	
	
	/**
	 * Pending changes add up across hits this turn and are applied together by
	 * applyPendingEffects.
	 */
	public final void addPendingDamage(int dmg){
		pendingDamage += dmg;
	}
	public final void setPendingDamage(int dmg){
		pendingDamage = dmg;
	}
	public final int getPendingDamage(){
		return pendingDamage;
	}
	
	public final void addPendingMp(int mp){
		pendingMp += mp;
	}
	public final void addPendingSp(int sp){
		pendingSp += sp;
	}
	
	/**
	 * For tracked weapons, records the id once in weaponIds and raises both equipment counters the
	 * first time it is seen. The stored weapon is a copy; if an entry with the same id exists its
	 * count grows by one and the copy is discarded, otherwise the copy is appended.
	 */
	public final void addWeapon(Weapon w){
		//Check if the weapon is unique:
		if(w.isTracked()){
			
			boolean contains = false;
			byte id = (byte)w.getId();
			
			if(weaponIds != null){
				for(int i = 0; i < weaponIds.length; i++){
					if(weaponIds[i] == id){
						contains = true;
						break;
					}
				}
			}
			
			if(!contains){				
				
				if(weaponIds == null){
					weaponIds = new byte[1];
					weaponIds[0] = id;
				}
				else{
					byte[] w2 = new byte[weaponIds.length + 1];
					System.arraycopy(weaponIds, 0, w2, 0, weaponIds.length);
					
					w2[weaponIds.length] = id;
					
					weaponIds = w2;
				}
				
				uniqueEquipCount++;
				equipTotal++;
			}
		}
		
		w = w.copy(false);
		
		if(weapons == null){
			weapons = new Weapon[1];
			// Only the first weapon ever added is attached here; weapons appended later stay
			// unattached until currentWeapon or removeWeapon attaches one.
			w.attachTo(this);
			weapons[0] = w;
		}
		else{
			boolean contains = false;
			
			for(int i = 0; i < weapons.length; i++){
				if(weapons[i].getId() == w.getId()){
					weapons[i].setCount(weapons[i].getCount()+1);
					contains = true;
					break;
				}
			}
		
			if(!contains){
				Weapon[] w2 = new Weapon[weapons.length + 1];
				System.arraycopy(weapons, 0, w2, 0, weapons.length);
				
				w2[weapons.length] = w;
				
				weapons = w2;
			}
		}
	}
	
	/**
	 * Armor counterpart of addWeapon, with the same id tracking, counting and copying; only the
	 * first armor ever added is attached here.
	 */
	public final void addArmor(Armor w){
		//Check if the armor is unique:
		if(w.isTracked()){
			
			boolean contains = false;
			byte id = (byte)w.getId();
			
			if(armorIds != null){
				for(int i = 0; i < armorIds.length; i++){
					if(armorIds[i] == id){
						contains = true;
						break;
					}
				}
			}
			
			if(!contains){				
				
				if(armorIds == null){
					armorIds = new byte[1];
					armorIds[0] = id;
				}
				else{
					byte[] w2 = new byte[armorIds.length + 1];
					System.arraycopy(armorIds, 0, w2, 0, armorIds.length);
					
					w2[armorIds.length] = id;
					
					armorIds = w2;
				}
				
				uniqueEquipCount++;
				equipTotal++;
			}
		}
		
		w = w.copy(false);
		
		if(armors == null){
			armors = new Armor[1];
			armors[0] = w;
			armors[0].attachTo(this);
		}
		else{
			boolean contains = false;
			
			for(int i = 0; i < armors.length; i++){
				if(armors[i].getId() == w.getId()){
					armors[i].setCount(armors[i].getCount()+1);
					contains = true;
					break;
				}
			}
		
			if(!contains){
				Armor[] w2 = new Armor[armors.length + 1];
				System.arraycopy(armors, 0, w2, 0, armors.length);
				
				w2[armors.length] = w;
				
				armors = w2;
			}
		}
	}
	
	/**
	 * Stores an activated copy. Entries merge only when both id and flag match, so flagged and
	 * unflagged versions of one id are kept apart; merging also reactivates the existing entry.
	 */
	public final void addItem(Move m){
		m = m.copy(false);
		m.activate();
		
		if(items == null){
			items = new Move[1];
			items[0] = m;
		}
		else{
			boolean contains = false;
			
			for(int i = 0; i < items.length; i++){
				if(items[i].getId() == m.getId() && items[i].isFlagged() == m.isFlagged()){
					items[i].setCount(items[i].getCount()+1);
					items[i].activate();
					contains = true;
					break;
				}
			}
		
			if(!contains){
				Move[] w2 = new Move[items.length + 1];
				System.arraycopy(items, 0, w2, 0, items.length);
				
				w2[items.length] = m;
				
				items = w2;
			}
		}
	}
	
	/**
	 * Removes one armor whose getId equals the argument. If the match is available, its count is
	 * one and other armors exist, it is detached and the first other entry is attached and made
	 * current. Then its count drops by one, or the entry is cut from the array, which becomes null
	 * when it was the only one. An unknown id does nothing.
	 */
	public final void removeArmor(int armorType){
		if(armors == null){
			return;
		}
		
		//Check if include:
		int index = -1;
		for(int i = 0; i < armors.length && index == -1; i++){
			if(armors[i].getId() == armorType){
				index = i;
				
				if(armors[i].isAvailable() && armors[i].getCount() == 1 && armors.length > 1){
					
					armors[i].detachFrom(this);
					
					for(int i2 = 0; i2 < armors.length; i2++){
						if(i2 != index){
							// Example: armors [A, B], removing A with count 1: A is detached, B
							// attached and armorIndex set to 1; after the cut the array is [B], so
							// armorIndex is past its end and currentArmor falls back to its scan.
							armorIndex = i2;
							armors[armorIndex].attachTo(this);
							break;
						}
					}
				}	
			}
		}
		
		if(index == -1){
			//Not included:
		}
		else{
			//Included:
			if(armors[index].getCount() > 1){
				armors[index].setCount(armors[index].getCount()-1);
			}
			else{
				if(armors.length == 1){
					armors = null;
				}
				else{
					Armor[] a2 = new Armor[armors.length-1];
					System.arraycopy(armors, 0, a2, 0, index);
					System.arraycopy(armors, index + 1, a2, index, armors.length - index - 1);
					armors = a2;
				}
			}
		}
	}
	
	/**
	 * Weapon counterpart of removeArmor, using weaponIndex.
	 */
	public final void removeWeapon(int weaponType){
		if(weapons == null){
			return;
		}
		
		//Check if include:
		int index = -1;
		for(int i = 0; i < weapons.length && index == -1; i++){
			if(weapons[i].getId() == weaponType){
				index = i;
				
				if(weapons[i].isAvailable() && weapons[i].getCount() == 1 && weapons.length > 1){
					
					weapons[i].detachFrom(this);
					
					for(int i2 = 0; i2 < weapons.length; i2++){
						if(i2 != index){
							weaponIndex = i2;
							weapons[weaponIndex].attachTo(this);
							break;
						}
					}
				}	
			}
		}
		
		if(index == -1){
			//Not included:
		}
		else{
			//Included:
			if(weapons[index].getCount() > 1){
				weapons[index].setCount(weapons[index].getCount()-1);
			}
			else{
				if(weapons.length == 1){				
					weapons = null;
				}
				else{
					Weapon[] w2 = new Weapon[weapons.length-1];
					System.arraycopy(weapons, 0, w2, 0, index);
					System.arraycopy(weapons, index + 1, w2, index, weapons.length - index - 1);
					weapons = w2;
				}
			}
		}
	}
	
	/**
	 * Removes one item matching both id and flag: lowers its count, or cuts the entry out, leaving
	 * null when it was the last. After a cut, itemIndex returns to 0 if it no longer fits the
	 * ready list.
	 */
	public final void removeItem(int id, boolean flag){
		if(items == null){
			return;
		}
		
		//Check if include:
		int pI = -1;
		for(int i = 0; i < items.length && pI == -1; i++){
			if(items[i].getId() == id && flag == items[i].isFlagged()){
				pI = i;
			}
		}
		
		if(pI == -1){
			//Not included:
		}
		else{
			//Included:
			if(items[pI].getCount() > 1){
				items[pI].setCount(items[pI].getCount()-1);
			}
			else{
				if(items.length == 1){				
					items = null;
				}
				else{
					Move[] m2 = new Move[items.length-1];
					System.arraycopy(items, 0, m2, 0, pI);
					System.arraycopy(items, pI + 1, m2, pI, items.length - pI - 1);
					items = m2;
					
					//Reset itemIndex:
					if(getItemsReady() == null || itemIndex >= getItemsReady().length){
						itemIndex = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Appends a copy and sets its used mark explicitly when the source has one; attacks are not
	 * merged by id, unlike the inventory lists.
	 */
	public final void addAttack(ActionRule lax){
		ActionRule[] m2;
		
		ActionRule copy = lax.copy();
		if(lax.isUsed()){
			copy.markUsed();
		}
		
		if(attacks == null){
			attacks = new ActionRule[1];
			attacks[0] = copy;
		}
		else{	
			m2 = new ActionRule[attacks.length+1];
			System.arraycopy(attacks, 0, m2, 0, attacks.length);
			m2[attacks.length] = copy;

			attacks = m2;
		}
	}
	
	/**
	 * Spell counterpart of addAttack, also appending without merging.
	 */
	public final void addSpell(SkillAction lax){
		SkillAction[] m2;
		
		SkillAction copy = lax.copy();
		if(lax.isUsed()){
			copy.markUsed();
		}
		
		
		if(spells == null){
			spells = new SkillAction[1];
			spells[0] = copy;
		}
		else{
			m2 = new SkillAction[spells.length+1];
			System.arraycopy(spells, 0, m2, 0, spells.length);
			m2[spells.length] = copy;
			spells = m2;
		}
	}
	
	/**
	 * Keeps the caller's array itself, not a copy, and attaches each available armor; entries must
	 * be non-null.
	 */
	public final void setArmors(Armor[] aE){
		armors = aE;
		if(armors != null){
			for(int i = 0; i < aE.length; i++){
				if(armors[i].isAvailable()){
					aE[i].attachTo(this);
				}
			}
		}
	}
	public final void setWeapons(Weapon[] wE){
		weapons = wE;
		if(weapons != null){
			for(int i = 0; i < wE.length; i++){
				if(weapons[i].isAvailable()){
					wE[i].attachTo(this);
				}
			}
		}
	}
	
	/**
	 * Unlike setArmors and setWeapons, builds a new array of copy(true) copies, so later changes
	 * to the caller's array do not reach this combatant.
	 */
	public final void setItems(Move[] Moves){
		items = null;
		
		if(Moves != null){
			items = new Move[Moves.length];
			for(int i = 0; i < items.length; i++){
				items[i] = Moves[i].copy(true);
			}
		}
	}
	
	/**
	 * Copies each rule and carries over the used mark; null clears the list.
	 */
	public final void setAttacks(ActionRule[] attacks){
		this.attacks = null;
		if(attacks != null){
			this.attacks = new ActionRule[attacks.length];
			for(int i = 0; i < this.attacks.length; i++){
				this.attacks[i] = attacks[i].copy();
				if(attacks[i].isUsed()){    
					this.attacks[i].markUsed();
				}
			}
		}
	}
	
	public final void setSpells(SkillAction[] spells){
		this.spells = null;
		if(spells != null){
			this.spells = new SkillAction[spells.length];
			for(int i = 0; i < this.spells.length; i++){
				this.spells[i] = spells[i].copy();
				if(spells[i].isUsed()){
					this.spells[i].markUsed();
				}
			}
		}
	}
	
	public final Vector getActionQueue(){
		return actionQueue;
	}
	
	/**
	 * Null when no attack is both used and usable, or when attackIndex is out of range, for
	 * example after the ready list shrank.
	 */
	public final ActionRule currentAttack(){
		ActionRule[] laxs;
		if((laxs = getReadyAttackList()) != null && attackIndex >= 0 && attackIndex < laxs.length ){		
			return laxs[attackIndex];
		}
		
		return null;
	}
	
	public final SkillAction currentSpell(){
		SkillAction[] lbxs;
		if((lbxs = getReadySpellList()) != null && spellIndex >= 0 && spellIndex < lbxs.length ){		
			return lbxs[spellIndex];
		}
		
		return null;
	}
	
	public final Move currentItem(){
		Move[] leos;
		if((leos = getItemsReady()) != null && itemIndex >= 0 && itemIndex < leos.length ){				
			return leos[itemIndex];
		}
		
		return null;
	}
	
	public final void clearSelection(){
		itemIndex = 0;
		spellIndex = 0;
		attackIndex = 0;
	}
	
	/**
	 * Wraps to 0 past the end or when no item is ready.
	 */
	public final void nextItem(){
		itemIndex++;
		if(getItemsReady() == null || itemIndex >= getItemsReady().length){
			itemIndex = 0;
		}
	}
	/**
	 * Wraps to the last ready item below 0. With no ready items the index stays -1, and
	 * currentItem then returns null through its range check until nextItem or clearSelection
	 * resets it.
	 */
	public final void previousItem(){
		itemIndex--;
		if(itemIndex < 0){
			if(getItemsReady() != null){
				itemIndex = getItemsReady().length - 1;
			}
		}
	}
	
	public final void nextAttack(){
		attackIndex++;
		if(getReadyAttackList() == null || attackIndex >= getReadyAttackList().length){
			attackIndex = 0;
		}
	}
	public final void previousAttack(){
		attackIndex--;
		if(attackIndex < 0){
			if(getReadyAttackList() != null){
				attackIndex = getReadyAttackList().length - 1;
			}
		}
	}
	
	public final void nextSpell(){
		spellIndex++;
		if(getReadySpellList() == null || spellIndex >= getReadySpellList().length){
			spellIndex = 0;
		}
	}
	public final void previousSpell(){
		spellIndex--;
		if(spellIndex < 0){
			if(getReadySpellList() != null){
				spellIndex = getReadySpellList().length - 1;
			}
		}
	}
	
	/**
	 * Marks every attack used, so each one reaches the ready lists once it is also usable.
	 */
	public final void markAttacksUsed(){
		if(attacks == null){
			return;
		}
		
		for(int i = 0; i < attacks.length; i++){
			attacks[i].markUsed();
		}
	}
	
	public final void markSpellsUsed(){
		if(spells == null){
			return;
		}
		
		for(int i = 0; i < spells.length; i++){
			spells[i].markUsed();
		}
	}
	

	/**
	 * True for values 2, 3, 4, 5, 7 and 15 to 20; executeAction feeds it animState values to
	 * choose between sound ranges.
	 */
	private static boolean isStrikeKind(int kind, int status){
		
		switch(kind){
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				return true;
			
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				return true;
			
			default:
				return false;
		}
	}
	
	
	/**
	 * Runs the head of the queue against target. An empty queue returns 1. Results 2, 3, 9 and 10
	 * show a text, drop the head and return. Any other result leaves the head queued for
	 * applyPendingEffects and popAction, sets the view state, picks a sound, sets target animation
	 * states and flags, and returns the result. Requires view, target and target.view.
	 */
	public final int executeAction(boolean sc, int counter){
		
		//Sound time:
		soundTimer = 600;
		// Default delay before advanceFloatingText plays the sound; some branches below set it to
		// 0 so it plays on the next advance.
		soundId = -1;
		
		if(actionQueue.size() == 0){
			return 1;
		}
		
		int result = ((BaseItem)actionQueue.firstElement()).resolve(this, target, -1);
		
		switch(result){
			case 2:
				addFloatingText(9, 0);
				actionQueue.removeElementAt(0);
				return result;
				
			case 3:
				addFloatingText(8, 0);
				actionQueue.removeElementAt(0);
				return result;
				
			case 9:
				addFloatingText(11, 0);
				actionQueue.removeElementAt(0);
				return result;
				
			case 10:
				addFloatingText(12, 0);
				actionQueue.removeElementAt(0);
				return result;
				
			default:
			
				addFloatingText(16, 0);
				
				//Effect pending?
				if(result == 0 || result == 4 || result == 5){
					// Results 0, 4 and 5 keep the action when its per-kind value is positive:
					// getBaseSize for Moves, getPriority for ActionRules, getCooldown for
					// SkillActions. That same value becomes the effect's tick count in
					// applyPendingEffects.
					switch(((BaseItem)actionQueue.firstElement()).getKind()){
						case 2:
							if(((Move)actionQueue.firstElement()).getBaseSize() > 0){
								pendingAction = (BaseItem)actionQueue.firstElement();
							}
							break;
							
						case 3:
							if(((ActionRule)actionQueue.firstElement()).getPriority() > 0){
								pendingAction = (BaseItem)actionQueue.firstElement();
							}
							break;
							
						case 4:
							if(((SkillAction)actionQueue.firstElement()).getCooldown() > 0){
								pendingAction = (BaseItem)actionQueue.firstElement();
							}
							break;
					}
				}
				
				//Do the animation:
				actionId = ((BaseItem)actionQueue.firstElement()).getStateId();
				view.setState(actionId, ((BaseItem)actionQueue.firstElement()).getStateParam());
				
				int kind = ((BaseItem)actionQueue.firstElement()).getKind();
				int id = ((BaseItem)actionQueue.firstElement()).getId();
				
				int sound = -1;
				
				if(currentWeapon() != null){
					currentWeapon();
				}
				
				int dAnimState = this.animState;
				int targetWeapon = -1;
				// targetWeapon stays -1 when the target has no weapons.
				if(target.currentWeapon() != null){
					targetWeapon = target.currentWeapon().getId();
				}
				int targetAnimState = target.animState;
				
				boolean flagged = ((BaseItem)actionQueue.firstElement()).getKind() == 2 && ((Move)actionQueue.firstElement()).isFlagged();
				
				//Pick the sound to play:
				switch(kind){
					// Moves: flagged ones and ids 6, 7 and 9 to 17 use 13; others get no sound and
					// a zero timer. ActionRules: ids 15 to 23 use 13, animState 9 uses 14,
					// otherwise the result decides: for 1, strike against strike gives 4 to 8,
					// states 15 to 20 give 9 to 11, others 0 to 3; for 4 and 7, a heavy pairing
					// gives 4 to 8, else 0 to 3; other results give none.
					case 2:
						if(flagged){
							sound = 13;
						}
						else{
							switch(id){
								case 6:
								case 7:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
								case 17:
									sound = 13;
									break;
									
								default:
									soundTimer = 0;
									break;
							}
						}
						break;
						
					case 3:
						if(id >= 15 && id <= 23){
							sound = 13;
						}
						else if(dAnimState == 9){
							sound = 14;
						}
						else{
							switch(result){
								case 1:
									
									switch(dAnimState){
										case 2:
										case 3:
										case 4:
										case 5:
										case 7:
										
											if(isStrikeKind(targetAnimState, -1) && isStrikeKind(this.animState, -1)){
												sound = 4 + Game.random.nextInt(5);
											}
											else{
												sound = 0 + Game.random.nextInt(4);
											}
											
											break;
											
										case 15:
										case 16:
										case 17:
										case 18:
										case 19:
										case 20:
											sound = 9 + Game.random.nextInt(3);
											break;
											
										default:
											sound = 0 + Game.random.nextInt(4);
											break;
									}									
									break;
									
								case 4:
								case 7:
									{
										// heavy needs this combatant's state to pass isStrikeKind
										// and the target's state to be 2, 4, 5 or 7, or 17 to 20
										// with a target weapon id other than 5. Example: attacker
										// state 15 against target state 18 holding weapon 3 is
										// heavy, giving a sound from 4 to 8.
										boolean heavy = false;
										if(isStrikeKind(dAnimState, -1)){
											switch(targetAnimState){
												case 2:
												case 4:
												case 5:
												case 7:
													heavy = true;
													break;
													
												case 17:
												case 18:
												case 19:
												case 20:
													heavy = targetWeapon != 5;
													break;
											}
										}
										
										if(heavy){
											sound = 4 + Game.random.nextInt(5);
										}
										else{
											sound = 0 + Game.random.nextInt(4);
										}
									}
									break;
							}
						}
						break;
						
					case 4:
						switch(id){
							case 0:
							case 1:
							case 2:
								sound = 15;
								break;
								
							case 3:
							case 4:
							case 5:
								sound = 12;
								break;
								
							case 6:
							case 7:
							case 8:
								sound = 12;
								break;
								
							case 9:
							case 10:
							case 11:
								sound = 14;
								break;
								
							case 12:
							case 13:
							case 14:
								sound = 13;
								break;
								
							case 15:
							case 16:
							case 17:
								sound = 13;
								break;
								
							case 18:
							case 19:
							case 20:
								sound = 14;
								break;
								
							case 21:
							case 22:
							case 23:
								sound = 13;
								break;
								
							case 24:
							case 25:
							case 26:
							case 27:
								sound = 12;
								break;
								
							case 28:
							case 29:
							case 30:
							case 31:
								sound = 14;
								break;
						}
						
						// SkillAction sounds play on the next advanceFloatingText call; ids
						// outside 0 to 31 leave the sound at -1.
						soundTimer = 0;
						break;
				}
				
				soundId = sound;
				
				//Setup some special effects:
				switch(((BaseItem)actionQueue.firstElement()).getKind()){
					// Target reactions: result 4 (and 5 for SkillActions) sets target state 3,
					// result 7 sets state 4 and the target's counterFlagged, and result 1 for
					// ActionRules and SkillActions sets state 5 and raises stunPending on this
					// combatant.
					case 2:
						switch(result){
							case 4:
								target.view.setState(3, 204);
								break;
								
							case 7:
								target.view.setState(4, 204);
								target.counterFlagged = true;
								break;
						}
						
						break;
					
					case 3:
						
						switch(result){
							case 1:
								target.view.setState(5, 204);
								stunPending = true;
								break;
								
							case 4:
								target.view.setState(3, 204);
								break;
								
							case 7:
								target.view.setState(4, 204);
								target.counterFlagged = true;
								break;
						}
						
						break;
						
					case 4:
						
						switch(result){
							case 1:
								target.view.setState(5, 204);
								stunPending = true;
								break;
								
							case 4:
								target.view.setState(3, 204);
								break;
								
							case 5:
								target.view.setState(3, 204);
								break;
								
							case 7:
								target.view.setState(4, 204);
								target.counterFlagged = true;
								break;
						}
						
						break;
				}
				
				
				// Results 11 and 12 add their own texts on top of the shared path.
				switch(result){
					case 11:
						addFloatingText(14, 0);
						break;
						
					case 12:
						addFloatingText(13, 0);
						break;
				}
				
				return result;
		}
	}
		
	/**
	 * Applies this turn's accumulated changes: pending HP, SP and MP are subtracted from the
	 * player, shown as negative amounts and zeroed; stun and crit flags become texts. A kept
	 * pendingAction records its timed effect and, for ActionRules and SkillActions, calls
	 * revertEffects. Must run while the acting item is still the queue head, since it reads
	 * actionQueue.firstElement().
	 */
	public final void applyPendingEffects(){
		//Pending HP change?
		if(pendingDamage != 0){			
			// Example: pendingDamage 12 lowers HP by 12 and shows -12; a negative pendingDamage
			// heals and shows a positive number.
			damageHp(pendingDamage);
			addFloatingText(0, -pendingDamage);
			pendingDamage = 0;
		}
		if(pendingSp != 0){
			reduceSp(pendingSp);
			addFloatingText(2, -pendingSp);
			pendingSp = 0;
		}
		
		//Pending MP change?
		if(pendingMp != 0){
			reduceMp(pendingMp);
			
			addFloatingText(1, -pendingMp);
			pendingMp = 0;
		}
		
		//Pending stun?
		if(stunPending){
			stunPending = false;
			
			addFloatingText(6, 0);
		}
		if(critPending){
			critPending = false;
			
			addFloatingText(15, 0);
		}
		
		if(pendingAction != null){
			//Then do it:
			switch(pendingAction.getKind()){
				case 2:
					// A Move records its bonus effect for getBaseSize ticks, then sets status
					// levels from the queue head's bonuses. Each setter clears the other two, so
					// the last positive one wins: leftBonus 2 with topBonus 3 leaves chill 3 and
					// burn and poison at -1.
					recordEffect(2, pendingAction.getId(), ((Move)pendingAction).getBaseSize());
					
					Move m2 = (Move)actionQueue.firstElement();
					if(m2.leftBonus > 0){
						setBurnLevel(m2.leftBonus);
					}
					if(m2.rightBonus > 0){
						setPoisonLevel(m2.rightBonus);
					}
					if(m2.topBonus > 0){
						setChillLevel(m2.topBonus);
					}
					break;
					
				case 3:
					//Dont bother reversing if it is converted into damage:
					if(pendingAction.getId() >= 6 && pendingAction.getId() <= 8 && target.trackedSpeed > 0){
					}
					else{
						// Rules with ids 6 to 8 are skipped while the target's trackedSpeed is
						// positive; others are recorded for getPriority ticks and reverted through
						// the queue head.
						recordEffect(3, pendingAction.getId(), ((ActionRule)pendingAction).getPriority());
						((ActionRule)actionQueue.firstElement()).revertEffects(this, target);
					}
					break;
					
				case 4:
					recordEffect(4, pendingAction.getId(), ((SkillAction)pendingAction).getCooldown());
					((SkillAction)actionQueue.firstElement()).revertEffects(this, target);
					break;
			}
			
			// Cleared so the effect is recorded once per executeAction.
			pendingAction = null;
		}
	}
	
	//******************************************************************************************************************************************
	


	public final int pickFrame(int counter, int baseFrame){

		return view.pickAttackFrame(baseFrame);
	}
	
	public final boolean isCounterFlagged(){
		return counterFlagged;
	}
	public final void setFocus(int amount){
		focus = amount;
	}
	
	public final int getFocus(){
		return focus;
	}
	
	public final void refreshView(int yDelta){
		view.update();
		view.addSprites();
	}
	
	//******************************************************************************************************************************************
	//Battle
	
	public final void damageHp(int v){
		// v is subtracted as given, so a negative value raises HP; no clamping happens here.
		int hp = player.getHp() - v;
		player.setHp(hp);
	}
	public final void healHp(int v){
		int hp = player.getHp() + v;
		player.setHp(hp);
	}
	
	public final void reduceMp(int v){
		int mp = player.getMp() - v;
		player.setMp(mp);
	}
	public final void reduceSp(int v){
		int sp = player.getSp() - v;
		player.setSp(sp);
	}
	private void restoreSp(int v){
		int sp = player.getSp() + v;
		player.setSp(sp);
	}
	
	//******************************************************************************************************************************************
	//General:
	
	
	
	public final void setFacing(int facing){
		view.setFacing(facing);
	}
	public final void resetState(){
		view.setState(6, -1);
	}
	

	/**
	 * Adds the player's strength to MP.
	 */
	public final void restoreMpByStrength(){
		int mp = player.getStrength();
		player.setMp(player.getMp() + mp);
	}
	/**
	 * Adds the player's agility to SP.
	 */
	public final void restoreSpFromAgility(){
		int sp = player.getAgility();
		restoreSp(sp);
	}
	
	public final void setTrackedHp(int tracked){
		trackedHp = tracked;
	}
	
	public final void setSourceHp(int sourceHp){
		this.sourceHp = sourceHp;
	}
	public final void setTrackedMp(int tracked){
		trackedMp = tracked;
	}
	public final void setTrackedSp(int tracked){
		trackedSp = tracked;
	}
	public final void setTrackedSpeed(int tracked){
		trackedSpeed = tracked;
	}
	
	
	/**
	 * A positive silence level also sets disarmLevel to -1; zero or negative leaves disarm alone.
	 */
	public final void setSilenceLevel(int level){
		if(level > 0){
			disarmLevel = -1;
		}
		
		silenceLevel = level;
	}
	public final int getDisarmLevel(){
		return disarmLevel;
	}
	
	/**
	 * Setting one of poison, burn or chill sets the other two to -1, even when the new level is 0
	 * or less.
	 */
	public final void setPoisonLevel(int level){
		burnLevel = -1;
		chillLevel = -1;
		
		poisonLevel = level;
	}
	public final void setBurnLevel(int level){
		poisonLevel = -1;
		chillLevel = -1;
		
		burnLevel = level;
	}
	public final void setChillLevel(int level){
		poisonLevel = -1;
		burnLevel = -1;
		
		chillLevel = level;
	}
	
	public final int getPoisonLevel(){
		return poisonLevel;
	}
	public final int getBurnLevel(){
		return burnLevel;
	}
	public final int getChillLevel(){
		return chillLevel;
	}
	
	public final int getTrackedHp(){
		return trackedHp;
	}
	public final int getTrackedMp(){
		return trackedMp;
	}
	public final int getTrackedSp(){
		return trackedSp;
	}
	
	public final int getSourceHp(){
		return sourceHp;
	}
	public final int getSilenceLevel(){
		return silenceLevel;
	}
	public final int getTrackedSpeed(){
		return trackedSpeed;
	}
	
	public final void setPoisonTurns(int feet){
		poisonTurns = feet;
	}
	public final int getPoisonTurns(){
		return poisonTurns;
	}
	
	public final void setBurnTurns(int fire){
		burnTurns = fire;
	}
	public final int getBurnTurns(){
		return burnTurns;
	}
	
	public final void setChillTurns(int feet){
		chillTurns = feet;
	}
	public final int getChillTurns(){
		return chillTurns;
	}
	
	public final void setFreezeTurns(int fire){
		freezeTurns = fire;
	}
	public final int getFreezeTurns(){
		return freezeTurns;
	}

	public final void clearTarget(){
		target = null;
	}
	
	
	/**
	 * Releases the view and drops every reference, emptying the queue and text list; most methods
	 * read the nulled fields, so the combatant cannot take part in battle afterwards. Because
	 * setWeapons and setArmors keep the caller's array, nulling entries here also clears that
	 * array when it came from them.
	 */
	public final void dispose(){
		//Drop the pending action and release all resources:
		pendingAction = null;
		
		if(view != null)
			view.release();
		view = null;
		
		player = null;
		sprite = null;
		
		panels = null;
		
		if(items != null){
			for(int i = 0; i < items.length; i++){
				if(items[i] != null){
					items[i] = null;
				}
			}
		}
		items = null;
		
		if(attacks != null){
			for(int i = 0; i < attacks.length; i++){
				if(attacks[i] != null){
					attacks[i] = null;
				}
			}
		}
		attacks = null;
		
		if(spells != null){
			for(int i = 0; i < spells.length; i++){
				if(spells[i] != null){
					spells[i] = null;
				}
			}
		}
		spells = null;
		
		if(weapons != null){
			for(int i = 0; i < weapons.length; i++){
				if(weapons[i] != null){
					weapons[i] = null;
				}
			}
		}
		weapons = null;
		
		if(armors != null){
			for(int i = 0; i < armors.length; i++){
				if(armors[i] != null){
					armors[i] = null;
				}
			}
		}
		armors = null;
		
		if(actionQueue != null){
			actionQueue.removeAllElements();
		}
		actionQueue = null;
		
		if(floatingTexts != null){
			floatingTexts.removeAllElements();
		}
		floatingTexts = null;
		
		target = null;
		pendingEffects = null;
	}
	
	/**
	 * Applies every recorded timed effect again by looking up its source in DataStore by kind and
	 * id: applyBonuses for Moves, applyEffects for rules and skills.
	 */
	public final void applyEffectList(){
		if(pendingEffects != null){
			for(int i = 0; i < pendingEffects.length; i += 3){
				
				switch(pendingEffects[i]){
					case 2:
						DataStore.getItem(pendingEffects[i+1], true).applyBonuses(this);
						break;
						
					case 3:
						DataStore.getRule(pendingEffects[i+1]).applyEffects(this, target);
						break;
						
					case 4:
						DataStore.getSkill(pendingEffects[i+1]).applyEffects(this, target);
						break;
				}
			}
		}
	}
	
	/**
	 * Counts each effect down by one and expires those that drop below zero, calling the same
	 * apply methods for each expired one before removing it. An effect recorded with 2 ticks reads
	 * 1, 0, then -1, so it expires on the third call.
	 */
	public final void tickEffectList(){

		if(pendingEffects != null){
			
			int removeCount = 0;
			for(int i = 0; i < pendingEffects.length; i += 3){
				pendingEffects[i+2]--;

				if(pendingEffects[i+2] < 0){
					removeCount++;
				}
			}
			
			//Then remove:
			if(removeCount > 0){
				int[] p2;
				
				// When every effect expires p2 is null; the copy loop then never writes into it,
				// since no entry passes the >= 0 check.
				if(removeCount*3 >= pendingEffects.length){
					p2 = null;
				}
				else{
					p2 = new int[pendingEffects.length - removeCount*3];
				}
				
				int newIndex = 0;
				for(int i = 0; i < pendingEffects.length; i += 3){
					if(pendingEffects[i+2] >= 0){
						p2[newIndex] = pendingEffects[i];
						p2[newIndex + 1] = pendingEffects[i + 1];
						p2[newIndex + 2] = pendingEffects[i + 2];
						newIndex += 3;
					}
					else{
						//Remove the effect:						
						switch(pendingEffects[i]){
							case 2:
								DataStore.getItem(pendingEffects[i+1], true).applyBonuses(this);
								break;
								
							case 3:
								DataStore.getRule(pendingEffects[i+1]).applyEffects(this, target);
								break;
								
							case 4:
								DataStore.getSkill(pendingEffects[i+1]).applyEffects(this, target);
								break;
						}
					}
				}
				
				pendingEffects = p2;
			}
		}
	}
	
	/**
	 * Turns the difference between this sourceHp and the target's trackedHp into an HP change, and
	 * this trackedMp against the target's trackedSp into an SP change, each shown as a text.
	 * Example: sourceHp 10 and target trackedHp 14 give -4, so HP drops by 4 and -4 is shown; HP
	 * at 0 or below then sets view state 4 and counterFlagged.
	 */
	public final void syncTrackedStats(){
		
		if(sourceHp - target.trackedHp != 0){				
			//Apply poison/burn etc.:
			addFloatingText(0, sourceHp - target.trackedHp);
			healHp(sourceHp - target.trackedHp);
			
			//DEAD!
			if(player.getHp() <= 0){
				view.setState(4, -1);
				counterFlagged = true;
			}
		}
		
		//Apply magics:
		if(trackedMp - target.trackedSp != 0){
			
			addFloatingText(2, trackedMp - target.trackedSp);
			
			restoreSp(trackedMp - target.trackedSp);
		}
	}
	
	/**
	 * Time 0 or less records nothing. A matching kind and id calls the source's apply method again
	 * and restarts its timer instead of adding a second entry; a new pair is appended as a triple.
	 */
	private void recordEffect(int kind, int id, int time){
		if(time > 0){
			if(pendingEffects == null){
				pendingEffects = new int[3];
				pendingEffects[0] = kind;
				pendingEffects[1] = id;
				pendingEffects[2] = time;
			}
			else{
				boolean contains = false;
				
				for(int i = 0; i < pendingEffects.length && !contains; i += 3){
					if(pendingEffects[i+0] == kind && pendingEffects[i+1] == id){
						contains = true;
						
						if(kind == 3){
							DataStore.getRule(pendingEffects[i+1]).applyEffects(this, target);
						}
						else if(kind == 4){
							DataStore.getSkill(pendingEffects[i+1]).applyEffects(this, target);
						}
						else if(kind == 2){
							DataStore.getItem(pendingEffects[i+1], true).applyBonuses(this);
						}
						
						pendingEffects[i+2] = time;
					}
				}
				
				if(!contains){
					int[] p2 = new int[pendingEffects.length+3];
					System.arraycopy(pendingEffects, 0, p2, 0, pendingEffects.length);
					
					p2[pendingEffects.length + 0] = kind;
					p2[pendingEffects.length + 1] = id;
					p2[pendingEffects.length + 2] = time;
					
					pendingEffects = p2;
				}
			}
		}
	}
	
	/**
	 * Saves player, spells and attacks, then gives this combatant a fixed character loaded from
	 * the characters file and a single attack, DataStore rule 2, marked used and selected. Sets
	 * transformed, which updateAnimation reads.
	 */
	public final void enterBattleForm(boolean initial){
		transformed = true;
		
		savedPlayer = player;
		savedSpells = spells;
		savedAttacks = attacks;
		
		spells = null;
		attacks = null;
		
		player = CharacterFile.load(20, "/BM/data/text/characters.txt").fighter;
		
		addAttack(DataStore.getRule(2));
		attackIndex = 0;
		attacks[0].markUsed();
	}
	
	/**
	 * Reports the transformed flag set by enterBattleForm.
	 */
	public final boolean isBattleInitialized(){
		return transformed;
	}
}
