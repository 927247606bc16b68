/**
 * Holds one battle action's numbers and applies them to two Combatant objects. use() returns a
 * refusal code if the user is sealed or lacks MP, skill points or HP. Otherwise it pays those
 * costs and, unless mode is 1, rolls a hit, queues damage on the target and any drain on the user,
 * and returns a result code. applyEffects() adds stat, buff and counter changes, and
 * removeEffects() takes the same amounts back, so the two calls pair up with the same user and
 * target. copy() rebuilds the action through the constructor, and tickCooldown() counts the
 * cooldown down to zero.
 */
public final class ActionRule extends BaseItem {
   /**
    * Hit chance, used only when use() gets mode -1. The target's resistance scales it down before
    * the roll.
    */
   private int chance;
   
   /**
    * Damage multiplier in tenths: 10 leaves the weapon-scaled attack unchanged, and 15 adds half.
    */
   public int scale;

   private int kind;
   
   /**
    * HP the user must have and pays on use(). A shortfall returns 6.
    */
   private int minWidth;
   
   /**
    * Skill points the user must have and pays on use(). A shortfall returns 2.
    */
   private int minHeight;
   
   /**
    * Guard change for the user, returned by both getDuration() and getTurns(). moveX is the
    * matching power change and is returned by getCount().
    */
   private int moveY;
   
   private int moveX;
   
   /**
    * offsetX and offsetY act only when negative: the target's power or guard drops by the absolute
    * amount.
    */
   private int offsetX;
   
   private int offsetY;
   
   /**
    * limitX and limitZ add attack and defense buffs only when positive. The sign of limitY picks
    * between a speed buff and a speed debuff.
    */
   private int limitX;
   
   private int limitZ;
   
   private int limitY;
   
   /**
    * Each of the three flags adds one to a counter in applyEffects() and takes it back in
    * removeEffects(): cover and reflect on the target, focus on the user.
    */
   private boolean removeFlagA;
   
   private boolean removeFlagB;
   
   private boolean removeFlagC;
   
   /**
    * Values above 10000 turn the excess into a drain percentage of the damage dealt. 10000 or less
    * gives no drain.
    */
   private int boostPercent;
   
   private int priority;
   
   /**
    * 未使用
    */
   private int extra;
   
   /**
    * Stored as a byte, so only the low 8 bits of the int argument are kept.
    */
   private byte level;
   
   private byte cooldown;
   private boolean used;
   
   private int bonusLow;
   
   private int bonusHigh;

   /**
    * Arguments come in a different order from the fields (moveX before moveY, limitY before
    * limitZ), and copy() passes them in that order. The base class gets the fixed values 3, 0 and
    * true along with the shared item data.
    */
   public ActionRule(final int id, final String name, final String description, final int iconIndex, final int category, final int subCategory, final int value, final int kind, final int scale, final int chance, final int cost, final int minWidth, final int minHeight, final int moveX, final int moveY, final int offsetX, final int offsetY, final int limitX, final int limitY, final int limitZ, final boolean removeFlagA, final boolean removeFlagB, final boolean removeFlagC, final int boostPercent, final int priority, final int level, final int extra, final int bonusLow, final int bonusHigh) {
      super(id, name, description, 3, value, 0, true, cost, iconIndex, category, subCategory);
      this.chance = chance;
      this.scale = scale;
      this.kind = kind;
      this.minWidth = minWidth;
      this.minHeight = minHeight;
      this.moveX = moveX;
      this.moveY = moveY;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.limitX = limitX;
      this.limitY = limitY;
      this.limitZ = limitZ;
      this.removeFlagA = removeFlagA;
      this.removeFlagB = removeFlagB;
      this.removeFlagC = removeFlagC;
      this.priority = priority;
      this.bonusHigh = bonusHigh;
      this.bonusLow = bonusLow;
      this.boostPercent = boostPercent;
      this.extra = extra;
      this.level = (byte)level;
      this.cooldown = 0;
   }

   public final int getDuration() {
      return this.moveY;
   }

   public final void markUsed() {
      this.used = true;
   }

   public final boolean isUsed() {
      return this.used;
   }

