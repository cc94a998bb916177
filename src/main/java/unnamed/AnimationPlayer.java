/*
 * Plays one action of a loaded SpriteData: each draw paints the current frame and advances it
 * after a set number of draws. load must run before setAction, and setAction before either draw
 * method, because both read data, actionId and frameId. Positions are fixed-point with 8
 * fractional bits, and setDirection zeroes them. Both draw methods share the same advance logic
 * and return true once the action has wrapped past its last frame. That flag stays set until
 * setAction clears it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationPlayer {
   public Image image;
   public int frameIndex;
   public int direction;
   private SpriteData data;
   private int actionId;
   private int frameId;
   private boolean finished;
   private byte frameTicks;
   private int posX;
   private int posY;
   private int offsetX;
   private boolean[] flags = new boolean[4];

   public final boolean draw(Graphics g, int cameraX, int cameraY, boolean flipH, boolean flipV) {
      // Shifting right by 8 drops the fractional bits before the camera is subtracted. For
      // example, posX 1280 with cameraX 2 gives 5 - 2 = 3.
      int x = (this.posX >> 8) - cameraX;
      int y = (this.posY >> 8) - cameraY;
      this.data.paintFrame(g, x, y, flipH, flipV, this.frameId);
      ++this.frameTicks;
      // Each frame owns a pair in tileIndices, and the odd slot of the pair is how many draws it
      // lasts. For frame 2 that is slot 5; if slot 5 holds 3, the frame is shown for 3 draws.
      if (this.frameTicks >= this.data.tileIndices[this.actionId][(this.frameIndex << 1) + 1]) {
         try {
            ++this.frameIndex;
            // For an action of length 4, frameIndex 4 wraps back to 0 and marks the action
            // finished, so looping actions keep playing.
            if (this.frameIndex > this.data.lengths[this.actionId] - 1) {
               this.frameIndex = 0;
               this.finished = true;
            }

            this.frameId = this.data.getTileIndex(this.actionId, this.frameIndex);
            this.frameTicks = 0;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return this.finished;
   }

   public final boolean drawFlipped(Graphics g, int cameraX, int cameraY) {
      int x = (this.posX >> 8) - cameraX;
      int y = (this.posY >> 8) - cameraY;
      // The horizontal flip comes from flags[0], and the vertical flip is always off.
      this.data.paintFrame(g, x, y, this.flags[0], false, this.frameId);
      ++this.frameTicks;
      if (this.frameTicks >= this.data.tileIndices[this.actionId][(this.frameIndex << 1) + 1]) {
         try {
            ++this.frameIndex;
            if (this.frameIndex > this.data.lengths[this.actionId] - 1) {
               this.frameIndex = 0;
               this.finished = true;
            }

            this.frameId = this.data.getTileIndex(this.actionId, this.frameIndex);
            this.frameTicks = 0;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return this.finished;
   }

   private void updateOffset() {
      try {
         byte actionFlags;
         // Bit 0 of the action's extraFlags enables the offset. extraValues holds four entries per
         // action, and the first one becomes offsetX, negated when flags[0] mirrors the sprite.
         if (((actionFlags = this.data.extraFlags[this.actionId]) & 1) != 0) {
            this.offsetX = this.data.extraValues[this.actionId << 2];
            if (this.flags[0]) {
               this.offsetX = -this.offsetX;
            }
         }

         return;
      } catch (Exception e) {
         System.out.println(this.data.extraFlags.length + " & m_currentActionID=" + this.actionId);
      }
   }

   public final void setDirection(int direction) {
      this.direction = direction;
      this.posY = this.posX = 0;
   }

   public final void load(DataInputStream in, int index) throws Exception {
      this.data = new SpriteData();
      this.data.load(in, index);
   }

   public final void setAction(int actionId, int frameIndex) {
      this.finished = false;
      this.actionId = actionId;
      this.frameIndex = frameIndex;
      this.frameTicks = 0;
      // A start frame past the end is reset to 0 and marks the action finished at once.
      if (this.frameIndex > this.data.lengths[this.actionId] - 1) {
         this.frameIndex = 0;
         this.finished = true;
      }

      this.frameId = this.data.getTileIndex(this.actionId, this.frameIndex);
      this.updateOffset();
   }

   public final void release() {
      if (this.data != null) {
         this.data.clear();
         this.data = null;
      }

      this.image = null;
      // Once released, the player has no sprite data, so load must run again before setAction or
      // either draw method.
      this.flags = null;
   }
}
