/*
 * Holds display and item data for one sprite type plus a lazily created list of Asset frames.
 * addFrame ignores null and creates the Vector on first use. frameCount and getFrame treat a
 * missing list as empty, and getFrame returns null for an index at or past the end. release drops
 * the image data, releases every frame and discards the list, while extraFrames is only emptied.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteTemplate {

   public int width;

   public int height;

   public Image image;

   public byte[] imageData;

   public Image mask;

   public String name;

   public byte animType;

   public byte direction;

   public byte speed;

   public short spriteId;

   public byte hitX;

   public byte hitY;

   public byte hitWidth;

   public byte hitHeight;

   public short offsetX;

   public short offsetY;

   public byte flags;

   public byte layer;

   public byte palette;

   public String description;

   public byte category;

   public byte rarity;

   public byte level;

   public byte tier;

   public int price;

   public byte slot;

   public boolean solid;

   /** Stat whose bonus is added to the skill power (BattleScreen bonusStat, MonsterBattleScreen statType). */
   public byte statType;

   private Vector frames;

   private Vector extraFrames;

   public final void addFrame(final Asset frame) {
      if(frame == null) {
         return;
      }
      else {
         if(this.frames == null) {
            this.frames = new Vector();
         }

         this.frames.addElement(frame);
         return;
      }
   }

   public final int frameCount() {
      return this.frames == null ? 0 : this.frames.size();
   }

   public final Asset getFrame(final int index) {
      return this.frames != null && !this.frames.isEmpty() && index < this.frames.size() ? (Asset)this.frames.elementAt(index) : null;
   }

   public final void release() {
      this.image = null;
      this.imageData = null;
      this.mask = null;
      if(this.frames != null) {
         for(int i = 0; i < this.frames.size(); ++i) {
            ((Asset)this.frames.elementAt(i)).release();
         }

         // After release frames is null, so frameCount returns 0 and a later addFrame starts a new
         // list.
         this.frames.removeAllElements();
         this.frames = null;
      }

      if(this.extraFrames != null) {
         this.extraFrames.removeAllElements();
      }

   }
}
