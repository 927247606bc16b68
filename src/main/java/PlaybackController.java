/**
 * Drives up to three handles, one CarouselMenu and two Actor3, through a cycle kept in state.
 * State 0 starts them, state 1 waits until all are started or dead, state 3 runs steadily, and
 * state 2 waits for them to finish before resetting to 0. Each update advances the cycle once and,
 * except on the step that resets, ends with per-update calls on every handle. The check methods
 * move state 3 to state 2; in states 1 or 2 they force progress instead.
 */
public class PlaybackController {

	protected byte state = 0;
	/**
	 * Records which handle triggered the finish: 1 for main, 2 for aux, 3 for extra, 0 for none.
	 * update uses it to choose whom to stop or notify.
	 */
	protected byte activeSlot = 0;
	protected CarouselMenu mainHandle;
	protected Actor3 auxHandle;
	protected Actor3 extraHandle;
	private boolean transitionLatched;

	public final void setMainHandle(CarouselMenu h) {
		this.mainHandle = h;
	}

	public final void setAuxHandle(Actor3 h) {
		this.auxHandle = h;
	}

	public final void setExtraHandle(Actor3 h) {
		this.extraHandle = h;
	}

	public final void pauseMain() {
		if (this.mainHandle == null) return;
		// commitTransition never changes state, so pausing happens only when the state was already
		// 3.
		if (this.state == 1 || this.state == 2) {
			this.commitTransition();
		}
		if (this.state == 3) {
			this.mainHandle.pause();
		}
	}

	public final void resumeMain() {
		if (this.mainHandle == null) return;
		if (this.state == 1 || this.state == 2) {
			this.commitTransition();
		}
		if (this.state == 3) {
			this.mainHandle.resume();
		}
	}

	public void checkMainReady() {
		if (this.state == 1 || this.state == 2) {
			this.commitTransition();
		} else if (this.state == 3 && this.mainHandle != null
				&& this.mainHandle.getState() != null
				&& this.mainHandle.getState().isReady()) {
			this.state = 2;
			this.activeSlot = 1;
		}
	}

	public void checkAuxReady() {
		if (this.state == 1 || this.state == 2) {
			this.commitTransition();
		} else if (this.state == 3 && this.auxHandle != null
				&& this.auxHandle.isActive()) {
			this.state = 2;
			this.activeSlot = 2;
		}
	}

	public void checkExtraReady() {
		if (this.state == 1 || this.state == 2) {
			this.commitTransition();
		} else if (this.state == 3 && this.extraHandle != null
				&& this.extraHandle.isActive()) {
			this.state = 2;
			this.activeSlot = 3;
		}
	}

	public final void update() {
		switch (this.state) {
			case 0:
				if (this.mainHandle != null) {
					this.mainHandle.start();
				}
				if (this.auxHandle != null) {
					this.auxHandle.update();
				}
				if (this.extraHandle != null) {
					this.extraHandle.update();
				}
				this.state = 1;
				// fall through
			case 1:
				PlaybackController playback = this;
				boolean ready = true;
				if (playback.mainHandle != null) {
					ready = playback.mainHandle.isStarted();
				}
				if (playback.auxHandle != null) {
					ready = ready && playback.auxHandle.isDead();
				}
				if (playback.extraHandle != null) {
					ready = ready && playback.extraHandle.isDead();
				}
				if (ready) {
					this.state = 3;
				}
				break;
			case 2:
				playback = this;
				ready = false;
				// The latch set by commitTransition skips the wait, so the next update completes
				// the finish.
				if (this.transitionLatched) {
					ready = true;
				} else {
					ready = true;
					if (playback.mainHandle != null) {
						ready = playback.mainHandle.isFinished();
					}
					if (playback.auxHandle != null) {
						ready = ready && playback.auxHandle.canCollide();
					}
					if (playback.extraHandle != null) {
						ready = ready && playback.extraHandle.canCollide();
					}
				}
				if (ready) {
					if (this.activeSlot == 1 && this.mainHandle != null) {
						this.mainHandle.stop();
					}
					if (this.activeSlot == 2 && this.auxHandle != null) {
						this.auxHandle.notifyListener();
					}
					if (this.activeSlot == 3 && this.extraHandle != null) {
						this.extraHandle.notifyListener();
					}
					this.reset();
					return;
				}
				break;
		}
		if (this.mainHandle != null) {
			this.mainHandle.update();
		}
		if (this.auxHandle != null) {
			this.auxHandle.onEnter();
		}
		if (this.extraHandle != null) {
			this.extraHandle.onEnter();
		}
	}

	public final void reset() {
		this.state = 0;
		this.activeSlot = 0;
		this.transitionLatched = false;
	}

	/**
	 * In state 1 it cancels and destroys the handles but leaves the state unchanged, so state 3 is
	 * still reached only through update's own readiness check.
	 */
	private void commitTransition() {
		if (this.state == 1) {
			if (this.mainHandle != null) {
				this.mainHandle.cancel();
			}
			if (this.auxHandle != null) {
				this.auxHandle.onDestroy();
			}
			if (this.extraHandle != null) {
				this.extraHandle.onDestroy();
			}
		} else if (this.state == 2) {
			this.transitionLatched = true;
		}
	}
}
