/**
 * Builds and animates one character's sprites: a body, an optional weapon, a shield and an effect
 * sprite held in shadowSprite. loadSprites chooses resources by character and weapon id. setState
 * maps a requested state, per character, to a row of frameRanges, restarts every sprite on that
 * row and reloads the effect sprite from its data argument. update advances the sprites each tick
 * and, once the body stops playing, switches them to the looping idle row chosen by the last
 * setState unless hitPending is set. pickAttackFrame reads attackFrames using the animState that
 * setState stored.
 */
public final class PlayerCharacter {
    private int characterId;
    private int weaponId;
    private Sprite2 bodySprite;
    private Sprite2 weaponSprite;
    private Sprite2 shieldSprite;
    private Sprite2 shadowSprite;
    private int animState;
    private boolean moving;
    private boolean hitPending;
    private int idleState;
    private boolean reloadSprites;

    /**
     * One row per animState, read by pickAttackFrame. Row 14 is chosen by frame number and the
     * other rows by random index; for example row 15 yields 20, 21 or 22.
     */
    private static int[][] attackFrames = {
        {0}, {0}, {0, 1}, {0}, {18, 19}, {0}, {0}, {2, 3},
        {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13}, {14, 15},
        {16, 17}, {20, 21, 22}
    };

    /**
     * Inclusive {first, last} frame pair per state index. For example state 4 plays frames 49..72.
     * Row 1 is the starting range and the usual idle loop; rows 16 and 21 are the other idle
     * loops.
     */
    private static int[][] frameRanges = {
        {1, 1}, {1, 16}, {17, 32}, {33, 48}, {49, 72}, {73, 88},
        {89, 112}, {113, 136}, {137, 152}, {153, 168}, {169, 184},
        {185, 208}, {209, 224}, {225, 240}, {241, 264}, {265, 280},
        {281, 296}, {297, 312}, {313, 344}, {265, 334}, {313, 328},
        {329, 344}, {345, 352}
    };

    /**
     * Sprites are loaded at once; the idle loop starts on row 1 (frames 1..16).
     */
    public PlayerCharacter(int slot, int charId, int weapId) {
        this.characterId = charId;
        this.weaponId = weapId;
        loadSprites();
        idleState = 1;
        reloadSprites = false;
    }

