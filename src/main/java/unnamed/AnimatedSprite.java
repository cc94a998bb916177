package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays a single-instance animated sprite.
 *
 * Uses EffectRenderer with a reserved index (-2) to hold the decoded
 * animation frames. Each call to {@link #drawFrame} advances by one
 * animation frame, restarting once the animation is done.
 */
public final class AnimatedSprite 
{
	//EffectRenderer index reserved for this single-instance effect
	private static final byte EFFECT_INDEX = -2;

	//tracks which animation frame is currently displayed
	private int frame;
	//true if the animation data loaded successfully
	private boolean loaded = false;

	/**
	 * Initializes the animated sprite from raw animation data and a spritesheet image.
	 *
	 * @param sprData     raw animation data
	 * @param spriteImage spritesheet image containing all animation frames
	 */
	public AnimatedSprite(byte sprData[], Image spriteImage)
	{
		try
		{
			// Null data or image leaves loaded false. drawFrame then draws nothing and reports
			// finished at once.
			if(sprData == null || spriteImage == null)
				return;
			EffectRenderer.loadEntry(EFFECT_INDEX, new DataInputStream(new ByteArrayInputStream(sprData)), spriteImage);
			loaded = true;
		}
		catch(Exception e)
		{
			// Any decode failure is swallowed the same way.
			loaded = false;
		}
	}

	/**
	 * Draws the current animation frame, then advances to the next frame.
	 * Returns true when the animation is finished and restarts from the first frame.
	 */
	public final boolean drawFrame(Graphics g, int x, int y)
	{
		if(!loaded)
			return true;

		EffectRenderer.updateEntry(EFFECT_INDEX, 0, frame);

		// The draw position is passed negated.
		boolean isFinished = EffectRenderer.drawEntry(g, EFFECT_INDEX, -x, -y);
		if(!isFinished)
		{
			++frame;
		}
		else
		{
			// Finishing resets frame to 0, so the next call replays from the start.
			frame = 0;
		}
		// Restore the full 176x208 clip.
		g.setClip(0, 0, 176, 208);

		return isFinished;
	}


}
