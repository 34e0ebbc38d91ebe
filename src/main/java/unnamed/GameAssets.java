/*
 * Loads a binary table of object positions from a classpath resource into parallel arrays indexed
 * by position, then tracks which positions are active by giving each one a slot popped from a
 * stack of free slots. State changes go through activateState and deactivateState. Both find
 * positions by binary search over ascending id and state tables, whose mapping arrays lead back to
 * positions. Each advanceFrames call first steps any pending scroll, then flips a two-value phase
 * and counts down the active animations, moving a slot to the next frame position or back to the
 * first when a countdown runs out. Draw positions are stored as five shifted copies per axis, so
 * scrolling mostly changes a cell index. A five-entry static pool caches composed texts keyed by
 * asset position. The two getters share one instance once either has been created, and all slot,
 * state and scroll updates hold the single static lock.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/*
 * Singleton manager for all object assets and their states, loaded from gat.bin.
 *     - each object position carries an object id and a state id; sorted id/state tables map back to positions
 *     - active positions are assigned to slots; freed slots are kept on a free list
 *     - animated objects advance frame by frame through countdowns and loops
 *     - draw positions are kept per scroll cell (6 x 3 pixels) so the view can scroll cell by cell
 *     - a small text pool caches texts built for object positions
 * */
public final class GameAssets
{
   /**
    * Whichever getter runs first creates and loads the instance; the other getter then reuses it,
    * so both fields end up pointing at the same object and the same slot state.
    */
   private static GameAssets gameInstance = null;
   private static GameAssets menuInstance = null;

   /**
    * Static, so every instance uses the same monitor. Methods holding it call other locking
    * methods (activateState calls activateSlot, for example), which works because Java monitors
    * are reentrant.
    */
   private static Object lock = new Object();  // guards all slot, state and scrolling updates

   public String[] imageFiles;

   final public int screenWidth = GraphicsUtil.screenWidth;
   final public int screenHeight = GraphicsUtil.screenHeight;
   /**
    * Left, top, right and bottom of the view in world coordinates. loadAssets ends with
    * recenter(screenWidth / 2, screenHeight / 2), which computes a left of 0 and so leaves these
    * starting values and every draw position unchanged.
    */
   final public short [] viewport ={0, 0, (short)(screenWidth), (short)(screenHeight)};

   //one reference cell (here 6 pixel by 3 pixel) - it will be the base of scrolling moves
   private int drawXCount = 5;
   /**
    * Each axis keeps this many copies of a draw position, and copy i lies i cells before copy 0.
    * With x0 = 100 the x copies are 100, 94, 88, 82 and 76, and with y0 = 50 the y copies are 50,
    * 47, 44, 41 and 38.
    */
   private int drawYCount = 5; // same for y-axis
   /**
    * Index of the current copy in drawXs[pos] and drawYs[pos]; scrollBy keeps it within
    * 0..drawXCount-1 by resetting it to the middle cell when a move would leave that range.
    */
   public int scrollCellX = 0;
   public int scrollCellY = 0;

   /**
    * Viewport left and top that applyScroll approaches, spread over the remaining
    * pendingScrollSteps calls.
    */
   private short scrollTargetX;
   private short scrollTargetY;

   /**
    * Scroll steps still to run; advanceFrames consumes one per call through applyScroll, and
    * recenter sets it to zero.
    */
   private byte pendingScrollSteps = 0;

   /////////////////////// support deleting asset mechanism ///////////////////////////////
   private byte nextPhase = 0;   /** this value transition between 0 and 1 */
   /**
    * advanceFrames swaps currentPhase and nextPhase on every call and steps only the slots whose
    * slotPhase equals currentPhase. A slot filled during a pass is stamped with nextPhase, so a
    * frame moved into a new slot is not stepped a second time in that same pass.
    */
   private byte   currentPhase = 1;   /** this value also transits between 0 and 1 */
   private byte   [] slotPhase = null;
   /* this int array stores actual object # for which the slot has assigned*/
   private int    [] slotObjects = null;
   /**
    * Number of occupied slots. advanceFrames stops scanning once it has stepped this many slots.
    */
   private short  activeCount = 0;

   /**
    * Stack of free slot indexes with freeCount as its top. deactivateSlot pushes and activateSlot
    * pops, so the most recently freed slot is the next one reused.
    */
   private int    [] freeSlots = null;
   /* number of entries on the free slot list */
   private short  freeCount = 0;

   /////////////////////////////////////////////////////////////////////////////////////////
   public short headIndex;

   // id to activation slot position mapping (nonsorted)
   public int [] posToSlot = null;

   // all arrays below are nonsorted...
   public int [] objectIds = null;
   public short [] prevLink = null;
   public short [] nextLink = null;
   public int [] stateIds = null;
   /**
    * Image index of each position into imageIds, widths and heights, or a negative value for a
    * position with no image.
    */
   public short [] imageRefs = null;

   /**
    * File number of each image; a positive value n names imageFiles[n - 1] in preloadGraphic and
    * unloadGraphic.
    */
   public byte [] imageIds = null;

   public int [] auxIds = null; // read but not used
   /**
    * Frame number of each position within its state; a value of 1 marks the position an animation
    * starts or restarts from.
    */
   public byte [] frameNumbers = null;
   /**
    * Frame counter of each position, set to 1 at load and advanced by advanceFrames until it
    * equals frameNumbers.
    */
   public byte [] currentFrames = null;
   public byte [] defaultCountdowns = null;
   /**
    * Calls left before the frame changes; advanceFrames counts it down only while
    * defaultCountdowns is positive, and refills it from defaultCountdowns.
    */
   public byte [] countdowns = null;
   public byte [] defaultLoops = null;
   /**
    * Expiries left before the animation gives up and falls back to state 0; the value 99 is never
    * decremented.
    */
   public byte [] loops = null;
   /**
    * After loadAssets this holds remapped codes: 20 for every top-level object whose anchor was
    * applied, and the mapped value for the others.
    */
   public byte [] actionTypes = null;  // action type - object with different action type will behave differently in frame rendering
   public short [] clipX = null;
   public short [] clipY = null;
   public short [] widths = null;
   public short [] heights = null;

   /**
    * The margin is 30 pixels on the left and right and 15 on the top and bottom, taken around the
    * scaled size.
    */
   public short [] boundsLeft = null;  // bounding box of each object, widened by a margin
   public short [] boundsTop = null;
   public short [] boundsRight = null;
   public short [] boundsBottom = null;