   public final int getTurns() {
      return this.moveY;
   }

   public final int getCount() {
      return this.moveX;
   }

   public final int getMinWidth() {
      return this.minWidth;
   }

   public final int getMinHeight() {
      return this.minHeight;
   }

   public final int getPriority() {
      return this.priority;
   }

   /**
    * 使用判定と効果の適用<br>
    * 結果コードを返す
    */
   public final int use(final Combatant user, final Combatant target, final int mode) {
      // Every refusal is checked before any cost is taken, so a refused action leaves MP, HP and
      // skill points untouched.
      if (user.getSealTurns() > 0) {
         return 10;
      }

      if (user.player.getMp() < this.cost) {
         return 3;
      }

      if (user.player.getSkillPoints() < this.minHeight) {
         return 2;
      }

      if (user.player.getHp() < this.minWidth) {
         return 6;
      }

      if (this.cost > 0) {
         user.useMp(this.cost);
      }

      if (this.minWidth > 0) {
         user.useHp(this.minWidth);
      }

      if (this.minHeight > 0) {
         user.useSkillPoints(this.minHeight);
      }

      // Mode 1 stops after paying, with no hit roll or damage.
      if (mode == 1) {
         return 1;
      }

      // This reads as (mode -1 and the roll succeeds) or mode other than -1 or a bound target. So
      // only mode -1 can miss, and a bound target is always hit. Example: chance 80 and resistance
      // 25 give 80*100/150 = 53, so rolls 0 to 52 out of 100 hit.
      if (mode == -1 && Game.random.nextInt(100) < this.chance * 100 / ((target.player.getResistance() << 1) + 100) || mode != -1 || target.getBindTurns() > 0) {
         // Integer steps run left to right. Attack 50, weapon power 12, scale 15 and armor defense
         // 8 give 50*12/10 = 60, then *15/10 = 90, then /8 = 11. A missing weapon or armor counts
         // as 10, which cancels that factor.
         int damage = user.player.getAttack() * (user.currentWeapon() == null ? 10 : user.currentWeapon().getPower()) / 10 * this.scale / 10 / (target.currentArmor() == null ? 10 : target.currentArmor().getDefense());

         if (target.getAnimState() == 6) {
            if (user.currentWeapon() != null && (user.currentWeapon().getType() == 10 || user.currentWeapon().getType() == 25)) {
               damage <<= 1;
            }
         }

         // Variance applies after any doubling, and the quarter cuts below act on the varied
         // value.
         int dealt = user.applyVariance(damage);

         // Guard cuts damage to a quarter unless the user is in animation state 9. In that state a
         // barrier cuts it instead, so at most one of the two cuts applies.
         if (target.getGuardTurns() > 0 && user.getAnimState() != 9) {
            dealt /= 4;
         }

         if (user.getAnimState() == 9 && target.getBarrierTurns() > 0) {
            dealt /= 4;
         }

         target.addPendingDamage(dealt);

         if (this.boostPercent > 10000) {
            // Example: boostPercent 10050 with 40 dealt gives 40*50/100 = 20, capped at the
            // target's current HP and queued on the user as negative damage.
            int drain = dealt * (this.boostPercent - 10000) / 100;

            if (drain > target.player.getHp()) {
               drain = target.player.getHp();
            }

            user.setPendingDamage(-drain);
         }

         // Returns 7 when getHp() minus dealt reaches zero or below, 4 for other positive damage
         // and 0 when nothing gets through. A miss falls through to 1.
         if (target.player.getHp() - dealt <= 0) {
            return 7;
         }

         if (dealt > 0) {
            return 4;
         }

         return 0;
      }

      return 1;
   }

