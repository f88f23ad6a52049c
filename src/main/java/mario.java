/*
 * Creates the single MapCanvas, held statically as mc so Game can reach it, and adds Start and
 * Exit commands to it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class mario extends MIDlet implements CommandListener
{
  public static Display display;

  public static MapCanvas mc;
  Command startCommand, exitCommand;

  public void startApp()
  {
    if (startCommand !=null)
    { // resumed after pauseApp: keep the canvas, its stage and its one Game thread
      display.setCurrent(mc);
      return;
    }
    startCommand =new Command("Start",Command.SCREEN,1);
    exitCommand =new Command("Exit",Command.SCREEN,2);

    mc =new MapCanvas();
    mc.addCommand(startCommand);
    mc.addCommand(exitCommand);
    mc.setCommandListener(this);
    // init starts the Game thread, so this branch must run once only.
    mc.init();
    display =Display.getDisplay(this);
    display.setCurrent(mc);
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}

  public void commandAction(Command c, Displayable s)
  {
    // Start advances one stage, capped at 7, and loads it; from the title screen it opens stage 1.
    if (c ==startCommand)
    { mc.stage++;
      if (mc.stage > 7) { mc.stage =7; }

      mc.loadStage();

      mc.repaint();
    }
    else if (c ==exitCommand)
    {
      notifyDestroyed();
    }
  }

}