   public byte [] flags = null;
   public short [] scaleX = null;
   public short [] scaleY = null;
   public short [] extraShorts = null;

   /**
    * Indexed [position][cell] with drawXCount or drawYCount cells; only cell 0 comes from the
    * file.
    */
   public short [] [] drawXs = null;   // draw positions per scroll cell
   public short [] [] drawYs = null;

   /**
    * Ascending copy of objectIds, with sortedIdMapping[i] giving the position of sortedIds[i].
    * firstIndexOf depends on the ascending order, and the state tables pair up in the same way.
    */
   public int [] sortedIds = null;
   public int [] sortedStateIds = null;

   public short [] sortedIdMapping = null;
   public short [] sortedStateMapping = null;
   /**
    * Parent of each position, where -1 marks a top-level object. Only top-level objects get the
    * anchor shift and move with recenter and scrollBy.
    */
   public short [] parentIndex = null;

   /**
    * Ragged table of int lists, each row read with its own count.
    */
   public int [] [] subIds = null;

   /**
    * When true, isSubsetOf prints every comparison it makes.
    */
   private boolean debugSubset = false;
   // text pool: each text is paired with the asset position it belongs to
   public static String [] textPool = {"", "", "", "", ""};
   public static int [] textPoolPos = {-1, -1, -1, -1, -1};

   /**
    * The arrays stay null until loadAssets fills them, so an instance is only usable through the
    * two getters.
    */
   private GameAssets()
   {
      activeCount = 0;
      freeCount = 0;
   }

   public static GameAssets getGameAssets()
   {
      // Created on first use. If the menu instance already exists it is reused, so both getters
      // return the same object and share one slot state.
      if (gameInstance == null)
      {
         System.out.println("Init GameAssetMgr: Game");
         if(menuInstance != null)
         {
            System.out.println("Init GameAssets of same reference to MenuAssets");
            gameInstance = menuInstance;
         }
         else
         {
            gameInstance = new GameAssets();

            // A failed load is printed and not rethrown, so the caller still gets the instance
            // with only the arrays read before the failure.
            try
            {
               gameInstance.loadAssets("/gat.bin", AssetPaths.imagePaths, 0);
            }
            catch (Exception e1)
            {
               System.out.println("game asset file load failed");
               e1.printStackTrace();
            }

            System.out.println("id = " + gameInstance.objectIds.length);
            System.out.println("state = " + gameInstance.stateIds.length);
            System.out.println("drawx = " + gameInstance.drawXs.length);
            System.out.println("drawy = " + gameInstance.drawYs.length);
            System.out.println("clipx = " + gameInstance.clipX.length);
            System.out.println("clipy = " + gameInstance.clipY.length);
            System.out.println("width = " + gameInstance.widths.length);
            System.out.println("height = " + gameInstance.heights.length);
            System.out.println("clipRef = " + gameInstance.actionTypes.length);
            System.out.println("fileID = " + gameInstance.imageIds.length);
            System.out.println("sorted id = " + gameInstance.sortedIds.length);
            System.out.println("sorted id mapping = " + gameInstance.sortedIdMapping.length);
            System.out.println("sorted state mapping = " + gameInstance.sortedStateMapping.length);
            System.out.println("Done init gameAssets");
         }
      }

      return gameInstance;
   }

   public static GameAssets getMenuAssets()
   {
      // Mirrors getGameAssets: the game instance is reused when present, otherwise a new instance
      // loads the same resource.
      if (menuInstance == null)
      {
         if(gameInstance != null)
         {
            System.out.println("Init GameAssets of same reference to MenuAssets");
            menuInstance = gameInstance;
         }
         else
         {
            System.out.println("Init GameAssetMgr: Menu");
            menuInstance = new GameAssets();

            try
            {
               menuInstance.loadAssets("/gat.bin", AssetPaths.imagePaths, 0);
            }
            catch (Exception e1)
            {
               System.out.println("menu asset file load failed");
               e1.printStackTrace();
            }

            System.out.println("id = " + menuInstance.objectIds.length);
            System.out.println("state = " + menuInstance.stateIds.length);
            System.out.println("drawx = " + menuInstance.drawXs.length);
            System.out.println("drawy = " + menuInstance.drawYs.length);
            System.out.println("clipx = " + menuInstance.clipX.length);
            System.out.println("clipy = " + menuInstance.clipY.length);
            System.out.println("width = " + menuInstance.widths.length);
            System.out.println("height = " + menuInstance.heights.length);
            System.out.println("clipRef = " + menuInstance.actionTypes.length);
            System.out.println("fileID = " + menuInstance.imageIds.length);
            System.out.println("sorted id = " + menuInstance.sortedIds.length);
            System.out.println("sorted id mapping = " + menuInstance.sortedIdMapping.length);
            System.out.println("sorted state mapping = " + menuInstance.sortedStateMapping.length);
            System.out.println("Done init menuAssets");
         }
      }

      return menuInstance;
   }

   /** reads all asset tables from the given resource and preprocesses draw positions */
   private void loadAssets(String filename, String filenames [], int fileIDOffset)
      throws IOException
   {
      // Kept for preloadGraphic and unloadGraphic, which turn a positive file number n into
      // imageFiles[n - 1].
      imageFiles = filenames;

      // Every block below is a signed 16-bit count followed by that many big-endian values, read
      // in a fixed order. If the resource is absent, getResourceAsStream returns null and the
      // first read fails.
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(filename));

      // first in is objectIds with repeat, then stateIds with repeat
      short o_length = (short) dis.readShort();


      // Every per-position array, the slot arrays included, is sized by this count, so there are
      // exactly as many slots as positions.
      objectIds = new int[o_length];

      prevLink = new short[o_length];
      nextLink = new short[o_length];

      posToSlot = new int[o_length];
      slotObjects = new int[o_length];
      slotPhase = new byte[o_length];

      freeSlots = new int [o_length];
      // All slots start free.
      freeCount = (short)slotObjects.length;

      boundsLeft = new short[o_length];
      boundsRight = new short[o_length];
      boundsTop = new short[o_length];
      boundsBottom = new short[o_length];

      for (int i = 0; i < o_length; i++)
      {
         objectIds[i] = dis.readInt();

         prevLink[i] = (short)(i - 1);
         nextLink[i] = (short)(i + 1);

         posToSlot[i] = -1;
         slotObjects[i] = -1;

         // Fills the free stack in reverse so the pops hand out slots from 0 upward. With 4
         // positions the stack is [3, 2, 1, 0] and the pops yield 0, 1, 2 and then 3.
         freeSlots[i] = freeCount - i - 1;
         slotPhase[i] = nextPhase;
      }