    /**
     * Any exception is printed and swallowed. Sprites assigned before the failure are kept, and
     * the rest keep their earlier values or null.
     */
    public void loadSprites() {
        reloadSprites = false;
        try {
            this.bodySprite = ResourceManager.loadSprite(this.characterId);
			this.bodySprite.reset();
			this.bodySprite.setFrameRange(frameRanges[1][0], frameRanges[1][1]);
			this.bodySprite.layer = 3;
			this.bodySprite.setActive(true);

			this.weaponSprite = null;
			if(this.weaponId != -1) {
				this.weaponSprite = ResourceManager.loadSprite(this.weaponId);

				// Dual-wield characters (ids 15..20) get their weapon retextured: weapon ids above
				// 47 take the pole texture and the rest take the sword texture.
				if(isDualWield(this.characterId)) {
					if(this.weaponId > 47) {
						((TexturedSprite)this.weaponSprite).setTexture(
							new StringBuffer().append(Resources.texturePath)
							.append("hero_wooden_pole").toString());
					} else {
						((TexturedSprite)this.weaponSprite).setTexture(
							new StringBuffer().append(Resources.texturePath)
							.append("hero_short_sword").toString());
					}
				}
			}

			if(this.weaponSprite != null) {
				this.weaponSprite.reset();
				this.weaponSprite.setFrameRange(frameRanges[1][0], frameRanges[1][1]);
				this.weaponSprite.layer = 3;
			}

			// The effect sprite starts as resource 204, held on the single frame 24, until
			// setState replaces or clears it.
			this.shadowSprite = ResourceManager.loadSprite(204);
			this.shadowSprite.reset();
			this.shadowSprite.setFrameRange(24, 24);
			this.shadowSprite.layer = 3;

			// The shield resource is picked by character id. Ids 15..20 alternate between 88 and
			// 87, and any id outside 0..20 gets 87. Only character 4 rescales its shield, to 5000
			// on each axis.
			switch(this.characterId) {
                case 0:
                    this.shieldSprite = ResourceManager.loadSprite(89);
                    break;
                case 1:
                    this.shieldSprite = ResourceManager.loadSprite(81);
                    break;
                case 2:
                    this.shieldSprite = ResourceManager.loadSprite(96);
                    break;
                case 3:
                    this.shieldSprite = ResourceManager.loadSprite(95);
                    break;
                case 4:
                    this.shieldSprite = ResourceManager.loadSprite(82);
                    this.shieldSprite.setScale(5000, 5000, 5000);
                    break;
                case 5:
                    this.shieldSprite = ResourceManager.loadSprite(91);
                    break;
                case 6:
                    this.shieldSprite = ResourceManager.loadSprite(83);
                    break;
                case 7:
                    this.shieldSprite = ResourceManager.loadSprite(92);
                    break;
                case 8:
                    this.shieldSprite = ResourceManager.loadSprite(84);
                    break;
                case 9:
                    this.shieldSprite = ResourceManager.loadSprite(93);
                    break;
                case 10:
                    this.shieldSprite = ResourceManager.loadSprite(90);
                    break;
                case 11:
                    this.shieldSprite = ResourceManager.loadSprite(85);
                    break;
                case 12:
                    this.shieldSprite = ResourceManager.loadSprite(86);
                    break;
                case 13:
                    this.shieldSprite = ResourceManager.loadSprite(94);
                    break;
                case 14:
                    this.shieldSprite = ResourceManager.loadSprite(80);
                    break;
                case 15:
                    this.shieldSprite = ResourceManager.loadSprite(88);
                    break;
                case 16:
                    this.shieldSprite = ResourceManager.loadSprite(87);
                    break;
                case 17:
                    this.shieldSprite = ResourceManager.loadSprite(88);
                    break;
                case 18:
                    this.shieldSprite = ResourceManager.loadSprite(87);
                    break;
                case 19:
                    this.shieldSprite = ResourceManager.loadSprite(88);
                    break;
                case 20:
                    this.shieldSprite = ResourceManager.loadSprite(87);
                    break;
                default:
                    this.shieldSprite = ResourceManager.loadSprite(87);
                    break;
            }

            if(this.shieldSprite != null) {
				this.shieldSprite.reset();
				this.shieldSprite.setFrameRange(frameRanges[1][0], frameRanges[1][1]);
				// The shield sits on layer 2; body, weapon and effect sprites use layer 3.
				this.shieldSprite.layer = 2;
			}
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in a fixed order: rewrite state 23, choose the idle row from the requested state,
     * set hitPending, remap the state per character, load the effect, then restart frames.
     * Example: character 5 with state 9 falls to default, is clamped to 7 and plays frames
     * 113..136. Character 8 with state 9 becomes 2 (frames 17..32).
     */
    public void setState(int state, int data) {
        // state 23 is played as state 16 with sprite 238
        if(state == 23) {
            data = 238;
            state = 16;
        }

        // States 15..17 (and 23) idle on row 16, frames 241..264, except character 0, which keeps
        // row 1. State 20 idles on row 21, frames 329..344.
        if(state == 15 || state == 17 || state == 16) {
            idleState = 16;
            if(this.characterId == 0) idleState = 1;
        } else if(state == 20) {
            idleState = 21;
        } else {
            idleState = 1;
        }

        hitPending = false;
        // This test uses the requested state; by default state 22 is then remapped to 7, and to 2
        // for character 8.
        if(state == 22) {
            hitPending = true;
        }

        // For character 8 and the default group, state 5 returns here, after idleState and
        // hitPending have changed but with animation and effect untouched. Characters 1..3 and
        // 14..20 keep the state as requested.
        switch(this.characterId) {
        case 8:
            if(state == 5) {
                return;
            }
            if(state == 6) {
                state = 1;
            } else if(state >= 7) {
                state = 2;
            }
            break;
        case 1:
        case 2:
        case 3:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
            break;
        default:
            if(state == 5) {
                return;
            }
            if(state == 6) {
                state = 1;
            } else if(state > 7) {
                state = 7;
            }
            break;
        }

        // Runs after the switch; character 12 falls in the default group, so a state of 7 here
        // becomes 2.
        if(this.characterId == 12 && state == 7) {
            state = 2;
        }

        this.animState = state;
        this.moving = true;

        // Checks the remapped state, so 6 only sets hitPending for characters that skip the remap.
        // Until the next setState, update no longer switches to the idle loop.
        if(state == 4 || state == 6) {
            hitPending = true;
        }

        // A data value of -1 clears the effect sprite. A character that is not dual-wield with
        // data 201..203 also gets no effect. Example: state 23 sets data to 238; characters 3, 16,
        // 18 and 20 load 338 with offset (0,3,0), while others load 238 with offset (-18,1,-22).
        if(data != -1) {
            if(!isDualWield(this.characterId)
				&& (data >= 201 && data <= 203)) {
				this.shadowSprite = null;
			} else {
				if(this.characterId == 16 || this.characterId == 18
					|| this.characterId == 20 || this.characterId == 3) {
					data += 100;
				}
                this.shadowSprite = ResourceManager.loadSprite(data);
			}

            if(this.shadowSprite != null) {
				// Resource 237 plays frames 1..70; every other effect plays 1..24.
				if(data == 237) {
					this.shadowSprite.setFrameRange(1, 70);
				} else {
					this.shadowSprite.setFrameRange(1, 24);
				}

				// The effect copies the body's position and rotation once, at this call; later
				// setFacing calls do not move it.
				this.shadowSprite.setPosition(this.bodySprite.transform.getX(),
					this.bodySprite.transform.getY(), this.bodySprite.transform.getZ());
				this.shadowSprite.setRotation(this.bodySprite.transform.getRotationX(),
					this.bodySprite.transform.getRotationY(), this.bodySprite.transform.getRotationZ());
				this.shadowSprite.setPlayMode((byte) 1);
				this.shadowSprite.layer = 3;

				if(data == 338) {
					this.shadowSprite.setOffset(0, 3, 0);
				} else if(data == 238) {
					this.shadowSprite.setOffset(-18, 1, -22);
				}
			}
        } else {
			this.shadowSprite = null;
		}

        this.bodySprite.setFrameRange(frameRanges[state][0], frameRanges[state][1]);
		this.bodySprite.setPlayMode((byte) 1);

		if(this.weaponSprite != null) {
			this.weaponSprite.setFrameRange(frameRanges[state][0], frameRanges[state][1]);
			this.weaponSprite.setPlayMode((byte) 1);
		}

		if(this.shieldSprite != null) {
			this.shieldSprite.setFrameRange(frameRanges[state][0], frameRanges[state][1]);
			this.shieldSprite.setPlayMode((byte) 1);
		}
    }

    /**
     * Offsets are cleared before each advance. The effect sprite is not returned to the idle
     * range.
     */
    public void update() {
        // After release() the body is null, so update does nothing.
        if(this.bodySprite == null) return;

        this.bodySprite.setOffset(0, 0, 0);
        this.bodySprite.advance(false);

        if(this.weaponSprite != null) {
            this.weaponSprite.setOffset(0, 0, 0);
            this.weaponSprite.advance(false);
        }

        if(this.shieldSprite != null) {
            this.shieldSprite.advance(false);
        }

        if(this.shadowSprite != null) {
            this.shadowSprite.setOffset(0, 0, 0);
            this.shadowSprite.advance(false);
        }

        // once the current animation has finished, fall back to the idle loop
        if(!this.bodySprite.isPlaying()) {
            this.moving = false;
            // With hitPending set, the sprites stay on the finished action instead of looping
            // idle. Idle uses play mode 2, while setState starts actions in mode 1.
            if(!hitPending) {
                this.bodySprite.setFrameRange(frameRanges[idleState][0],
					frameRanges[idleState][1]);

                if(this.weaponSprite != null) {
                    this.weaponSprite.setFrameRange(frameRanges[idleState][0],
						frameRanges[idleState][1]);
                    this.weaponSprite.setPlayMode((byte) 2);
                }

                this.bodySprite.setPlayMode((byte) 2);

                if(this.shieldSprite != null) {
                    this.shieldSprite.setFrameRange(frameRanges[idleState][0],
						frameRanges[idleState][1]);
                    this.shieldSprite.setPlayMode((byte) 2);
                }
            }
        }
    }

    /**
     * True only for ids 15 through 20; for example 14 and 21 give false.
     */
    private static boolean isDualWield(int id) {
        return id == 15 || id == 17 || id == 19
            || id == 16 || id == 18 || id == 20;
    }

    /**
     * Adds sprites to the shared scene. Weapon and effect are added only when present, while the
     * shield is added without a check.
     */
    public void addSprites() {
        Game2.scene.add(this.bodySprite);
        if(this.weaponSprite != null) Game2.scene.add(this.weaponSprite);
        Game2.scene.add(this.shieldSprite);
        if(this.shadowSprite != null) Game2.scene.add(this.shadowSprite);
    }

    public int getX() {
        return this.bodySprite.transform.getX();
    }

    public int getY() {
        return this.bodySprite.transform.getY();
    }

    public int getZ() {
        return this.bodySprite.transform.getZ();
    }

    /**
     * With direction 1, body, weapon and shield move to z -200 with rotation unchanged. Any other
     * value moves them to z 200 and sets a Y rotation of 2048. The effect sprite is not moved.
     */
    public void setFacing(int dir) {
        if(dir == 1) {
            this.bodySprite.setPosition(0, 0, -200);
            if(this.weaponSprite != null) {
                this.weaponSprite.setPosition(0, 0, -200);
            }
            if(this.shieldSprite != null) {
                this.shieldSprite.setPosition(0, 0, -200);
            }
        } else {
            this.bodySprite.setPosition(0, 0, 200);
            this.bodySprite.setRotation(0, 2048, 0);

            if(this.weaponSprite != null) {
                this.weaponSprite.setPosition(0, 0, 200);
                this.weaponSprite.setRotation(0, 2048, 0);
            }

            if(this.shieldSprite != null) {
                this.shieldSprite.setPosition(0, 0, 200);
                this.shieldSprite.setRotation(0, 2048, 0);
            }
        }
    }

    /**
     * True from setState until update sees the body animation finish.
     */
    public boolean isActionPending() {
        return this.moving;
    }

    public void release() {
        this.bodySprite = null;
        this.weaponSprite = null;
        this.shieldSprite = null;
        this.shadowSprite = null;
    }

    /**
     * For animState 14, frames 8..11 return 16 and any other frame returns 17. Otherwise an entry
     * of the row is picked at random; a 19 becomes 18 when the world player's characterId is even.
     * So row 4 then always gives 18.
     */
    public int pickAttackFrame(int frame) {
        if(this.animState == 14) {
            if(frame >= 8 && frame <= 11) {
                return attackFrames[this.animState][0];
            }
            return attackFrames[this.animState][1];
        } else {
            int idx = Game2.random.nextInt(attackFrames[this.animState].length);
            int val = attackFrames[this.animState][idx];

            if(val == 19) {
                if(Game2.world.player.characterId % 2 == 0) {
                    val = 18;
                }
            }

            return val;
        }
    }
}
