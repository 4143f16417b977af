/*
 * Drives a computer-controlled fighter: each decideAction call reads distance and range from the
 * shared FightArena and then steps in its facing direction, tries an attack, backs away, or does
 * nothing. The choice comes from a 0–99 random roll compared against two percentage thresholds.
 * setup picks these thresholds by playerIndex after the base setup, and takeDamage shifts them on
 * each hit for indexes 1 to 4, so the fighter's style drifts over a fight. Retreat depends on
 * health falling below a quarter of maxHealth, fixed once in setup.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class AiFighter extends Player
{
    /**
     * Percent thresholds for the 0–99 roll in decideAction: rolls below attackChance take the
     * attack branch, rolls from attackChance up to moveChance take the move branch, and higher
     * rolls do nothing. For example, index 1 (60, 80) attacks on 0–59, moves on 60–79 and idles on
     * 80–99.
     */
    private int attackChance;
    private int moveChance;

    private int stamina;
    private int morale;

    /**
     * Health strictly below this makes the move branch of decideAction back away instead of
     * advancing.
     */
    private int lowHealthLimit;

    public Random random;

    public AiFighter(Image image, int frameWidth, int frameHeight, int playerIndex)
    {
        super(image, frameWidth, frameHeight, playerIndex);

        random = new Random();
    }

    public final void setup(int maxHealth, int startAir, int speed, int startMeter, int startX,
            int startY, boolean facingLeft) throws Exception
    {
        super.setup(maxHealth, startAir, speed, startMeter, startX, startY, facingLeft);

        // Any index other than 1 to 4 leaves all four values at their default 0.
        switch (super.playerIndex)
        {
        case 1:
            attackChance = 60;
            moveChance = 80;
            stamina = 50;
            morale = 80;
            break;
        case 2:
            attackChance = 50;
            moveChance = 80;
            stamina = 40;
            morale = 80;
            break;
        case 3:
            attackChance = 70;
            moveChance = 90;
            stamina = 50;
            morale = 80;
            break;
        case 4:
            attackChance = 60;
            moveChance = 80;
            stamina = 40;
            morale = 80;
        }

        // Integer quarter of maxHealth, read after super.setup has run; maxHealth 100 gives 25,
        // and 99 gives 24.
        lowHealthLimit = super.maxHealth / 4;
    }

    public final void decideAction()
    {
        int distance = FightArena.getInstance().getPlayerDistance();

        // Out of range, the fighter steps in its facing direction whatever the roll would have
        // been.
        if (!FightArena.getInstance().isInRange())
        {
            if (super.facingLeft)
            {
                super.moveLeft();
            }
            else
            {
                super.moveRight();
            }
        }
        else
        {
            int action = Math.abs(this.random.nextInt()) % 100;

            if (action < attackChance)
            {
                // Within distance 3 the fighter tries an attack; farther away, the attack roll is
                // spent on a step in the facing direction instead.
                if (distance <= 3)
                {
                    int type = super.currentState.stateId;

                    // only start an attack from state types 0 and 1
                    if ((type == 0 || type == 1) && type != 3)
                    {
                        // A second roll picks the attack state type: 0–49 gives 5 (50%), 50–79
                        // gives 6 (30%), 80–99 gives 7 (20%).
                        action = Math.abs(this.random.nextInt()) % 100;

                        if (action < 50)
                        {
                            super.changeStateByType(5);
                        }
                        else if (action < 80)
                        {
                            super.changeStateByType(6);
                        }
                        else
                            super.changeStateByType(7);
                    }
                }
                else
                {
                    if (super.facingLeft)
                    {
                        super.moveLeft();
                    }
                    else
                    {
                        super.moveRight();
                    }
                }
            }
            else if (action < moveChance)
            {
                if (super.health < this.lowHealthLimit)
                {
                    // low on health: back away
                    if (super.facingLeft)
                    {
                        super.moveRight();
                    }
                    else
                    {
                        super.moveLeft();
                    }
                }
                else
                {
                    // At distance 20 or more the move roll does nothing, so the fighter holds its
                    // position rather than advancing.
                    if (distance >= 20)
                    {
                        return;
                    }
                    if (super.facingLeft)
                    {
                        super.moveLeft();
                    }
                    else
                    {
                        super.moveRight();
                    }
                }
            }
        }
    }

    public final void takeDamage(int damage)
    {
        super.takeDamage(damage);

        // Thresholds shift by a fixed step per hit with no bounds: indexes 1 and 3 move weight
        // from attacking to moving, and 2 and 4 the reverse. Index 4 after 10 hits has
        // attackChance 100 and moveChance 40, so every in-range roll takes the attack branch.
        switch (super.playerIndex)
        {
        case 1:
            this.attackChance -= 2;
            this.moveChance += 2;
            this.stamina -= 3;
            return;
        case 2:
            this.attackChance += 2;
            this.moveChance -= 2;
            this.stamina -= 5;
            this.morale -= 3;
            return;
        case 3:
            this.attackChance -= 4;
            this.moveChance += 4;
            this.stamina -= 6;
            return;
        case 4:
            this.attackChance += 4;
            this.moveChance -= 4;
            this.stamina -= 7;
            this.morale -= 5;
            return;
        default:
            break;
        }
    }
}
