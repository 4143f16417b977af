package unnamed;

import javax.microedition.lcdui.Image;

// Definition of an Actor state.
public final class ActorState
{
    // State type, 0 by default.
    public int stateId = 0;

    public Image image;
    public int frameHeight, frameWidth;
    
    // The state needs to know about owner.
    private Actor owner;

    public int[] frameSequence, damages, pushes, effectIds;

    // Animation and frame iteration logic.
    private int frameIndex;

    // How long to spend animating this state
    public int totalDuration;

    private long stateTime, frameTime;

    // How long to spend on each animation frame. Negative if not yet computed.
    // Calculated upon first activation.
    private int frameDuration = -1;

    // Currently completed loops for this state.
    private int loopCount;

    // Number of loops before state is set to idle. -1: Infinite loop, 0: Special mode.
    public int loopLimit = -1;

    // Do we need to do damage pushing?
    private boolean pushed = false;

    private boolean effectTriggered = false;
    
    // The direction held with FIRE that picks this state in Actor.findStateByFlags: 100 down,
    // 200 up, 300 left, 400 right, 500 none.
    public int triggerKey;

    /**
     * Constructor, initializes new state.
     */
    public ActorState(Actor owner)
    {
        // This is the state of an actor.
        this.owner = owner;
    }

    // Put actor into this state.
    public final void activate()
    {
        stateTime = 0;
        frameTime = 0;
        frameIndex = 0;
        loopCount = 0;
        pushed = false;
        effectTriggered = false;
        
        owner.setImage( image, frameWidth, frameHeight );

        owner.currentState = this;

        owner.setFrameSequence( frameSequence );

        // Have owner recalculate the reference pixel.
        owner.updateReferencePixel();

		// Keep actor from floating
		int extraSpace = this.owner.frameHeight - this.frameHeight;

		int offsetY = FightArena.getInstance().groundY + extraSpace;
        
		this.owner.setPosition( this.owner.getX(), offsetY );

        // Compute an appropriate framedelay if none was set.
        if (frameDuration < 0)
        {
            // Computed once and cached, so a later change to totalDuration has no effect
            // afterward.
            frameDuration = computeFrameDuration();
        }

        System.out.println( "[INFO] ActorState.activateState(1); current state = " + this.stateId + " for player " + ( ( !this.owner.facingLeft ) ? "LEFT" : "RIGHT" ) );
    }

    /**
     * Performs frame logic.
     */
    public final void update(long gameTime)
    {
        stateTime += gameTime;
        frameTime += gameTime;
        
        boolean resetState = false;

        // Should we perform some shoving?
        if ( !pushed && pushes != null && frameIndex < pushes.length && pushes[frameIndex] > 0 )
        {
            if ( owner.facingLeft )
            {
                owner.tryMove( pushes[frameIndex] * -1, 0 );
            }
            else
            {
                owner.tryMove( pushes[frameIndex], 0 );
            }

            pushed = true;
        }

        // Perform actor special effects...
        int effectId = currentEffect();

        // Fires the effect once per frame; an id of -1 means no effect.
        if ( !effectTriggered && effectId >= 0 )
        {
            FightArena.getInstance().showEffect(effectId, owner);
            effectTriggered = true;
            System.out.println("adding special effect");
        }

        // Is it time to advance the frame counter?
        if (frameTime > frameDuration)
        {
            // Restart pushing (if needed).
            pushed = false;

            effectTriggered = false;
            
            // Next frame, please!
            frameIndex++;

            // At final frame, need some action here now.
            if (frameIndex >= frameSequence.length)
            {
                // Are we in looping mode?
                if (loopLimit != -1)
                {
                    // Here comes special treatment for 0 looping mode.
                    if (loopLimit == 0 || ++loopCount > loopLimit)
                    {
                        // Perform animation call-back (used to set state to idle).
                        this.owner.onStateChanged(this);
                        // The callback has usually activated another state already, so this
                        // state's frame is not set.
                        resetState = true;
                    }
                    else
                    {
                        // Keep doing this ...
                        frameIndex = 0;
                    }
                }
                else // Infinite loop mode.
                {
                    // Repeat the frames from frame 0 again.
                    frameIndex = 0;
                }
            }

            if (resetState == false)
            {
                // Update the sprite frame, this is wasted if we are just doing another loop iteration!
                owner.setFrame(frameIndex);
            }
            
            // Any excess time over frameDuration is dropped, not carried into the next frame.
            frameTime = 0;
        }
    }

    // Establish currently active frame in state.

    public final int currentDamage()
    {
        // A frame past the end of a shorter damages array deals no damage.
        if (damages != null && frameIndex < damages.length)
            return damages[frameIndex];

        return 0;
    }

    private int currentEffect()
    {
        if (effectIds != null && frameIndex < effectIds.length)
        {
            return effectIds[frameIndex];
        }

        return -1;
    }

    // Calculate proper state frame times.
    private int computeFrameDuration()
    {
        // Integer division: 500 ms across 6 frames gives 83 ms each, and an empty sequence would
        // divide by zero.
        return totalDuration / frameSequence.length;
    }
}
