package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene manager holds a list of scenes; each scene is represented by an instance of
 * <code>GameScreen</code> or one of its subclasses. At most one scene is active at any one time, which is
 * passed user input and given the chance to update its state. <code>SceneManager</code> has two primary tasks:
 * (1) provide an interface allowing for scenes to be switched in and out; and (2) paint the current scene
 * as appropriate.
 */

public class SceneManager
{
    // all the screens; those not currently being used are 'null'
	private GameScreen[] scenes;
	
	// index of the current scene; -1 if there is none
	private int currentIndex;
	
	// specify a scene to switch in
	// not (pendingIndex < 0) indicates there is a switch
	private int pendingIndex;
	
	// specify if the new scene should be painted after deactivating the old
	private boolean pendingDraw;

	// specify if the current scene should be re-activated on the next paint
	private boolean needsResume;
	
	// time of the next timed repaint; (timerDeadline < 0) indicates that the timer is off
	private long timerDeadline;
	
	// the most recently pressed key
	int pressedKey;
	
	// default constructor
    @SuppressWarnings("nls")
	public SceneManager()
	{	
		// -1 means no key has been pressed yet.
		this.pressedKey = -1;

		this.scenes = null;
		this.currentIndex = -1;
		
		this.pendingIndex = -1;
		this.pendingDraw = false;

		this.needsResume = false;
		
		this.timerDeadline = -1;
	}
		
	/**
	 * Allocates the scene slots and registers this manager and the shared context with <code>GameScreen</code>.
	 * Does nothing if the manager is already initialized.
	 * @param numScreens The number of scene slots
	 * @param context The context object shared by all scenes
	 */
	
	public void init(int numScreens, Object context)
	{
		// A null slot array marks an uninitialized manager. Later calls are ignored, so the first
		// call fixes the slot count, and the static GameScreen fields keep the first manager and
		// context.
		if (this.scenes == null) {
		    GameScreen.sceneManager = this;
	        GameScreen.context = context;
	        this.scenes =  new GameScreen[numScreens];
		}
	}
	
	/**
	 * Puts a scene into the given slot, destroying the scene previously held there.
	 * @param sceneIndex The slot for the scene
	 * @param screen The scene to store
	 * @param trans An optional transition to apply to the scene
	 */
	public void setScene(int sceneIndex, GameScreen screen, SceneTransition trans)
	{
		// do all the failure checks first
		if (this.scenes == null || screen == null)
			return;
		if (sceneIndex < 0 || sceneIndex >= scenes.length)
			return;
		// Storing the same scene again in its own slot is ignored, so it is not destroyed and
		// registered again.
		if (screen.equals(this.scenes[sceneIndex])) // the screen is already in the scene manager
			return;
		
		// assign the Scene its index in the SceneManager
		screen.sceneIndex = sceneIndex;
		
		// dispose of the Scene currently in the SceneManager, if any
		if (this.scenes[sceneIndex] != null) {	
			// The old occupant is destroyed and dropped before the new scene takes the slot.
			this.scenes[sceneIndex].destroy();
			this.scenes[sceneIndex] = null;
		}

		// assign the new Scene
		this.scenes[sceneIndex] = screen;
		if (trans != null)
			screen.settings.apply(trans);
	}

		
	/**
	 * Switch to the scene whose index is <code>sceneIndex</code> on the next paint. If <code>sceneIndex</code>
	 * is invalid, then no change takes place.
	 */
	public void queueSwitch(int sceneIndex, boolean paintImmediately)
	{
		// set up a tentative switch
		this.pendingIndex = sceneIndex;
		// The index is not checked here; paint discards an out-of-range or empty slot. While a
		// switch is pending, keys, deactivate and resume are ignored. A negative index cancels a
		// pending switch.
		this.pendingDraw = paintImmediately;
	}

	
	public int getCurrentIndex()
	{
		if (this.scenes == null || this.currentIndex < 0)
			return -1;
		else
			return this.currentIndex;
	}

	
	void setPendingSwitch(int sceneIndex, boolean paintImmediately)
	{
		// set up a switch
		this.pendingIndex = sceneIndex;
		this.pendingDraw = paintImmediately;
	}
	

	public void keyPressed(int gameAction)
	{
		if (this.scenes == null || this.pendingIndex >= 0 || this.currentIndex < 0 || this.scenes[this.currentIndex] == null)
			return;
		// Input is dropped while a switch is pending, so it cannot reach the outgoing scene. The
		// shift is on an int, so only codes 16 to 47 get distinct bits: 18 sets bit 2 (mask 4),
		// and 48 would reuse the bit of 16.
		this.pressedKey = gameAction;
		
		// key codes start at 16; each one maps to a bit of the key state mask
		this.scenes[this.currentIndex].keyStates |= (1 << (gameAction - 16));
		this.scenes[this.currentIndex].keyPressed(gameAction);
	}

	
	public void keyReleased(int gameAction)
	{
		if (this.scenes == null || this.pendingIndex >= 0 || this.currentIndex < 0 || this.scenes[this.currentIndex] == null)
			return;
		// A release clears the same bit that keyPressed set; a release with no matching press
		// leaves that bit clear.
		this.scenes[this.currentIndex].keyStates &= ~(1 << (gameAction - 16));
		this.scenes[this.currentIndex].keyReleased(gameAction);
	}