      headIndex = 0;
      // Assumes at least one position; with a count of zero, index 0 and index -1 do not exist and
      // loading throws ArrayIndexOutOfBoundsException.
      prevLink[0] = -1;
      nextLink[o_length - 1] = -1;

      short s_length = (short) dis.readShort();
      stateIds = new int[s_length];

      for (int i = 0; i < s_length; i++)
      {
         stateIds[i] = dis.readInt();
      }

      // Indexed by position in the preprocessing loop below, so it needs an entry for every
      // position.
      short is_length = (short) dis.readShort();
      imageRefs = new short[is_length];

      for (int i = 0; i < is_length; i++)
      {
         imageRefs[i] = dis.readShort();
      }

      short fid_length = (short) dis.readShort();
      imageIds = new byte[fid_length];

      byte tmpFid = 0;
      for (int i = 0; i < fid_length; i++)
      {
         tmpFid = dis.readByte();
         // Only values above the offset are reduced. With an offset of 3, a 5 becomes 2 while 3
         // and -2 stay unchanged; with the offset of 0 passed by both getters, every positive
         // value stays as read.
         if (tmpFid > fileIDOffset)
         {
               imageIds[i] = (byte) (tmpFid - fileIDOffset);
         }
         else
         {
               imageIds[i] = tmpFid;
         }
      }

      short aid_length = (short) dis.readShort();
      auxIds = new int[aid_length];

      for (int i = 0; i < aid_length; i++)
      {
         auxIds[i] = dis.readInt();
      }

      short ar_length = (short) dis.readShort();
      actionTypes = new byte[ar_length];

      for (int i = 0; i < ar_length; i++)
      {
         actionTypes[i] = dis.readByte();
      }

      short cx_length = (short) dis.readShort();
      clipX = new short[cx_length];

      for (int i = 0; i < cx_length; i++)
      {
         clipX[i] = (short) dis.readShort();
      }

      short cy_length = (short) dis.readShort();
      clipY = new short[cy_length];

      for (int i = 0; i < cy_length; i++)
      {
         clipY[i] = (short) dis.readShort();
      }

      short w_length = (short) dis.readShort();
      widths = new short[w_length];
      for (int i = 0; i < w_length; i++)
      {
         widths[i] = (short) dis.readShort();
      }

      short h_length = (short) dis.readShort();
      heights = new short[h_length];
      for (int i = 0; i < h_length; i++)
      {
         heights[i] = (short) dis.readShort();
      }

      short f_length = (short) dis.readShort();
      flags = new byte[f_length];
      for (int i = 0; i < f_length; i++)
      {
         flags[i] = (byte) dis.readByte();
      }

      short scX_length = (short) dis.readShort();
      scaleX = new short[scX_length];
      for (int i = 0; i < scX_length; i++)
      {
         scaleX[i] = (short) dis.readShort();
      }

      short scY_length = (short) dis.readShort();
      scaleY = new short[scY_length];
      for (int i = 0; i < scY_length; i++)
      {
         scaleY[i] = (short) dis.readShort();
      }

      short eb_length = (short) dis.readShort();
      extraShorts = new short[eb_length];
      for (int i = 0; i < eb_length; i++)
      {
         extraShorts[i] = (short) dis.readShort();
      }


      // only the initial x and y draw positions are read; the other cells are derived below

      short dx_length = (short) dis.readShort();
      // Only cell 0 of each row is read; the preprocessing loop derives the other cells after
      // applying the anchor shift.
      drawXs = new short[dx_length][drawXCount];

      for (int i = 0; i < dx_length; i++)
      {
         drawXs[i][0] = (short) dis.readShort();
      }

      short dy_length = (short) dis.readShort();
      drawYs = new short[dy_length][drawYCount];

      for (int i = 0; i < dy_length; i++)
      {
         drawYs[i][0] = (short) dis.readShort();
      }

      // skipped block
      short bf_length = (short) dis.readShort();
      for (int i = 0; i < bf_length; i++)
      {
         dis.readShort();
      }

      short fn_length = (short) dis.readShort();
      frameNumbers = new byte[fn_length];
      currentFrames = new byte[fn_length];
      for (int i = 0; i < fn_length; i++)
      {
         frameNumbers[i] = (byte) dis.readByte();
         // Every frame counter starts at 1, the value a frame-1 position needs to match
         // frameNumbers.
         currentFrames[i] = 1;
      }

      short dc_length = (short) dis.readShort();
      defaultCountdowns = new byte[dc_length];
      countdowns = new byte[dc_length];
      for (int i = 0; i < dc_length; i++)
      {
         defaultCountdowns[i] = (byte) dis.readByte();
         // Live counters start equal to their defaults; activateSlot and resetCountdown restore
         // them the same way later.
         countdowns[i] = defaultCountdowns[i];
      }

      short dl_length = (short) dis.readShort();
      defaultLoops = new byte[dl_length];
      loops = new byte[dl_length];
      for (int i = 0; i < dl_length; i++)
      {
         defaultLoops[i] = (byte) dis.readByte();
         loops[i] = defaultLoops[i];
      }

      // three skipped blocks
      short ag_length = (short) dis.readShort();
      for (int i = 0; i < ag_length; i++)
      {
         dis.readShort();
      }

      short is_length_sub = (short) dis.readShort();
      for (int i = 0; i < is_length_sub; i++)
      {
         dis.readShort();
      }

      short idb_length = (short) dis.readShort();
      for (int i = 0; i < idb_length; i++)
      {
         dis.readShort();
      }

      short pr_length = (short) dis.readShort();
      parentIndex = new short[pr_length];

      for (int i = 0; i < pr_length; i++)
      {
         parentIndex[i] = dis.readShort();
      }

      short isub_length = (short) dis.readShort();
      subIds = new int[isub_length][];

      // Each row has its own count, so rows may differ in length.
      short sub_length = 0;
      for (int i = 0; i < isub_length; i++)
      {
         sub_length = (short) dis.readShort();
         subIds[i] = new int[sub_length];

         for (int j = 0; j < sub_length; j++)
         {
            subIds[i][j] = dis.readInt();
         }
      }

      short sid_length = (short) dis.readShort();
      sortedIds = new int[sid_length];
      for (int i = 0; i < sid_length; i++)
      {
         sortedIds[i] = dis.readInt();
      }

      short sidm_length = (short) dis.readShort();
      sortedIdMapping = new short[sidm_length];
      for (int i = 0; i < sidm_length; i++)
      {
         sortedIdMapping[i] = (short) dis.readShort();
      }

