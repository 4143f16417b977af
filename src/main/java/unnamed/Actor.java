package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite driven by a list of ActorState objects keyed by stateId. Reset and stopping use state 0,
 * moving uses state 1, running out of health uses state 3, and heavy or repeated hits use state 4.
 */
public abstract class Actor extends Sprite {
    public int maxHealth;
    public int health;
    public int velocity;    // Intended velocity at next update
    public int speed;
    public int startX;
    public int startY;
    public boolean facingLeft = false;
    public int damageStreak = 0;

    public Vector states; // of ActorState
    public ActorState currentState;

    public int frameHeight = 0; // Frame height passed to the constructor

    // Set while the actor is moving during an update
    public boolean moving = false;

    public Actor(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        // Centring the reference pixel makes the mirror transform flip the sprite around its
        // middle.
        defineReferencePixel(getWidth() / 2, getHeight() / 2);
        setVisible(false);

        this.frameHeight = frameHeight;
        states = new Vector();
    }

    public final void updateReferencePixel() {
        // Keep the reference pixel at the centre of the current frame
        defineReferencePixel(getWidth() / 2, getHeight() / 2);
    }

    /**
     * The states must be added before setup or it throws. reset then needs a state with id 0.
     */
    public void setup(int maxHealth, int startAir, int speed, int startMeter, int startX, int startY, boolean facingLeft) throws Exception {
        this.maxHealth = maxHealth;
        this.speed = speed;
        this.startX = startX;
        this.startY = startY;

        this.setFacing(facingLeft);

        if (states.size() <= 0) {
            throw new Exception("Actor States have not been initiated");
        }

        reset();
    }

    public final void reset() {
        health = maxHealth;
        velocity = 0;
        changeStateByType(0);
        setPositionRaw(startX, startY);
        setVisible(true);
    }

    public final void mirror() {
        this.setTransform(Sprite.TRANS_MIRROR);
    }

    public void takeDamage(int damage) {
        if (damage <= 0)
            return;

        // Depending on the players current state we handle this setback
        // in a different fashion
        int stateId = this.currentState.stateId;
        // States 3 and 4 take no further damage and no health loss.
        if (stateId == 3 || stateId == 4)
            return; // Ignore any more damage in these states

        // A hit during states 5 to 7 while the current state deals no damage always goes to state
        // 4 and clears the streak.
        if ((stateId == 5 || stateId == 6 || stateId == 7)
                && this.currentState.currentDamage() <= 0) {
            // Struck during one of states 5 to 7 while it deals no damage
            if (this.currentState.currentDamage() > damage)
                damage = this.currentState.currentDamage();
            this.damageStreak = 0;
            health -= damage;
            changeStateByType(4);
        } else {
            // Otherwise the reaction is decided by the damage dealt
            if (damage >= 5 && hasState(4)) {
                this.damageStreak = 0;
                health -= damage;
                changeStateByType(4);
            } else {
                health -= damage;
                // Lighter hits push the actor 2 pixels. Streak values 0, 1 and 2 recoil, so the
                // fourth light hit in a row goes to state 4. Actors without state 4 always recoil.
                if (this.damageStreak < 3 || !hasState(4)) {
                    // Perform a standard recoil from being struck
                    if (facingLeft)
                        move(2, 0);
                    else
                        move(-2, 0);

                    damageStreak++;
                } else {
                    // Struck several times in a row
                    this.damageStreak = 0;
                    changeStateByType(4);
                }
            }
        }

        System.out.println("[INFO] Actor.takeDamage(1); damage = " + damage + " for player " + (facingLeft ? "RIGHT" : "LEFT"));

        // Handle the health running out
        if (health <= 0) {
            changeStateByType(3);
        } 
    }

    public final void stopMoving() {
        velocity = 0;
    }

    public final void moveLeft() {
        // Make sure we can actually perform a move
        // based on the current state
        int stateId = this.getCurrentState().stateId;
        // Movement input is accepted only in states 0 and 1.
        if (stateId != 0
                && stateId != 1)
            return;

        // Perform the left move
        velocity = -speed;
    }

    public final void moveRight() {
        // Make sure we can actually perform a move
        // based on the current state
        int stateId = this.getCurrentState().stateId;
        if (stateId != 0
                && stateId != 1)
            return;

        // Perform the right move
        velocity = speed;
    }

    public final int getCurrentDamage() {
        return currentState.currentDamage();
    }

