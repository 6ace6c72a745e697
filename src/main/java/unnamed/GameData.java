package unnamed;

/**
 * Stage tables. Stage 0 is the trial stage, 1 the rain stage, 2 the snow stage.
 */
interface GameData {
   /**
    * Message id of each stage's name.
    */
   int[] stages = new int[]{0, 1, 2};
   boolean[] stageDone = new boolean[3];
   /**
    * Per stage the "/47" entries of the main and the parallax tile set (-1: none).
    */
   int[] tileSetIds = new int[]{0, 1, 2, -1, 3, -1};
   String[] mapPaths = new String[]{"/m0", "/m1", "/m2"};
   /**
    * Sprite slot of each script type: player, door, camera zone, scroll marker, enemy, gate,
    * event, decoration, healing item, shrine.
    */
   int[] spriteSlots = new int[]{0, 1, -1, -1, 2, 3, -1, 7, 8, 9};
   /**
    * The player's max HP and attack.
    */
   int[] initialStats = new int[]{100, 10};
   /**
    * Effect bits: 0x01 rain, 0x02 storm, 0x04 snow, 0x08 light rays, 0x10 load effect images.
    */
   int[] levelFlags = new int[]{0x18, 0x01, 0x04};
   int[] effectFrames = new int[]{0, 1, 2};
   int[] transitionColors = new int[]{0x000000, 0xFFFFFF};
}
