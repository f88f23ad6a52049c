import javax.microedition.lcdui.Canvas;

class Game extends Thread
{
  static int totalTime =0, delay =50, timer =0;

  void pause(int dur)
  {
    try{
      Thread.sleep(dur);
    }
    catch (Exception e)
    {}
  }

  public void run()
  {
    boolean dr;
    totalTime =0;
    while (true)
    {
      dr =false;
      // time delay
      pause(delay);
      totalTime += delay;
      timer += delay;
      if (timer %500 == 0 && mario.mc.falling)
      {
        mario.mc.fall();
        dr =true;
      }
      if (dr ==true)
      {
        mario.mc.repaint();
        mario.mc.serviceRepaints();
      }
    }
  }
}
