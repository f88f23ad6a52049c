/*
 * Drives stage play: loading and drawing a stage, stepping and scrolling, jumps and falls against
 * tiles, moving to the next stage, and the recoloured scene PNG. All tests share the canvas that
 * launch finds. Positions are in pixels, with 16 to a tile, so column 3, row 3 starts at x 48, y
 * 48.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// stage1.map holds a tile in the air at column 3, row 3, and one on the ground at column 8, row 4
public class StageTest
{
  static MapCanvas mc;

  @BeforeClass
  public static void launch() throws Exception
  {
    Phone.start();
    mc =Phone.mc;
  }

  // back to the title, then Start as often as it takes to reach the stage
  static void startStage(int stage) throws Exception
  {
    // The stage carries over from earlier tests, so it is reset to the title first. Each Start
    // then moves one stage on, so stage n takes n commands.
    mc.stage =0;
    for (int s =1; s <= stage; s++)
    {
      Phone.command(Phone.midlet.startCommand);
    }
  }

  static void press(int gameAction, int times) throws Exception
  {
    for (int i =0; i < times; i++)
    {
      Phone.press(gameAction);
    }
  }

  @Test
  public void startLoadsStageOneAndDrawsIt() throws Exception
  {
    startStage(1);
    assertEquals(1, mc.stage);
    DataInputStream map =new DataInputStream(getClass().getResourceAsStream("/stage1.map"));
    byte[] column =new byte[5];
    // The map holds 256 columns of 5 bytes each, read in order and compared with each tiles entry.
    for (int c =0; c < 256; c++)
    {
      map.readFully(column);
      assertArrayEquals(column, mc.tiles[c]);
    }
    int[] screen =Phone.screen();
    // band is the offset of the view's top row, so the pixel indices below count from viewY.
    int w =mc.getWidth(), band =mc.viewY*w;
    assertEquals(0, screen[band +70*w +8]); // the player's block
    // Column 3, row 3 spans pixels 48 to 63 in x and y, and 56 is its middle.
    assertEquals(0xA05000, screen[band +56*w +56]); // the tile of column 3, row 3
    assertEquals(0x6496FF, screen[band +40*w +100]); // the scene
    assertEquals(0x6496FF, screen[band +40*w +w -1]); // the scene again past its 128 pixels
    boolean status =false;
    for (int i =band; i < band +10*w; i++)
    {
      status |=screen[i] ==0;
    }
    assertTrue(status);
  }

  @Test
  public void stepsMoveThePlayerAndScrollTheViewAndTheLeftEdgeHolds() throws Exception
  {
    startStage(1);
    // From x 0 a step left holds at 0. Seven steps right reach 112, and one step back gives 96.
    Phone.press(Canvas.LEFT);
    assertEquals(0, mc.playerX);
    press(Canvas.RIGHT, 7);
    Phone.press(Canvas.LEFT);
    assertEquals(96, mc.playerX);
    int[] screen =Phone.screen();
    int w =mc.getWidth(), band =mc.viewY*w;
    // The view scrolls so that the player sits at playerScreenX, so the tile at x 48 is drawn at
    // 48 minus scrollX.
    assertEquals(96 -mc.playerScreenX, mc.scrollX);
    assertEquals(0, screen[band +70*w +mc.playerScreenX +8]);
    assertEquals(0xA05000, screen[band +56*w +48 -mc.scrollX +8]);
  }

  @Test
  public void tilesBlockStepsInTheAirAndJumpsBeneathThem() throws Exception
  {
    startStage(1);
    // Two steps reach x 32. The ground is y 64, so one jump lifts the player to 48, which is row
    // 3, beside the tile.
    press(Canvas.RIGHT, 2);
    Phone.tick();
    Phone.press(Canvas.UP);
    Phone.press(Canvas.UP); // no second rise in the air
    assertEquals(48, mc.playerY);
    Phone.press(Canvas.RIGHT);
    assertEquals(32, mc.playerX);
    Phone.tick();
    Phone.press(Canvas.RIGHT); // under the tile
    Phone.tick();
    // Under the tile at x 48 the jump is refused and y stays 64. Later, at x 64, a jump and a step
    // left meet the same tile.
    Phone.press(Canvas.UP);
    assertEquals(64, mc.playerY);
    Phone.press(Canvas.RIGHT);
    Phone.tick();
    Phone.press(Canvas.UP);
    Phone.press(Canvas.LEFT);
    assertEquals(64, mc.playerX);
  }

  @Test
  public void jumpRisesOneTileAndTheTickBringsThePlayerDownToTheGroundOrATile() throws Exception
  {
    startStage(1);
    Phone.press(Canvas.UP);
    assertEquals(48, mc.playerY);
    Phone.tick();
    assertEquals(64, mc.playerY);
    // Seven steps reach x 112. Then a jump and a step land on column 8, whose ground tile holds
    // the player at y 48 after the tick.
    press(Canvas.RIGHT, 7);
    Phone.tick();
    Phone.press(Canvas.UP);
    Phone.press(Canvas.RIGHT);
    Phone.tick();
    assertEquals(128, mc.playerX);
    assertEquals(48, mc.playerY);
  }

  @Test
  public void walkingOffTheRightEndLoadsTheNextStageUpToStageSeven() throws Exception
  {
    startStage(1);
    // 63 steps put the player at x 1008. One more step leaves the map, and stage 2 loads with the
    // player back at 0.
    press(Canvas.RIGHT, 63);
    Phone.screen();
    assertEquals(mc.mapWidth -mc.canvasWidth, mc.scrollX); // the view holds at the right limit
    Phone.press(Canvas.RIGHT);
    assertEquals(2, mc.stage);
    assertEquals(0, mc.playerX);
    assertEquals(2, mc.tiles[4][3]);
    startStage(7);
    // Stage 7 loads nothing after it, so 64 steps leave the player at x 1008 on stage 7.
    press(Canvas.RIGHT, 64);
    assertEquals(7, mc.stage);
    assertEquals(1008, mc.playerX);
  }

  @Test
  public void stageTwoRecoloursTheSceneOfStageOne() throws Exception
  {
    startStage(2);
    byte[] png =mc.png.data;
    int[] colours ={0x004000, 0x006000, 0x008000, 0x808040, 0x800000, 0x000080};
    for (int n =0; n < colours.length; n++)
    {
      assertEquals(colours[n], (png[81 +3*n] &0xFF) <<16 | (png[82 +3*n] &0xFF) <<8 | png[83 +3*n] &0xFF);
    }
    CRC32 crc =new CRC32();
    // By PNG layout, the PLTE chunk's CRC covers its type and data, here bytes 77 to 128, and sits
    // big-endian in the next four bytes.
    crc.update(png, 77, 52);
    assertEquals(crc.getValue(), new DataInputStream(new ByteArrayInputStream(png, 129, 4)).readInt() &0xFFFFFFFFL);
    int[] rgb =new int[1];
    mc.sceneImage.getRGB(rgb, 0, 1, 0, 0, 1, 1);
    assertEquals(0x004000, rgb[0] &0xFFFFFF);
  }

  @Test
  public void paletteEntriesOutsideOneToSixteenAreNotWritten()
  {
    PNG16 png =mc.createPNG16("/scene12.png");
    byte[] before =png.data.clone();
    // Indexes 0 and 17 lie just outside 1 to 16, so neither call may change a byte.
    png.setPalette(0, 0xFFFFFF);
    png.setPalette(17, 0xFFFFFF);
    assertArrayEquals(before, png.data);
  }

  @Test
  public void aSceneThatTheStreamHandsOverInTwoReadsIsReadWhole()
  {
    byte[] file =mc.createPNG16("/scene12.png").data;
    // Splitting at byte 100 makes one read return only the first 100 bytes, so PNG16 must keep
    // reading to the end.
    PNG16 png =new PNG16(new SequenceInputStream(new ByteArrayInputStream(file, 0, 100), new ByteArrayInputStream(file, 100, file.length -100)));
    assertArrayEquals(file, png.data);
    assertEquals(mc.bgWidth, png.getImage().getWidth());
  }
}
