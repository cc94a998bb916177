/*
 * Plays an effect through EffectRenderer slot -1, one frame per drawFrame call, advancing
 * frameCount until drawEntry reports the end; it then sets effectId to -1, so later calls return
 * true at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransitionEffect {

    private byte effectId;
    private int frameCount;

    public TransitionEffect(byte effectId){
    this.effectId = -1;
    frameCount = 0;
        this.effectId = effectId;
    }

    public final boolean drawFrame(Graphics graphics, int x, int y){
        
        if(effectId == -1) return true;
        EffectRenderer.updateEntry(-1, effectId, frameCount);
        boolean ended;
        if(!(ended = EffectRenderer.drawEntry(graphics, -1, -x, -y))) frameCount++;
        else
        {
            frameCount = 0;
            effectId = -1;
        }
        graphics.setClip(0, 0, 176, 208);
        return ended;
    }
}