    /**
     * FIRE_PRESSED must be set, or the result is null. States are tried in Vector order and the
     * first match wins; ids 0, 1, 3 and 4 are skipped. A state with triggerKey 500 matches only
     * when no direction is pressed. For example FIRE_PRESSED | LEFT_PRESSED returns the first
     * state with triggerKey 300.
     */
    public final ActorState findStateByFlags(int flags) {
        // Depending on what movement has just occured, find the correct
        // Actor state to handle it
        if ((flags & GameCanvas.FIRE_PRESSED) == 0) {
            return null;
        }

        ActorState result;
        for (Enumeration e = this.states.elements(); e.hasMoreElements();) {
            result = (ActorState) e.nextElement();

            if (result.stateId == 0
                    || result.stateId == 1
                    || result.stateId == 4
                    || result.stateId == 3) {
                // These states are never chosen by this function;
                // continue inspecting other states
                continue;
            }

            if ((flags & GameCanvas.LEFT_PRESSED) != 0 && result.triggerKey == 300) {
                return result;
            }
            if ((flags & GameCanvas.RIGHT_PRESSED) != 0 && result.triggerKey == 400) {
                return result;
            }
            if ((flags & GameCanvas.DOWN_PRESSED) != 0 && result.triggerKey == 100) {
                return result;
            }
            if ((flags & GameCanvas.UP_PRESSED) != 0 && result.triggerKey == 200) {
                return result;
            }
            if (result.triggerKey == 500
                    && (flags & GameCanvas.UP_PRESSED) == 0
                    && (flags & GameCanvas.DOWN_PRESSED) == 0
                    && (flags & GameCanvas.RIGHT_PRESSED) == 0
                    && (flags & GameCanvas.LEFT_PRESSED) == 0) {
                return result;
            }
        }

        // Didn't find a state, return null
        return null;
    }

    public final void setFacing(boolean facingLeft) {
        this.facingLeft = facingLeft;
        // Only facing right applies the mirror transform.
        if (!this.facingLeft)
            mirror();
    }

    private boolean hasState(int state) {
        if (this.states == null)
            return false;

        for (Enumeration e = this.states.elements(); e.hasMoreElements();) {
            if (((ActorState) e.nextElement()).stateId == state)
                return true;
        }

        return false;
    }

    /**
     * If several states share the id, each one is activated in turn. If none matches, the state is
     * unchanged.
     */
    public final void changeStateByType(int type) {
        if (this.states == null)
            return;

        // Get the state based on the passed type
        for (Enumeration e = this.states.elements(); e.hasMoreElements();) {
            ActorState nextState = (ActorState) e.nextElement();

            if (nextState.stateId == type) {
                // We have found a state of the type passed
                // into this method
                this.changeState(nextState);
            }
        }
    }

    /**
     * currentState is not assigned here; this method only calls activate on the new state.
     */
    public void changeState(ActorState state) {
        // Nothing to do if the state is already the current one
        if (currentState == state) {
            return;
        }

        // Activate the state
        state.activate();
    }

    public final ActorState getCurrentState() {
        return currentState;
    }

    /**
     * The move happens only if the new x stays strictly inside the backdrop bounds.
     */
    public final void tryMove(int x, int y) {
        int newX = getX() + x;
        
        if (newX > FightArena.getInstance().backdropX
                && newX < FightArena.getInstance().backdropRight - getWidth()) {
            move(x, y);
        }
    }

    public void move(int x, int y) {
        super.move(x, y);
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
    }

    /**
     * This calls Sprite.setPosition directly, skipping any override of setPosition.
     */
    public final void setPositionRaw(int x, int y) {
        super.setPosition(x, y);
    }

    public abstract void onStateChanged(ActorState currentState);

    public final boolean isDead() {
        // Only state 3, where the health ran out, counts as dead.
        if (currentState.stateId == 3)
            return true;

        return false;
    }

    /**
     * Velocity is cleared after every update, so it must be set again each frame. At the arena
     * edge the whole step is cancelled, not clamped.
     */
    public void update(long delta) {
        // Update the current state
        currentState.update(delta);
        
        moving = false;
        // States 3 and 4 still advance through currentState.update but never move.
        if (currentState.stateId == 3 || currentState.stateId == 4) {
            return;
        }

        // Depending on the current velocity, a impending move may be
        // about to occur; perform any required update code and calculate
        // the impending move
        if (velocity == 0 && currentState.stateId == 1) {
            changeStateByType(0);
            return;
        } else if (velocity != 0) {
            moving = true;


            // We are about to move
            if (currentState.stateId == 0) {
                changeStateByType(1);
            }

            boolean stopMoving = false;

            // ================================================
            // Boundary checks - stop moving if outside of arena
            // ================================================
            if (velocity > 0) {
                // About to move right
                if (this.getX() + velocity > FightArena.getInstance().backdropRight - getWidth()) {
                    stopMoving = true;
                }
            } else if (velocity < 0) {
                // About to move left
                if (this.getX() + velocity < FightArena.getInstance().backdropX) {
                    stopMoving = true;
                }
            }

            if (stopMoving)
                velocity = 0;

            move(velocity, 0);

            velocity = 0;
        }
    }
}
