/**
 * Runs an endless loop that ticks every delay milliseconds and, on each 500 ms multiple of timer
 * while the canvas's falling flag is set, drops the player through mario.mc and repaints.
 */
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
    boolean redraw;
    totalTime =0;
    while (true)
    {
      redraw =false;
      // time delay
      pause(delay);
      totalTime += delay;
      timer += delay;
      if (timer %500 == 0 && mario.mc.falling)
      {
        mario.mc.fall();
        redraw =true;
      }
      if (redraw ==true)
      {
        mario.mc.repaint();
        mario.mc.serviceRepaints();
      }
    }
  }
}
