/*
 * Sets the owner's roundLayout to a saved alpha; inflateFloatingWindow posts it to undo the zero
 * alpha it set 90 ms earlier.
 */
package app.tasks;

public final class AlphaFadeRunnable implements Runnable {
    public final BaseFloatingDelegate owner;
    public final float alpha;

    public AlphaFadeRunnable(BaseFloatingDelegate owner, float alpha) {
        this.owner = owner;
        this.alpha = alpha;
    }

    @Override
    public void run() {
        owner.roundLayout.setAlpha(alpha);
    }
}
