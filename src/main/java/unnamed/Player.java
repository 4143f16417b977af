/*
 * Turns one fighter's key bits into actor states and moves, and ends finite animation states:
 * GameManager passes keys to handleKeys, ActorState.update calls onStateChanged when a looped
 * state finishes, and that returns the player to idle state 0 or, for state 3, ends the match.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class Player extends Actor
{
    public int playerIndex;

    public Player(Image image, int frameWidth, int frameHeight, int playerNumber)
    {
        super(image, frameWidth, frameHeight);

        this.playerIndex = playerNumber;
    }

    public final void handleKeys(int keyStates)
    {
        // FIRE is checked first, so a direction held with it picks an attack through
        // findStateByFlags instead of moving.
        if ((keyStates & GameCanvas.FIRE_PRESSED) != 0)
        {
            // get current state
            int stateType = currentState.stateId;

            // only states 0 and 1 accept a new action
            if ((stateType == 0 || stateType == 1) && stateType != 3)
            {
                changeState( findStateByFlags(keyStates) );
            }
        }
        else if ( ( keyStates & GameCanvas.LEFT_PRESSED ) != 0)
        {
            moveLeft();
        }
        else if ( ( keyStates & GameCanvas.RIGHT_PRESSED ) != 0)
        {
            moveRight();
        }
    }

    public final void changeState(ActorState newState)
    {
        // Re-activating the current state is skipped, so holding FIRE does not restart its
        // animation at frame 0.
        if (newState != null && newState != currentState)
        {
            newState.activate();
        }
    }

    public final void onStateChanged(ActorState state)
    {
        // final state of the match?
        if ( state.stateId == 3 )
        {
            // end the current match
            GameManager.getInstance().setState( GameManager.GAME_OUTCOME );
        }
        else
        {
            // always go to idle state
            changeStateByType( 0 );
        }
    }

    public final void update(long gameTime)
    {
        super.update(gameTime);
    }

    public final boolean isStunned()
    {
        // Example: maxHealth 100 gives 100/3 = 33, so health 33 or less counts as stunned.
        if (health <= Math.abs(maxHealth / 3))
            return true;

        return false;
    }
}