	public void deactivate()
	{
		// Stopping the timer keeps paint from ticking the paused scene.
		if (this.scenes == null || this.pendingIndex >= 0 || this.currentIndex < 0 || this.scenes[this.currentIndex] == null)
			return;
		
		// might have just a pending timer; if so, kill it
		this.cancelTimer();
		// don't change the key properties
				
		this.scenes[this.currentIndex].deactivate(true);
	}
	

	public void resume()
	{
		if (this.scenes == null || this.pendingIndex >= 0 || this.currentIndex < 0 || this.scenes[this.currentIndex] == null)
			return;
		else {
			this.scenes[this.currentIndex].activate(true);
			if (this.scenes[this.currentIndex].settings.resetKeysOnActivate) {
				this.scenes[this.currentIndex].keyStates = 0;
				this.scenes[this.currentIndex].justActivated = true;
			}
			if (this.scenes[this.currentIndex].settings.timerOnResume)
				// start up the old scene's timer
				this.startTimer();
		}
	}
	

	/**
	 * Each paint does at most one of four things: a deferred resume, dropping an invalid pending
	 * switch, carrying out a switch, or a timer tick. The deadline is only checked here, so ticks
	 * happen only as often as paint is called.
	 */
	public void paint(Graphics g)
	{
		if (this.scenes == null)
			return;

		if (this.needsResume) {
			this.needsResume = false;

			// activate the new Scene
			if (this.pendingIndex >= 0 || this.currentIndex < 0 || this.scenes[this.currentIndex] == null) {
				// The resume flag is already cleared, so a resume blocked by a pending switch is
				// not retried.
				return; // bad Scene !
			} else {
				this.scenes[this.currentIndex].activate(true);
				if (this.scenes[this.currentIndex].settings.resetKeysOnActivate) {
					this.scenes[this.currentIndex].keyStates = 0;
					this.scenes[this.currentIndex].justActivated = true;
				}

				// see if this screen wants a timer too
				if (this.scenes[this.currentIndex].settings.timerOnResume) {
					// paint the new screen first
					this.scenes[this.currentIndex].paint(g);
					// then start the timer for the next scene
					this.startTimer();
				}
			}


		} else if (this.pendingIndex >= 0 && (this.pendingIndex >= this.scenes.length || this.scenes[this.pendingIndex] == null)) {
			// the pending index is out of bounds or its screen object is NULL: no change takes place
			this.pendingIndex = -1;

		} else if (this.pendingIndex >= 0) {
			// stop the current scene's timer
			this.cancelTimer();
			
			// deactivate the suspended Scene
			if (this.currentIndex >= 0 && this.scenes[this.currentIndex] != null) {
				// The timer is already cancelled, so the scene being left cannot tick again before
				// the new one is activated.
				if (this.scenes[this.currentIndex].settings.notifyOnSwitch)
					this.scenes[this.currentIndex].deactivate(false);
				if (this.scenes[this.currentIndex].settings.destroyOnLeave && this.pendingIndex != this.currentIndex) {
					// remove suspended scene, unless it is the one switched to
					this.scenes[this.currentIndex].destroy();
					this.scenes[this.currentIndex] = null;
				}
			}

			// activate the new Scene
			if (this.pendingIndex >= this.scenes.length || this.scenes[this.pendingIndex] == null) {
				// the pending index is out of bounds or the
				// corresponding screen object is NULL
			} else {
				// change the scene index
				this.scenes[this.pendingIndex].previousIndex = this.currentIndex;
				// previousIndex is -1 when no scene was current before the switch.
				this.currentIndex = this.pendingIndex;

				if (this.scenes[this.currentIndex].settings.resetKeysOnActivate) {
					this.scenes[this.currentIndex].keyStates = 0;
					this.scenes[this.currentIndex].justActivated = true;
				}
				if (this.scenes[this.currentIndex].settings.notifyOnSwitch)
					this.scenes[currentIndex].activate(false);

				// Without paintImmediately the timer stays cancelled, so the new scene does not
				// tick until resume restarts the timer.
				if (this.pendingDraw) {
					// paint the new screen first
					this.scenes[this.currentIndex].paint(g);
					// then start the timer for the next scene
					this.startTimer();
				}
			}
			// finally, turn off the pending switch
			this.pendingIndex = -1;

		} else if (this.currentIndex >= 0 && this.timerDeadline >= 0) {
			// get the current system time
			long now = System.currentTimeMillis();

			// if it's correct to repaint the current screen, do it now
			if (this.timerDeadline - now < 0) {
				// The deadline has passed. A scene without repaintOnTimer gets this single tick,
				// and then the timer stops.
				this.scenes[this.currentIndex].tick(g);
				// see if this screen wants a timer too
				if (this.scenes[currentIndex].settings.repaintOnTimer)  {
					this.scenes[this.currentIndex].paint(g);
					// then start the timer for the next scene
					this.startTimer();
				} else
				  this.cancelTimer();
				// afterActivation runs after every tick for as long as justActivated stays set.
				if (this.scenes[this.currentIndex].justActivated)
					this.scenes[this.currentIndex].afterActivation();
			}
		}
	}

	
	/**
	 * Requires a valid current scene. frameDelay is in milliseconds: a delay of 50 at time 1000
	 * sets the deadline to 1050.
	 */
	private void startTimer()
	{
		// schedule the next timed repaint after the current scene's frame delay
		this.timerDeadline = System.currentTimeMillis() + this.scenes[this.currentIndex].settings.frameDelay;
	}
	
	
	private void cancelTimer()
	{
		// -1 marks the timer as off; paint only ticks while the deadline is non-negative.
		this.timerDeadline = -1;
	}
}