      short ss_length = (short) dis.readShort();
      sortedStateIds = new int[ss_length];
      for (int i = 0; i < ss_length; i++)
      {
         sortedStateIds[i] = dis.readInt();
      }

      short ssm_length = (short) dis.readShort();
      sortedStateMapping = new short[ssm_length];
      for (int i = 0; i < ssm_length; i++)
      {
         sortedStateMapping[i] = (short) dis.readShort();
      }

      // From here on, each per-position array is indexed by every position, so these blocks must
      // hold at least objectIds.length entries.
      dis.close();

      ///////////////////////////////////////////////////////////////////////////////
      // done initializing all global data
      // now time to check object and parent and set action type and frame length
      ///////////////////////////////////////////////////////////////////////////////

      short count = (short) objectIds.length;
      for (short index = 0; index < count; index++)
      {
         short imageIndex = imageRefs[index];
         // Widths and heights may be stored negative, so their absolute value is used; a position
         // without an image gets a size of zero, which removes both the anchor shift and the
         // scaled size from its bounds.
         int width = imageIndex >= 0 ? Math.abs((int) widths[imageIndex]) : 0;
         int height = imageIndex >= 0 ? Math.abs((int) heights[imageIndex]) : 0;

         // Prints a marker for two particular ids; no data is changed here.
         if ( (objectIds[index] == 25014) || ( objectIds[index] == 25015 ))
         {
            System.out.println("...preprocess");
         }

         // top-level objects with images get their draw origin shifted by their action type
         if ( imageIndex >=0 && (
             (imageIds[imageIndex] > 0) ||
                 (imageIds[imageIndex] == -7) ||
                 (imageIds[imageIndex] == -2) ||
                 (imageIds[imageIndex] == -3) ||
                 (imageIds[imageIndex] == -4) ||
                 (imageIds[imageIndex] == -5)) &&
             (parentIndex[index] == -1) && (objectIds[index] > 0) )
         {
            // The action type picks the anchor point of the stored position, and the origin moves
            // up and left by the matching share of the size. For type 8 with width 40, height 20
            // and position (100, 50), the origin becomes (80, 40). Type 1 and unlisted types keep
            // the stored position.
            switch (actionTypes[index])
            {
              case 2:
               drawXs[index][0] -= width;
               break;

              case 3:
               drawYs[index][0] -= (height >> 1);
               break;

              case 4:
               drawXs[index][0] -= width;
               drawYs[index][0] -= (height >> 1);
               break;

              case 9:
               drawXs[index][0] -= (width >> 1);
               drawYs[index][0] -= height;
               break;

              case 6:
               drawXs[index][0] -= width;
               drawYs[index][0] -= height;
               break;

              case 7:
               drawXs[index][0] -= (width >> 1);
               break;

              case 8:
               drawXs[index][0] -= (width >> 1);
               drawYs[index][0] -= (height >> 1);
               break;

              case 5:
               drawYs[index][0] -= height;
               break;
            }
            // Every object that takes this branch ends with action type 20, whatever anchor it
            // started with.
            actionTypes[index] = 20;
         }
         else
         {
            switch (actionTypes[index])   // remap action types of all other objects
            {
               // Action types outside 1..9 keep their value.
               case 1:
                  actionTypes[index] = 20;
                  break;
                  case 2:
                     actionTypes[index] = 24;
                  break;
                  case 3:
                     actionTypes[index] = 6;
                  break;
                  case 4:
                     actionTypes[index] = 10;
                  break;
                  case 5:
                     actionTypes[index] = 36;
                  break;
                  case 6:
                     actionTypes[index] = 40;
                  break;
                  case 7:
                     actionTypes[index] = 17;
                  break;
                  case 8:
                     actionTypes[index] = 3;
                  break;
                  case 9:
                     actionTypes[index] = 33;
                  break;
               }
         }

         // derive the draw positions of the other scroll cells from the first one
         for (int i = 1; i < drawXCount; i++)
         {
               // Copy i is copy i-1 moved one cell, 6 pixels left on x and 3 pixels up on y, so
               // selecting copy i moves the object i cells without rewriting its stored numbers.
               drawXs[index][i] = (short) (drawXs[index][i - 1] - 6);
         }
         for (int i = 1; i < drawYCount; i++)
         {
               drawYs[index][i] = (short) (drawYs[index][i - 1] - 3);
         }

         // The bounds use the scaled size, but the anchor shift above used the unscaled size. For
         // x0 = 100, width 40 and scaleX 2: boundsLeft = 70 and boundsRight = 100 + 80 + 30 = 210.
         width *= (scaleX[index]);
         height *= (scaleY[index]);
         boundsLeft[index] = drawXs[index][0];
         boundsRight[index] = (short) (boundsLeft[index] + width);

         boundsTop[index] = drawYs[index][0];
         boundsBottom[index] = (short) (boundsTop[index] + height);

         // widen the bounds by a 30 x 15 margin
         boundsLeft[index] -= 30;
         boundsRight[index] += 30;
         boundsTop[index] -= 15;
         boundsBottom[index] += 15;
      }

      ///////////////////////////////////////////////////////////////////////////
      // now set scrolling center
      ///////////////////////////////////////////////////////////////////////////

