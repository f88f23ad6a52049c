/*
 * Checks the title screen the MIDlet opens with, the words printed for Down and Fire, and that a
 * pause and resume keeps one canvas and one Game thread. launch boots the phone once, and all
 * three tests share that state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class TitleTest
{
  @BeforeClass
  public static void launch() throws Exception
  {
    Phone.start();
  }

  @Test
  public void launchShowsTheTitleScreenLoadsTheSpritesAndStartsTheGame() throws Exception
  {
    assertSame(Phone.mc, mario.display.getCurrent());
    assertEquals(0, Phone.mc.stage);
    // three lines of text on white
    int[] screen =Phone.screen();
    int w =Phone.mc.getWidth(), lines =0;
    boolean text =false;
    // A line of text is counted each time a row with any non-white pixel follows a white row.
    for (int y =0; y < Phone.mc.getHeight(); y++)
    {
      boolean row =false;
      for (int x =0; x < w; x++)
      {
        row |=screen[y*w +x] !=0xFFFFFF;
      }
      if (row && !text) { lines++; }
      text =row;
    }
    assertEquals(3, lines);
    // the last of the ten sprites is cut from /obj.png
    int[] rgb =new int[1];
    // Pixel 15, 15 of the tenth sprite carries the same colour that the stage draws for a tile.
    Phone.mc.objSprites[9].getRGB(rgb, 0, 1, 15, 15, 1, 1);
    assertEquals(0xA05000, rgb[0] &0xFFFFFF);
    assertEquals(1, games());
  }

  @Test
  public void downAndFirePrintTheirWord() throws Exception
  {
    PrintStream console =System.out;
    ByteArrayOutputStream printed =new ByteArrayOutputStream();
    // Autoflush makes each printed line reach the buffer at once, and finally puts the real
    // console back even if a press fails.
    System.setOut(new PrintStream(printed, true));
    try
    {
      Phone.press(Canvas.DOWN);
      Phone.press(Canvas.FIRE);
    }
    finally
    {
      System.setOut(console);
    }
    assertEquals(String.format("DOWN%nFIRE%n"), printed.toString());
  }

  // the phone pauses the MIDlet, on a call or when its window is minimized, and resumes it later
  @Test
  public void resumeKeepsTheCanvasAndItsOneGameThread() throws Exception
  {
    MIDletAccess phone =MIDletBridge.getMIDletAccess(Phone.midlet);
    phone.pauseApp();
    phone.startApp();
    assertSame(Phone.mc, mario.mc);
    assertSame(Phone.mc, mario.display.getCurrent());
    assertEquals(1, games());
  }

  // the Game threads that run
  static int games()
  {
    int games =0;
    // Counts every live thread that is a Game, so a resume that started a second one would give 2.
    for (Thread t : Thread.getAllStackTraces().keySet())
    {
      games +=t instanceof Game ? 1 : 0;
    }
    return games;
  }
}
