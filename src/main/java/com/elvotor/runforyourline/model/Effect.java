/*
 * Holds the state of a timed visual effect: whether it runs, which EffectType is chosen, its start
 * time and length, alpha levels for path, player and mist, and two stroke widths.
 * changeRunningState switches between the two phases. Starting picks a random effect, and stopping
 * restores the default alphas.
 */
package com.elvotor.runforyourline.model;

import com.elvotor.runforyourline.enumType.EffectType;

public class Effect
{
    private int pathAlpha;
    private int playerAlpha;
    private int mistAlpha;

    private long startTime, length;
    private float width, height;
    private boolean isRunning;
    private float strokeWidth, strokePathWidth;

    private EffectType selectedEffect;

    public Effect(final float width, final float height)
    {
        this.width = width;
        this.height = height;
        this.isRunning = false;
        this.strokeWidth = 0;
        this.strokePathWidth = 0;

        setDefaultValues();
    }

    public boolean isRunning()
    {
        return this.isRunning;
    }

    /**
     * Stopping resets only the three alphas. The selected effect, the timing and the stroke widths
     * keep their last values until they are set again.
     */
    public void changeRunningState()
    {
        this.isRunning = !isRunning;

        if(isRunning)
            selectedEffect = EffectType.getRandom();
        else
            setDefaultValues();
    }

    private void setDefaultValues()
    {
        // Defaults are a fully opaque path and player, with the mist at a faint 18 out of 255.
        this.pathAlpha = 255;
        this.playerAlpha = 255;
        this.mistAlpha = 18;
    }

    public EffectType getSelectedEffect()
    {
        return selectedEffect;
    }

    public void setSelectedEffect(final EffectType selectedEffect)
    {
        this.selectedEffect = selectedEffect;
    }

    /**
     * Both bounds are inclusive. For min 2 and max 5, Math.random() times 4 lies in [0, 4), which
     * truncates to 0..3, and adding 2 gives 2..5.
     */
    public int generateRandomNumber(final int min, final int max)
    {
        return (int) (Math.random() * ((max - min) + 1)) + min;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(final long startTime)
    {
        this.startTime = startTime;
    }

    public long getLength()
    {
        return length;
    }

    public void setLength(final long length)
    {
        this.length = length;
    }

    public int getPathAlpha()
    {
        return pathAlpha;
    }

    public void setPathAlpha(final int pathAlpha)
    {
        this.pathAlpha = pathAlpha;
    }

    public int getPlayerAlpha()
    {
        return playerAlpha;
    }

    public int getMistAlpha()
    {
        return mistAlpha;
    }

    public void setMistAlpha(int mistAlpha)
    {
        this.mistAlpha = mistAlpha;
    }

    public void setPlayerAlpha(final int playerAlpha)
    {
        this.playerAlpha = playerAlpha;
    }

    public float getStrokeWidth()
    {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokePathWidth()
    {
        return strokePathWidth;
    }

    public void setStrokePathWidth(float strokePathWidth)
    {
        this.strokePathWidth = strokePathWidth;
    }
}