      recenter(screenWidth / 2 , screenHeight / 2);
   }

   /**
    * Returns the static monitor so code outside this class can hold the same lock while it reads
    * slot or position data.
    */
   public synchronized static Object getLock()
   {
      return lock;
   }

   // deactivates every object position whose id belongs to the given id
   private void deactivateObjectsForId(int id)
   {
      synchronized (lock)
      {

         // The scan starts at an exact match of id, so id itself must be present in sortedIds. It
         // then runs over the following sorted entries as long as isSubsetOf accepts them, so an
         // id ending in 0, such as 120, clears the positions of 120 through 129.
         int pos = firstIndexOf(id, sortedIds);

         // now delete them based on their position
         while ((pos < sortedIds.length) && (isSubsetOf(id, sortedIds[pos])))
         {
            int objectpos = sortedIdMapping[pos];
            deactivateSlot(objectpos);

            pos++;
         }
      }
   }

    private void activateFirstFrame(int newObjectId, int newStateId )
    {
        // Activates, with fresh counters, each frame-1 position under the id group of newObjectId
        // whose state equals newStateId; advanceFrames uses it with state 0 once an animation's
        // loops run out.
        synchronized (lock)
        {
            int pos = firstIndexOf(newObjectId, sortedIds);
            while ((pos < sortedIds.length) && (isSubsetOf(newObjectId, sortedIds[pos])))
            {
                int objectpos = sortedIdMapping[pos];
                if(stateIds[objectpos] == newStateId && frameNumbers[objectpos] == 1)
                {
                    activateSlot(sortedIdMapping[pos], true);
                }
                pos++;
            }
        }
    }

    private void activateSlot(int position, boolean resetCountdown)
   {
      synchronized (lock)
      {
         // check if the position is already active
         if (posToSlot[position] < 0)
         {
            int slot = -1;

            activeCount++;
            if (activeCount > slotObjects.length)
            {
               System.out.println("Wierd.....activation count exceeds activated pos array size...");
            }

            // Pops the top of the free stack. Because deactivateSlot pushes onto the same top,
            // freeing a slot and then activating another position hands back that same slot index.
            if (freeCount > 0)
            {
               freeCount--;
               if (freeCount < 0)
               {
                  System.out.println("Wierd.....delete count is negative...");
               }

               slot = freeSlots[freeCount];
            }
            else
            {
               System.out.println("Wierd.....no deleted objects can be found...must have exceeded activation resource....");
            }

            // A new occupant carries nextPhase, so it is not stepped again in the advanceFrames
            // pass that moved it in.
            slotPhase[slot] = nextPhase;

            slotObjects[slot] = position;
            posToSlot[position] = slot;
         }
         // renew the counters values
         if (resetCountdown)  //do not reset countdown when doing animation transition..
         {
            countdowns[position] = defaultCountdowns[position];
            loops[position] = defaultLoops[position];
         }
      }
   }

   /**
    * Restores the countdown and loop count of a position without changing whether it holds a slot.
    */
   private void resetCountdown(int position)
   {
      synchronized (lock)
      {
         countdowns[position] = defaultCountdowns[position];
         loops[position] = defaultLoops[position];
      }
   }

   // releases the slot of an active position back to the free list
   private void deactivateSlot(int position)
   {
      synchronized (lock)
      {
            // An inactive position is ignored, so calling this twice does not push its slot onto
            // the free stack twice.
            if (posToSlot[position] >= 0)
            {
                int slot = posToSlot[position];
                slotObjects[slot] = -1;

                posToSlot[position] = -1;

                // Pushes the freed slot on top of the stack, where the next activateSlot takes it
                // first.
                freeSlots[freeCount] = slot;
               freeCount++;

               activeCount--;
            }
      }
   }
   // Re-actiavte object assets, i.e, for FSM state switch
   public final void activateState(int newStateId)
   {
      synchronized (lock)
      {
         // firstIndexOf returns the first entry for the state, and the while loop below walks the
         // entries that follow it.
         int position = firstIndexOf(newStateId, sortedStateIds);
         if ( (position < 0) || (position >= sortedStateMapping.length))
         {
            return;
         }

         int firstObject = -1;

         // The object that owns the first position of the state is cleared entirely, with its
         // whole id group when its id ends in 0, before any of the state's frames are activated.
         int firstPos = sortedStateMapping[position];

         deactivateObjectsForId(objectIds[firstPos]); //all dependent states should go with it.
         // The cleared group is remembered in firstObject. Later positions inside that group are
         // then not cleared again, which would deactivate the slots this loop has just filled.
         if (isTenAligned(objectIds[firstPos]))
         {
            firstObject = objectIds[firstPos];
         }

         while ( (position < sortedStateIds.length) && (sortedStateIds[position] == newStateId))
         {
            int pos = sortedStateMapping[position];

            if (frameNumbers[pos] == 1) // always from the first frame ...
            {
               // A position from a different object clears that object first. While firstObject is
               // -1, isSubsetOf(-1, id) holds only for an id of -1.
               if (! (isSubsetOf(firstObject, objectIds[pos])))
               {
                  // delete others as well
                  deactivateObjectsForId(objectIds[pos]);
                  if (isTenAligned(objectIds[pos]))
                  {
                     firstObject = objectIds[pos];
                  }
               }

               // Only frame-1 positions get a slot, with fresh counters; later frames keep their
               // activation state and only have their counters restored, so they start from their
               // defaults when the animation reaches them.
               activateSlot(pos, true);
            }
            else
            {
               resetCountdown(pos);
            }

            position++;
         }
      }
   }

   // takes all object positions of a state out of the active slots
   public final void deactivateState(int stateId)
   {
      synchronized (lock)
      {
         int position = firstIndexOf(stateId, sortedStateIds);
         if ( (position < 0) || (position >= sortedStateMapping.length))
         {
            return;
         }

         // Stops at the first mapped position whose state differs, so only the state's run of
         // entries in sorted order is freed.
         while ( position < sortedStateMapping.length && (stateIds[sortedStateMapping[position]] == stateId))
         {
            deactivateSlot(sortedStateMapping[position]);
            position++;
         }
      }
   }

   public final void resetSlots()
   {
      // Puts the slot tables back in their just-loaded layout. slotPhase, the counters and the
      // text pool keep their values.
      synchronized (lock)
      {
         freeCount = (short) (posToSlot.length);
         activeCount = 0;
         for (int i = 0; i < posToSlot.length; i++)
         {
            posToSlot[i] = -1;
            slotObjects[i] = -1;
            freeSlots[i] = freeCount - i - 1;
         }
      }
   }

   // Advances the render phase and the animation frames of all active slots
   public final void advanceFrames()
   {
      // Any pending scroll step runs first, before the slots are stepped.
      applyScroll();

      // After the swap, slots stamped with the old nextPhase during the previous call are the ones
      // stepped now.
      int temp = currentPhase;
      currentPhase = nextPhase;
      nextPhase = (byte) temp;

      int i = 0;
      int count = 0;

      synchronized (lock)
      {
         // The scan ends as soon as this many slots have been stepped, so free slots past the last
         // stepped one are not visited.
         short limit = activeCount; // stop once all active slots have been visited

         int activated;
         for ( ; count < limit && i < slotObjects.length ; i++)
         {
            // A slot counts only if it holds a position and that position still points back to a
            // slot.
            if ( (activated = slotObjects[i])  >= 0 && posToSlot[activated] >= 0)
            {
                  if (slotPhase[i] == currentPhase)
                  {
                     count++;

                     activated = slotObjects[i];

                     // A default countdown of zero or less marks a static position; it is counted
                     // as visited but never changes frame.
                     if (defaultCountdowns[activated] > 0) // animation, has nothing to do with numerical counter ...
                     {
                        countdowns[activated] = (byte) (countdowns[activated] - 1);

                        if (countdowns[activated] <= 0)
                        {
                           // 99 means loop forever
                           if (loops[activated] != 99)
                           {
                              // The loop count drops on every expiry, including expiries that only
                              // change frame. A single-frame position with defaultLoops 2 and
                              // defaultCountdown 5 resets its countdown after 5 calls (loops 1)
                              // and after 5 more reaches 0, then falls back to state 0.
                              loops[activated] = (byte) (loops[activated] - 1);
                           }

                          int nextFramePos = findNextFrame(activated);
                           // changing from one state to the other
                           if ( (currentFrames[activated] == frameNumbers[activated]) && (nextFramePos >= 0))
                           {
                              // The next position's counter is set to the frame that follows, for
                              // example 3 when leaving frame 2, so it matches frameNumbers when
                              // frames are numbered one apart.
                              currentFrames[nextFramePos] = (byte) (frameNumbers[activated] + 1);

                              // with deletion method, this is just activation and deactivation..
                              deactivateSlot(activated);
                              // The slot just freed is popped again at once, so the next frame
                              // takes over slot i. Passing false keeps that position's loop count
                              // as activateState or an earlier reset left it, and only its
                              // countdown is refilled below.
                              activateSlot(nextFramePos, false);

                              countdowns[nextFramePos] = defaultCountdowns[nextFramePos];
                           }
                           else
                           {
                              // When the counter is behind the position's frame number, it catches
                              // up by one per expiry. A position with frame number 3 and a counter
                              // of 1 takes two expiries before it can move on.
                              if (currentFrames[activated] != frameNumbers[activated])
                              {
                                 currentFrames[activated]++;
                                 countdowns[activated] = defaultCountdowns[activated];
                              }
                              else
                              {
                                 // Loops remain at the last frame: a multi-frame animation jumps
                                 // back to its frame-1 position, found by searching backwards,
                                 // while a single-frame one just refills its countdown in place.
                                 if (loops[activated] > 0)
                                 {
                                    if (frameNumbers[activated] > 1)
                                    {
                                       int newpos = findFirstFrame(activated);

                                       if (newpos < 0)
                                       {
                                          System.out.println("No first frame found...Go check spreadsheet, something is wrong");
                                       }

                                       deactivateSlot(activated);
                                       activateSlot(newpos, false);

                                       countdowns[newpos] = defaultCountdowns[newpos];
                                    }
                                    else
                                    {
                                       //don't change the slot position but reset the countdowns
                                       countdowns[activated] = defaultCountdowns[activated];

                                    }
                                 }
                                 else
                                 {
                                    // loops used up: fall back to the first frame of state 0
                                    deactivateSlot(activated);


                                    // Starts the frame-1 positions of state 0 under this object's
                                    // id group with fresh counters; the slot freed just above is
                                    // the first one they reuse.
                                    activateFirstFrame(objectIds[activated], 0);
                                 }
                              }
                           }
                        }
                     }
                  }
            }

             // Every slot visited, live or not, is stamped with nextPhase, which becomes
             // currentPhase on the next call.
             slotPhase[i] = nextPhase;
         }
      }
   }

   private void applyScroll()
   {
      int dx, dy;
      if (pendingScrollSteps > 0)
      {
         // Each step moves by the remaining distance divided by the steps left, and the last step
         // covers whatever remains. A remaining dx of 30 over 3 steps moves 10, then 20 / 2 = 10,
         // then 10.
         dx = scrollTargetX - (int)(viewport[0]);
         dy = scrollTargetY - (int)(viewport[1]);

         if (pendingScrollSteps > 1)
         {
            dx = dx / pendingScrollSteps;
            dy = dy / pendingScrollSteps;
         }

         pendingScrollSteps --;
         scrollBy(dx, dy);
      }
   }

   private int findNextFrame(int itemPos)
   {
      // The next frame must be the very next position, with the same object and state and a higher
      // frame number; otherwise -1 ends the run.
      if (itemPos < objectIds.length - 1 &&
          objectIds[itemPos] == objectIds[itemPos + 1] &&
          stateIds[itemPos] == stateIds[itemPos + 1] &&
          frameNumbers[itemPos] < frameNumbers[itemPos + 1])
      {
         return itemPos + 1;
      }
      else
      {
         return -1;
      }
   }

   private int findFirstFrame(int itemPos)
   {
      boolean found = false;

      // Walks backwards from the position before itemPos to the nearest frame 1 of the same object
      // and state. After 20 positions it prints a warning on each further step but keeps searching
      // down to position 0.
      int i = itemPos - 1;

      while (i >= 0)
      {
         if (objectIds[itemPos] == objectIds[i] &&
             stateIds[itemPos] == stateIds[i] &&
             frameNumbers[i] == 1)
         {
            found = true;
            break;
         }
         else
         {
            i--;

            if (itemPos - i > 20)
            {
               System.out.println("Wierd...takes a long time to find the first frame....");
            }
         }
      }

      if (found)
      {
         return i;
      }
      else
      {
         return -1;
      }
   }

   public final int findObjectForId(int id)
   {
      // Returns the first position, in sorted order, that carries exactly this id. Group matching
      // by isSubsetOf does not apply here.
      int pos = firstIndexOf(id, sortedIds);
      if (pos >= 0)
      {
         return (sortedIdMapping[pos]);
      }

      return -1;
   }

   // use for state search in object list
   public final int findObjectByState(int objectId, int stateId, int skipFrames)
   {
      int pos = firstIndexOf(objectId, sortedIds);

      if (pos >= 0)
      {
         // more than one object position can share the same id
         int counter = 0;
         int current = 0;

         {
            // Walks every position that carries exactly objectId in sorted order. A stateId of -1
            // accepts any state.
            while ( (pos + current < sortedIds.length) && sortedIds[pos + current] == objectId)
            {
               int tpos = sortedIdMapping[pos + current];
               current++;

               if (stateId == -1 || stateIds[tpos] == stateId)
               {
                  // skipFrames counts matches from 1, so 0 and 1 both return the first match and 2
                  // returns the second; -1 means fewer matches than asked for.
                  if ( ++counter >= skipFrames)
                  {
                     return tpos;
                  }
               }
            }
         }
      }

      return -1;
   }

   // binary search returning the first index of key, or -1
   private static int firstIndexOf(final int key, final int[] array)
   {
      // Requires an ascending array. For [3, 5, 5, 5, 9] and key 5, the first probe is index 2,
      // and the walk back below moves it to 1. For key 4, the range shrinks to index 1 alone,
      // which holds 5, so the result is -1.
      int begin = 0;
      int end = array.length - 1;
      int center = -1;
      boolean originalFound = false;

      while (!originalFound)
      {
         if (begin == end && array[begin] != key)
         {
            center = -1;
            break;
         }

         center = (begin + end) / 2;

         if (array[center] < key)
         {
            if (begin == center)
            {
               // When begin and center coincide, both step past center; otherwise center itself
               // stays in range, so the search still ends at one element.
               begin = center = begin + 1;
            }
            else
            {
               begin = center;
            }
         }
         else if (array[center] > key)
         {
            if (end == center)
            {
               end = center = end - 1;
            }
            else
            {
               end = center;
            }
         }
         else
         {
            originalFound = true;
         }
      }

      // in case of repeatings
      if (originalFound)
      {
         // Steps back over equal values so that callers scanning forward see every duplicate of
         // the key.
         while (center - 1 >= 0 && array[center - 1] == key)
         {
            center--;
         }
      }

      return center;
   }

   private boolean isSubsetOf(final int srcID, final int posID)
   {
      if (debugSubset)
      {
         System.out.println("Testing subset: " + srcID + "/" + posID);
      }

      // An id ending in 0 covers every id with the same value after dividing by ten: 120 accepts
      // 120 through 129 and rejects 130. Because Java's % keeps the sign of the dividend, negative
      // ids such as -120 are also ten-aligned.
      if (isTenAligned(srcID))
      {
         return sameTen(srcID, posID);
      }
      else if (isHundredAligned(srcID))
      {
         return sameHundred(srcID, posID);
      }
      else
      {
         // An id outside both patterns matches only itself.
         return srcID == posID ? true : false;
      }
   }

   private static boolean isHundredAligned(final int num)
   {
      return num % 100 == 0 ? true : false;
   }

   private static boolean sameHundred(final int fNum, final int sNum)
   {
      return fNum / 100 == sNum / 100 ? true : false;
   }

   private static boolean isTenAligned(final int num)
   {
      return num % 10 == 0 ? true : false;
   }

   private static boolean sameTen(final int fNum, final int sNum)
   {
      return fNum / 10 == sNum / 10 ? true : false;
   }

   // centers the viewport on the given point and shifts draw positions of top-level objects
   private void recenter(int center_x, int center_y)
   {
      synchronized (lock)
      {
         // update viewport ...
         short oldViewportX = viewport[0];
         short oldViewportY = viewport[1];

         // The viewport is placed so that the given point is its centre, with the right and bottom
         // edges one screen size from the left and top.
         viewport[0] = (short) (center_x - screenWidth / 2);
         viewport[1] = (short) (center_y - screenHeight / 2);
         viewport[2] = (short) (viewport[0] + screenWidth);
         viewport[3] = (short) (viewport[1] + screenHeight);

         int objCount = objectIds.length;
         // Top-level draw copies move by the opposite of the viewport change, so moving the view
         // 10 pixels right moves every top-level object 10 pixels left. Positions with a parent
         // keep their stored values.
         int dx = viewport[0] - oldViewportX;
         int dy = viewport[1] - oldViewportY;

         for (int index = 0; index < objCount; index++)
         {
            // only objects without a parent are shifted
            if (parentIndex[index] == -1)
            {
               for (int i = 0; i < drawXCount; i++)
               {
                  drawXs[index][i] -= dx;
               }

               for (int i = 0; i < drawYCount; i++)
               {
                  drawYs[index][i] -= dy;
               }
            }
         }

         // Recentring cancels any scroll still in progress.
         pendingScrollSteps = 0;
      }
   }

   private void scrollBy(int dx, int dy)
   {
      // Whole 6 by 3 pixel cells change only the selected copy, and the remainder shifts the
      // stored coordinates. For dx = 14 with scrollCellX 0: residualX = -2 and updatedCellX = 2,
      // so cell 2 (12 pixels left) is selected, every copy moves 2 further left, and viewport[0]
      // grows by 2.
      int residualX = -dx % 6;
      int residualY = -dy % 3;
      int updatedCellX = dx / 6;
      int targetCellX = scrollCellX + updatedCellX;
      int updatedCellY = dy / 3;
      int targetCellY = scrollCellY + updatedCellY;

      synchronized (lock)
      {
         // shift back middle-point condition
         if (targetCellX < 0 || targetCellX >= drawXCount)
         {
            scrollCellX = drawXCount  >> 1;
            residualX += (targetCellX < 0 ? (updatedCellX - scrollCellX) : (updatedCellX + scrollCellX)) * -6;
         }
         else
         {
            scrollCellX += updatedCellX;
         }

         if (targetCellY < 0 || targetCellY >= drawYCount)
         {
            scrollCellY = drawYCount  >> 1;
            residualY += (targetCellY < 0 ? (updatedCellY - scrollCellY) : (updatedCellY + scrollCellY)) * -3;
         }
         else
         {
            scrollCellY += updatedCellY;
         }

         int objCount = 0;
         // The full pass over top-level objects runs only when there is a pixel remainder; a move
         // of whole cells that stays in range just changes the indexes.
         if (residualX != 0 || residualY != 0)
         {
            objCount = drawXs.length;
            for (int index = 0; index < objCount; index++)
            {
               // only objects without a parent are shifted
               if (parentIndex[index] == -1)
               {
                     for (int i = 0; i < drawXCount; i++)
                     {
                        drawXs[index][i] += residualX;
                     }

                     for (int i = 0; i < drawYCount; i++)
                     {
                        drawYs[index][i] += residualY;
                     }
               }
            }

            // The viewport moves opposite to the shift applied to the objects.
            viewport[0] -= residualX;
            viewport[2] -= residualX;
            viewport[1] -= residualY;
            viewport[3] -= residualY;
         }
      }
   }

   // checks whether any object position of a state is active
   public final boolean isStateActivated(int stateId)
   {
      synchronized (lock)
      {
         // An absent state prints a message and reports false.
         int position = firstIndexOf(stateId, sortedStateIds);

         if ( (position < 0) || (position >= sortedStateMapping.length))
         {
            System.out.println("isStateActivated - no such state !!!");
            return false;
         }

         boolean result = false;
         for (int i = 0; position < sortedStateIds.length && sortedStateIds[position] == stateId; position++)
         {
            int pos = sortedStateMapping[position];

            // True once any position of the state holds a slot, whichever frame it is on.
            if (frameNumbers[pos] >= 1 && posToSlot[pos] >= 0)
            {
                  result = true;
                  System.out.println("State activated --- true: " + pos);
               break;
            }
         }

         return result;
      }
   }

   public final void setImageForId(int uniqueId, int image)
   {
      // Only the first position of the id in sorted order gets the new image, and the id must be
      // present.
      int assetPos = findObjectForId(uniqueId);
      imageRefs[assetPos] = (short)image;
   }

  public final void setImageAt(int assetPos, int image)
  {
    // The new image index is stored for the position directly, without any lookup.
    imageRefs[assetPos] = (short)image;
  }

   public final String getText(int id, int stateId)
   {
      String returnValue;
      // A negative stateId only reads the cache under id and yields an empty string on a miss.
      // getText searches the pool by id directly, so id must be the asset position the text was
      // stored under.
      if (stateId < 0)
      {
         if ((returnValue = findText(id)) == null)
         {
            returnValue = "";
         }
         return returnValue;
      }
      else if (stateId >= 0 && stateId < 1000)
      {
         // A stateId from 0 to 999 is a single string index, passed straight to LocaleStrings and
         // never cached.
         return LocaleStrings.getString(stateId);
      }
      else
      {
         // stateId encodes a count of lines (thousands) and the first string index (remainder)
         if ((returnValue = findText(id)) == null)
         {


            returnValue = "";
            // The thousands give the number of lines and the remainder the first string index. A
            // stateId of 3012 joins strings 12, 13 and 14 with newlines.
            int begin = stateId % 1000;
            int end = stateId / 1000;

            for (int i = 1; i <= end; i++)
            {
               returnValue+=LocaleStrings.getString(begin+i-1);

               if( i != end)
               {
                  returnValue += "\n";
               }
            }
            // Stale entries are cleared first so that an inactive position's text does not take up
            // a pool entry; if the pool is still full, storeText drops the new text and it is
            // rebuilt on the next call.
            clearStalePool();
            storeText(returnValue, id);
         }
         return returnValue;
      }
   }

   private void clearStalePool()
   {
      // An entry whose position holds no slot is freed, so texts live in the pool only while their
      // position is active.
      int posIndex;
      for (int i = 0; i < textPoolPos.length; i++)
      {
         if ((posIndex = textPoolPos[i]) >= 0)
         {
            if (posToSlot[posIndex] < 0)
            {
               textPoolPos[i] = -1;
               textPool[i] = "";
            }
         }
      }
   }

   private static void storeText(String text, int assetPos)
   {
      // Takes the first free entry; when all five are taken, the text is not stored.
      for (int i = 0; i < textPoolPos.length; i++)
      {
         if (textPoolPos[i] == - 1)
         {
            textPool[i] = text;
            textPoolPos[i] = assetPos;
            return;
         }
      }
   }

   private static String findText(int assetPos)
   {
      // Linear search over the five entries; a miss prints a message and returns null.
      for (int i = 0; i < textPoolPos.length; i++)
      {
         if (textPoolPos[i] == assetPos)
         {
            return textPool[i];
         }
      }

      System.out.println("No such text in pool -- assetPos: " + assetPos);
      return null;
   }

   private static void replaceText(String text, int assetPos)
   {
      // Overwrites the text of the entry owned by assetPos and leaves the pool unchanged if there
      // is no such entry.
      for (int i = 0; i < textPoolPos.length; i++)
      {
         if (textPoolPos[i] == assetPos)
         {
            textPool[i] = text;
            textPoolPos[i] = assetPos;
            return;
         }
      }
   }

   public final void setStateText(String text, int id)
   {
      // The id is turned into its first position in sorted order, and the text is stored under
      // that position, which getText then expects as its id.
      int pos = firstIndexOf(id, sortedIds);
      boolean flag = false;
      if ( (pos >= 0) && (pos < sortedIds.length))
      {
         pos = sortedIdMapping[pos];
         clearStalePool();

         // An existing entry is overwritten, so each position owns at most one entry in the pool.
         if (findText(pos) != null)
         {
            flag = true;
         }

         if (flag)
         {
            replaceText(text, pos);
         }
         else
         {
            storeText(text, pos);
         }
      }
      else
      {
         System.out.println("Wired state pos :" + pos + " !!!");
      }
   }

   // loads the graphics of all object positions of a state
   public final void preloadState(int stateId)
   {
      // Loads the image file of every position in the state; an absent state gives -1, and the
      // loop below does nothing.
      int position = firstIndexOf(stateId, sortedStateIds);
      System.out.println("preloadGraphicByState: " +position);
      while ( (position != -1) && (position < sortedStateIds.length) && (sortedStateIds[position] == stateId))
      {
         preloadGraphic(sortedStateMapping[position]);

         position++;
      }
   }

   public final void preloadGraphic(int assetPos)
   {
      int imageIndex = imageRefs[assetPos];
      // Only file numbers from 1 to imageFiles.length name a file; positions without an image and
      // non-positive numbers are skipped.
      byte fileId = imageIndex >= 0 ? imageIds[imageIndex] : 0;

      if (fileId > 0 && fileId <= imageFiles.length)
      {
         String filename = imageFiles[fileId - 1];
         System.out.println("preload filenames: " + filename);

         // A load failure is printed and not rethrown, so preloading continues with the remaining
         // positions.
         try
         {
            GenericRenderer.loadImage(filename);
         }
         catch (Exception e1)
         {
            System.out.println("Error in getting new image file");
         }
      }
   }

   // unloads the graphics of all object positions with the given id
   public final void unloadObjectGraphic(int objectId)
   {
      // Walks only the positions whose id equals objectId exactly, not the id group that
      // isSubsetOf would match.
      int position = firstIndexOf(objectId, sortedIds);
      System.out.println("unloadGraphicByObjID: " + objectId );

      while ((position != -1) && (position < sortedIds.length) && (sortedIds[position] == objectId))
      {
         unloadGraphic(sortedIdMapping[position]);
         position++;
      }
   }

   private void unloadGraphic(int assetPos)
   {
      int imageIndex = imageRefs[assetPos];
      // Uses the same file-number rule as preloadGraphic, so a file is unloaded only for a number
      // from 1 to imageFiles.length.
      byte fileId = imageIndex >= 0 ? imageIds[imageIndex] : 0;

      if (fileId > 0 && fileId <= imageFiles.length)
      {
         String filename = imageFiles[fileId - 1];
         System.out.println("preload filenames: " + filename);

         try
         {
            GenericRenderer.unloadGraphics(filename);
         }
         catch (Exception e1)
         {
            System.out.println("Error in getting new image file");
         }
      }
   }
}
