/*
 * Shows a short hit effect: show() places the sprite, picks a frame sequence from a static table
 * shared by all instances and makes it visible, then update() adds up elapsed time and hides it
 * after 200 ms.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Effect extends Sprite {
    private int elapsed;
    private int sequenceIndex;

    private static int[][] frameSequences;

    public Effect(Image image) {
        super(image, 20, 20);
        defineReferencePixel(getWidth() / 2, getHeight() / 2);
        setVisible(false);

        initSequences();

        // -1 means no effect has been shown yet, so update() matches no case and only counts time.
        this.sequenceIndex = -1;
    }

    public final void show(int effect, int x, int y, boolean facingLeft) {
        if (effect < 0 || effect > 1)
            return;

        setPosition(x, y);

        elapsed = 0;
        sequenceIndex = effect;

        setVisible(true);

        setFrameSequence(frameSequences[sequenceIndex]);
        setFrame(0);

        // Mirrored when facing right, as in Actor.setFacing; otherwise the transform is reset so a
        // reused sprite drops an earlier mirror.
        if (!facingLeft)
            this.setTransform(Sprite.TRANS_MIRROR);
        else
            this.setTransform(Sprite.TRANS_NONE);
    }

    public final void update(long delta) {
        elapsed += delta;

        switch (sequenceIndex) {
            case 0:
                // With 50 ms updates, elapsed reaches 250 on the fifth call, and only then is the
                // sprite hidden.
                if (elapsed > 200) {
                    setVisible(false);
                }
                break;
            case 1:
                if (elapsed > 200) {
                    setVisible(false);
                }
                break;
        }
    }

    private static void initSequences() {
        // This code is only executed once
        if (frameSequences != null)
            return;

        frameSequences = new int[2][];
        frameSequences[0] = new int[]{0};
    }
}
