package com.branevex.views.circularprogress;

/**
 * What a CircularProgressImageView draws: the progress and the secondary progress (both in
 * percent, the secondary one drawn behind, from the same start), their colours and the colour of
 * the rest of the ring.
 */
public class CircularProgressConfig {

    private final int progress;
    private final int secondaryProgress;
    private final int progressColor;
    private final int secondaryProgressColor;
    private final int backgroundColor;

    public CircularProgressConfig(int progress, int secondaryProgress, int progressColor,
            int secondaryProgressColor, int backgroundColor) {
        this.progress = progress;
        this.secondaryProgress = secondaryProgress;
        this.progressColor = progressColor;
        this.secondaryProgressColor = secondaryProgressColor;
        this.backgroundColor = backgroundColor;
    }

    public int getProgress() {
        return progress;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getSecondaryProgressColor() {
        return secondaryProgressColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
