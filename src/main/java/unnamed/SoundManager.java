/*
 * Keeps one Player per sound slot in a static array and tracks the last played slot and a state
 * byte (2 after init or stop2, 0 after play). init must run first, loadSound fills a slot, and
 * play realizes, prefetches and starts the requested slot. play's first path handles a previous
 * slot that is no longer started. Otherwise, for a different slot, it stops every other started
 * player first. loopMode chooses between deallocating the previous player and resetting media
 * time.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {

   public static boolean enabled = true;

   private static Player[] players = null;

   private static int currentIndex = -1;

   private static byte state;

   private static byte loopMode;

   static {

      state = 2;

      loopMode = 1;

   }

   public SoundManager() {
   }

   /**
    * Resets currentIndex to -1 and state to 2, so the next play takes play's second path.
    */
   public static void init(final int count, final byte mode) {
      state = 2;
      currentIndex = -1;
      SoundManager.players = new Player[count];
      loopMode = mode;

   }

   public static void loadSound(final int index, final InputStream stream, final String type) {
      if(SoundManager.players == null) {
         throw new IllegalStateException("you must call method init before you call method setSounds");
      }
      else {
         try {
            // A reloaded slot has its old player closed first; if createPlayer then fails, the
            // error is printed and the slot stays null.
            if(SoundManager.players[index] != null) {
               SoundManager.players[index].close();
               SoundManager.players[index] = null;
            }

            SoundManager.players[index] = Manager.createPlayer(stream, type);
            return;
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   public static void stop2() {
      // Stops the current player and sets state 2; a prefetched player then gets
      // setMediaTime(-1L), and a MediaException from that is swallowed.
      if(players != null && currentIndex >= 0 && currentIndex < SoundManager.players.length) {
         try {
            stopCurrent();
            state = 2;
            // 300 = Player.PREFETCHED
            if(SoundManager.players[currentIndex].getState() == 300) {
               players[currentIndex].setMediaTime(-1L);
            }
            return;
         }
         catch(MediaException e) {
            return;
         }
      }
   }

   private static void stopCurrent() {
      if(SoundManager.players != null && currentIndex >= 0 && currentIndex < SoundManager.players.length) {
         try {
            // 400 = Player.STARTED
            if(SoundManager.players[currentIndex] != null && SoundManager.players[currentIndex].getState() == 400) {
               SoundManager.players[currentIndex].stop();
            }
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   public static void play(final int index, final int loop) {
      if(SoundManager.enabled && SoundManager.players != null && SoundManager.players.length != 0) {
         try {
            // Example: after slot 3 has finished, play(3, 1) takes this path with index equal to
            // currentIndex and restarts the same player.
            if(currentIndex != -1 && players[index] != null && players[currentIndex] != null && players[currentIndex].getState() != 400) {
               players[index].setLoopCount(loop);
               // With loopMode 0 the previous player is deallocated, so for the same index the
               // prefetch below runs again.
               if(loopMode == 0) {
                  players[currentIndex].deallocate();
               }

               // 100 = UNREALIZED, 200 = REALIZED, 300 = PREFETCHED
               if(players[index].getState() == 100) {
                  players[index].realize();
               }

               if(players[index].getState() == 200) {
                  players[index].prefetch();
               }

               if(state == 2 && loopMode != 0) {
                  players[index].setMediaTime(-1L);
               }

               if(players[index].getState() == 300) {
                  players[index].start();
               }

               state = 0;
               currentIndex = index;
            }
            else if(currentIndex != index && players[index] != null) {
               for(int i = 0; i < SoundManager.players.length; ++i) {
                  if(index != i && players[i] != null && players[i].getState() == 400) {
                     players[i].stop();
                  }
               }

               players[index].setLoopCount(loop);
               if(players[index].getState() == 100) {
                  players[index].realize();
               }

               if(players[index].getState() == 200) {
                  players[index].prefetch();
               }

               // Rewinding to 0 happens only when state is 2, after init or stop2, and loopMode is
               // 1.
               if(state == 2 && loopMode == 1) {
                  players[index].setMediaTime(0L);
               }

               if(players[index].getState() == 300) {
                  players[index].start();
               }

               state = 0;
               currentIndex = index;
            }
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Returns 2 after init or stop2 and 0 once play reaches the end of either path.
    */
   public static byte getState2() {
      return state;
   }
}