   /**
    * Undoes applyEffects() amount for amount but makes no notifyStat calls.
    */
   public final void removeEffects(final Combatant user, final Combatant target) {
      if (this.moveX != 0) {
         user.player.decreasePower(this.moveX);
         user.setPowerBonus(user.getPowerBonus() - this.moveX);
      }

      if (this.moveY != 0) {
         user.player.decreaseGuard(this.moveY);
         user.setGuardBonus(user.getGuardBonus() - this.moveY);
      }

      if (this.offsetX < 0) {
         target.player.increasePower(Math.abs(this.offsetX));
         target.setPowerBonus(target.getPowerBonus() - this.offsetX);
      }

      if (this.offsetY < 0) {
         target.player.increaseGuard(Math.abs(this.offsetY));
         target.setGuardBonus(target.getGuardBonus() - this.offsetY);
      }

      if (this.limitX > 0) {
         user.setAttackBuff(user.getAttackBuff() - this.limitX);
      }

      if (this.limitZ > 0) {
         user.setDefenseBuff(user.getDefenseBuff() - this.limitZ);
      }

      if (this.limitY > 0) {
         user.setSpeedBuff(user.getSpeedBuff() - this.limitY);
      }
      else if (this.limitY < 0) {
         user.setSpeedDebuff(user.getSpeedDebuff() + this.limitY);
      }

      if (this.removeFlagA) {
         target.changeCoverCount(-1);
      }

      if (this.removeFlagB) {
         target.changeReflectCount(-1);
      }

      if (this.removeFlagC) {
         user.changeFocusCount(-1);
      }
   }

   public final void applyEffects(final Combatant user, final Combatant target) {
      if (this.moveX != 0) {
         user.player.increasePower(this.moveX);
         user.setPowerBonus(user.getPowerBonus() + this.moveX);
         // notifyStat gets code 3 with the new power bonus here and code 4 with the new guard
         // bonus below.
         user.notifyStat(3, user.getPowerBonus());
      }

      if (this.moveY != 0) {
         user.player.increaseGuard(this.moveY);
         user.setGuardBonus(user.getGuardBonus() + this.moveY);
         user.notifyStat(4, user.getGuardBonus());
      }

      if (this.offsetX < 0) {
         target.player.decreasePower(Math.abs(this.offsetX));
         // offsetX is negative here, so adding it lowers the bonus by the same amount the power
         // dropped.
         target.setPowerBonus(target.getPowerBonus() + this.offsetX);
         target.notifyStat(3, target.getPowerBonus());
      }

      if (this.offsetY < 0) {
         target.player.decreaseGuard(Math.abs(this.offsetY));
         target.setGuardBonus(target.getGuardBonus() + this.offsetY);
         target.notifyStat(4, target.getGuardBonus());
      }

      if (this.limitX > 0) {
         user.setAttackBuff(user.getAttackBuff() + this.limitX);
      }

      if (this.limitY > 0) {
         user.setSpeedBuff(user.getSpeedBuff() + this.limitY);
      }
      else if (this.limitY < 0) {
         // Subtracting a negative limitY raises the debuff: limitY -3 adds 3.
         user.setSpeedDebuff(user.getSpeedDebuff() - this.limitY);
      }

      if (this.limitZ > 0) {
         user.setDefenseBuff(user.getDefenseBuff() + this.limitZ);
      }

      if (this.removeFlagA) {
         target.changeCoverCount(1);
      }

      if (this.removeFlagB) {
         target.changeReflectCount(1);
      }

      if (this.removeFlagC) {
         user.changeFocusCount(1);
      }
   }

   /**
    * used and cooldown are not carried over, so the copy starts unused with cooldown 0.
    */
   public final ActionRule copy() {
      return new ActionRule(this.getId(), this.getName(), this.getDescription(), this.getIconIndex(), this.getCategory(), this.getSubCategory(), this.getValue(), this.kind, this.scale, this.chance, this.cost, this.minWidth, this.minHeight, this.moveX, this.moveY, this.offsetX, this.offsetY, this.limitX, this.limitY, this.limitZ, this.removeFlagA, this.removeFlagB, this.removeFlagC, this.boostPercent, this.priority, this.level, this.extra, this.bonusLow, this.bonusHigh);
   }

   public final boolean isReady() {
      return this.cooldown == 0;
   }

   /**
    * Lowers the cooldown by one per call and stops at 0, where isReady() turns true.
    */
   public final void tickCooldown() {
      if (this.cooldown > 0) {
         --this.cooldown;
      }
   }
}
