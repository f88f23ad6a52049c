/*
 * Boots the MIDlet in the emulator's headless mode and acts on it as a player does. start must run
 * first, since it fills the midlet and mc statics that the other methods read. Every command, key
 * and paint goes through deliver, which queues it on the display and blocks until it ends.
 */
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator's headless mode inside the test JVM and drives it as a player does.
class Phone
{
  static mario midlet;
  static MapCanvas mc;

  static void start() throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "mario"})).start();
    // Polls up to 200 times at 50 ms, about ten seconds, until the MIDlet has a current screen.
    for (int i =0; i < 200 && (mario.display ==null || mario.display.getCurrent() ==null); i++)
    {
      Thread.sleep(50);
    }
    midlet =(mario)MIDletBridge.getCurrentMIDlet();
    mc =mario.mc;
  }

  // the phone hands commands and keys to the MIDlet on its event thread, between paints;
  // what the event throws, or an event that never ends, fails the test
  static void deliver(Runnable event) throws Exception
  {
    FutureTask<Void> task =new FutureTask<Void>(event, null);
    mario.display.callSerially(task);
    // An exception thrown by the event comes back wrapped in an ExecutionException, and an event
    // that runs past five seconds raises a TimeoutException.
    task.get(5, TimeUnit.SECONDS);
  }

  static void command(Command c) throws Exception
  {
    deliver(() -> midlet.commandAction(c, mc));
  }

  static void press(int gameAction) throws Exception
  {
    deliver(() -> mc.keyPressed(mc.getKeyCode(gameAction)));
  }

  // waits for the Game thread's tick to end the fall
  static void tick() throws Exception
  {
    // Allows at most 40 polls of 50 ms, two seconds, for falling to clear, then waits 100 ms more.
    for (int i =0; i < 40 && mc.falling; i++)
    {
      Thread.sleep(50);
    }
    Thread.sleep(100);
  }

  // the canvas as the phone paints it, one RGB value a pixel, row by row
  static int[] screen() throws Exception
  {
    int w =mc.getWidth(), h =mc.getHeight();
    Image screen =Image.createImage(w, h);
    deliver(() -> mc.paint(screen.getGraphics()));
    int[] rgb =new int[w*h];
    screen.getRGB(rgb, 0, w, 0, 0, w, h);
    for (int i =0; i < rgb.length; i++)
    {
      // Drops the alpha byte so that pixels compare as plain 0xRRGGBB values.
      rgb[i] &=0xFFFFFF;
    }
    return rgb;
  }
}
