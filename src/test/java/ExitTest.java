/*
 * Sends the MIDlet's exit command through the headless phone and checks that the emulator's
 * current MIDlet is its Launcher again.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest
{
  @Test
  public void exitEndsTheMidletAndTheEmulatorIsBackAtItsLauncher() throws Exception
  {
    Phone.start();
    Phone.command(Phone.midlet.exitCommand);
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
  }
}
