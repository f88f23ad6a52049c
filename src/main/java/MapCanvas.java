/*
 * Side-scrolling stage view: init sizes an off-screen view and slices tile sprites, loadStage
 * reads a stage's tile map and scene image, and key events move the player on a 16-pixel grid.
 * bgImage holds the scrolled scene and tiles and is rebuilt only when playerX changes; paint
 * copies it into viewImage, adds the player and status text, then draws that strip centred
 * vertically. keyProc, loadStage and fall are synchronized because the Game thread calls fall
 * while key events run on the UI thread.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MapCanvas extends Canvas
{
  /**
   * stage 0 is the title screen and 1 to 7 are playable; viewHeight fits five 16-pixel tile rows.
   */
  int stage =0, bgWidth =128, viewHeight =80, canvasWidth, halfWidth, canvasHeight, viewY;
  Font font =null;
  /**
   * playerY runs from 0 up to 64, the top of the lowest row, so smaller values are higher on
   * screen.
   */
  int mapWidth =1024, moveStep =16, fallStep =16, tileSize =16, playerX, playerY, spriteWidth, spriteHeight, playerScreenX, lastPlayerX, rightLimit, leftLimit;
  Image bgImage =null; Graphics bgGraphics =null;
  Image viewImage =null; Graphics viewGraphics =null;
  PNG16 png;
  Image sceneImage;
  int scrollX, tileCol, tileOffset, columnCount, visibleColumns;
  /**
   * Indexed [column][row]; 0 is empty and 1 to 10 select objSprites[value-1].
   */
  byte[][] tiles;
  String title ="Mario Proj 0.2", author ="Sample Studio", copyright ="2002 (C)";
  Image objSprites[];
  /**
   * Set when a move leaves the player possibly unsupported; Game calls fall on its next 500 ms
   * tick, and fall clears it.
   */
  boolean falling =false;

  public void init()
  {
    canvasWidth =getWidth();
    halfWidth =canvasWidth /2;
    canvasHeight =getHeight();
    // A 120-pixel canvas gives viewY 20.
    viewY =(canvasHeight -viewHeight)/2;
    if (viewY <0) { viewY =0; }

    spriteWidth =16;
    spriteHeight =16;

    // Player screen x pos
    playerScreenX =(canvasWidth -spriteWidth)/2;

    leftLimit =playerScreenX;
    // On a 128-pixel canvas playerScreenX and leftLimit are 56 and rightLimit is 1024-72 = 952;
    // between the limits the map scrolls and the player stays at playerScreenX.
    rightLimit =mapWidth -(canvasWidth -playerScreenX);

    viewImage =Image.createImage(canvasWidth, viewHeight);
    viewGraphics =viewImage.getGraphics();

    bgImage =Image.createImage(canvasWidth, viewHeight);
    bgGraphics =bgImage.getGraphics();

    columnCount =mapWidth /tileSize; // tile columns in an stage image
    visibleColumns =(canvasWidth /tileSize)+2; // tile columns that are visible
    // two extra columns for draw 16x16 tiles at even the stage is at the end

    tiles =new byte[256][5]; // max 256 tile columns, height 5
    objSprites =new Image[10];
try{

    Image imgTmp =Image.createImage("/obj.png");
    {
      for (int i =0; i < 10; i++)
      {
        objSprites[i] =Image.createImage(tileSize, tileSize);
        // Shifting obj.png left by i tiles copies its i-th 16-pixel slice into its own tile image.
        objSprites[i].getGraphics().drawImage(imgTmp, -tileSize*i, 0, Graphics.LEFT|Graphics.TOP);
      }
      imgTmp =null;
    }

}catch(Exception ex)
{System.out.println(ex); }


    System.out.println("CanvasWidth:"+canvasWidth);
    System.out.println("CanvasHeight:"+canvasHeight);

    (new Game()).start();
  }

  /**
   * Returns null when the resource is missing or reading fails, so callers check before use.
   */
  public PNG16 createPNG16(String path)
  {
    PNG16 png16 =null;
    try{
      // load png file
      InputStream in =this.getClass().getResourceAsStream(path);
      // init png class
      if (in !=null)
      {
        png16 =new PNG16(in);
        in.close();
      }
    }
    catch(Exception e)
    { System.out.println(e); }

    return(png16);
  }

  public void paint(Graphics g)
  {
    if (font ==null)
    {
      font =g.getFont();
    }

    if (stage ==0)
    {
      g.setColor((255 <<16)|(255 <<8)|255); // 0x00FFFFFF;
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.setColor(0, 0, 0);
      g.drawString(title, canvasWidth /2, (canvasHeight -font.getHeight())/2, Graphics.BOTTOM|Graphics.HCENTER);
      int textY =(canvasHeight -font.getHeight())/2 +font.getHeight();
      g.drawString(author, canvasWidth /2, textY, Graphics.BOTTOM|Graphics.HCENTER);
      textY +=font.getHeight();
      g.drawString(copyright, canvasWidth /2, textY, Graphics.BOTTOM|Graphics.HCENTER);
      return;
    }
    // redraw the background only when the player has moved
    if (playerX !=lastPlayerX)
    {
      // loadStage sets lastPlayerX to -1, so the first paint of a new stage always rebuilds the
      // background.
      lastPlayerX =playerX;
      drawBackground();
    }

    // draw the background to the view
    viewGraphics.drawImage(bgImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    // draw the player
    viewGraphics.setColor(0, 0, 0);

    // Uses the same clamping as drawBackground: left of leftLimit the map is unscrolled, past
    // rightLimit the scroll is fixed, e.g. playerX 1000 on a 128-pixel canvas draws at 1000-896 =
    // 104.
    if (playerX <leftLimit)
    {
      viewGraphics.fillRect(playerX, playerY, spriteWidth, spriteHeight);
    }
    else if (playerX >rightLimit)
    {
      viewGraphics.fillRect(playerX -(mapWidth -canvasWidth), playerY, spriteWidth, spriteHeight);
    }
    else
    {
      viewGraphics.fillRect(playerScreenX, playerY, spriteWidth, spriteHeight);
    }

    // draw player position
    viewGraphics.drawString("s:"+stage+",x:"+playerX+",y:"+(64 -playerY), 0, 0, Graphics.TOP|Graphics.LEFT);

    // draw the view to the screen
    g.drawImage(viewImage, 0, viewY, Graphics.LEFT|Graphics.TOP);
  }

  void drawTile(int x, int y, int index)
  {
    bgGraphics.drawImage(objSprites[index-1], x, y, Graphics.LEFT|Graphics.TOP);
  }

  void drawBackground()
  {
    if (sceneImage ==null) { return; }

    if (playerX <leftLimit)
    {
      scrollX =0;
    }
    else if (playerX >rightLimit)
    {
      scrollX =mapWidth -canvasWidth;
    }
    else
    {
      scrollX =playerX-playerScreenX;
    }

    // The scene repeats every bgWidth pixels: scrollX 200 gives xOffset 72, so copies are drawn at
    // -72 and 56 to cover a 128-pixel view.
    int xOffset =scrollX%bgWidth;

    // scene
    bgGraphics.drawImage(sceneImage, -xOffset, 0, Graphics.LEFT|Graphics.TOP);
    for (int scrX =bgWidth -xOffset; scrX <canvasWidth; scrX +=bgWidth)
    {
      bgGraphics.drawImage(sceneImage, scrX, 0, Graphics.LEFT|Graphics.TOP);
    }

    // For scrollX 200, tileCol is 12 and tileOffset 8, so columns 12 to 21 are drawn starting at x
    // = -8.
    tileCol =scrollX/tileSize;
    tileOffset =scrollX%tileSize;

    for (int i =0; i < visibleColumns; i++)
    {
      int nextTile =tileCol+i;
      // Stops at the last map column (63 for 1024/16) when the two extra columns reach past the
      // map end.
      if (nextTile >=columnCount) { break; }

      for (int ty =0; ty < 5; ty++)
      {
        if (tiles[nextTile][ty] !=0)
        {
          drawTile((i*tileSize)-tileOffset,ty*tileSize,tiles[nextTile][ty]);
        }
      }
    }
  }

  /**
   * Resets the player to the left edge on row 64, then reads the stage file as 256 columns of 5
   * row bytes; a missing or short file is ignored and leaves earlier tile bytes in place.
   */
  synchronized void loadStage()
  {
    // reset the player position
    lastPlayerX =-1;
    playerX =0;
    playerY =64;
    falling =false;

    try{
      DataInputStream in =new DataInputStream(this.getClass().getResourceAsStream("stage"+stage+".map"));
      for (int c=0; c <256; c++)
      {
        in.readFully(tiles[c]);
      }
      in.close();
      in =null;
    }
    catch(Exception e) {}

    // Odd stages load a new scene; even stages recolour png from the odd stage before them by
    // rewriting palette entries and the checksum. Stages only advance by one in this code, so that
    // odd stage has always been loaded first.
    switch(stage)
    {
      case 1:
        png =createPNG16("/scene12.png");
        if (png !=null)
        {
          sceneImage =png.getImage();
        }
      break;
      case 2:
        // set palette color
        png.setPalette(1, (0 <<16)|(64 <<8)|0);
        png.setPalette(2, (0 <<16)|(96 <<8)|0);
        png.setPalette(3, (0 <<16)|(128 <<8)|0);
        png.setPalette(4, (128 <<16)|(128 <<8)|64);
        png.setPalette(5, (128 <<16)|(0 <<8)|0);
        png.setPalette(6, (0 <<16)|(0 <<8)|128);
        // update png content
        png.updatePalette();
        sceneImage =png.getImage();
      break;
      case 3:
        png =createPNG16("/scene34.png");
        if (png !=null)
        {
          sceneImage =png.getImage();
        }
      break;
      case 4:
        // set palette color
        png.setPalette(1, (0 <<16)|(64 <<8)|64);
        png.setPalette(2, (64 <<16)|(64 <<8)|32);
        png.setPalette(3, (64 <<16)|(96 <<8)|32);
        png.setPalette(4, (128 <<16)|(128 <<8)|64);
        png.setPalette(5, (128 <<16)|(0 <<8)|0);
        png.setPalette(6, (0 <<16)|(0 <<8)|128);
        // update png content
        png.updatePalette();
        sceneImage =png.getImage();
      break;
      case 5:
        png =createPNG16("/scene56.png");
        if (png !=null)
        {
          sceneImage =png.getImage();
        }
      break;
      case 6:
        // set palette color
        png.setPalette(1, (128 <<16)|(64 <<8)|64);
        png.setPalette(2, (64 <<16)|(64 <<8)|64);
        png.setPalette(3, (96 <<16)|(96 <<8)|96);
        png.setPalette(4, (0 <<16)|(0 <<8)|96);
        png.setPalette(5, (255 <<16)|(0 <<8)|0);
        // update png content
        png.updatePalette();
        sceneImage =png.getImage();
      break;
      case 7:
        png =createPNG16("/scene7.png");
        if (png !=null)
        {
          sceneImage =png.getImage();
        }
      break;
    }
  }

  /**
   * Drops one tile at a time until y reaches 64 or the next cell is solid, then steps back; from y
   * 16 with row 3 solid it stops at 32.
   */
  synchronized void fall()
  {
    falling =false;
    if (playerY >=64) { return; }

    while (playerY <64)
    {
      playerY +=fallStep;
      if (tiles[playerX/tileSize][playerY/tileSize] !=0)
      {
        playerY -=fallStep;
        break;
      }
    }
  }

  public synchronized void keyProc(int keyCode)
  {
    byte b;
    int gameAction =getGameAction(keyCode);
    if (gameAction == RIGHT)
    {
      playerX +=moveStep;
      // Walking off the right end advances the stage and loadStage puts the player back at x 0; at
      // stage 7 the step is undone.
      if (playerX +spriteWidth >mapWidth)
      {
        stage++;
        if (stage > 7)
        {
          stage =7;
          playerX -=moveStep;
        }
        else
        {
          loadStage();
        }
      }
      else
      {
        b =tiles[playerX/tileSize][playerY/tileSize];
        // On row 64 tiles never block; above it a solid target cell undoes the step, otherwise
        // falling lets Game drop the player.
        if (playerY !=64 && b !=0)
        {
          playerX -=moveStep;
        }
        else { falling =true; }
      }
    }
    else if (gameAction == LEFT)
    {
      playerX -=moveStep;
      if (playerX <0)
      {
        playerX +=moveStep;
      }
      else
      {
        b =tiles[playerX/tileSize][playerY/tileSize];
        if (playerY !=64 && b !=0)
        {
          playerX +=moveStep;
        }
        else { falling =true; }
      }
    }
    else if (gameAction == UP)
    {
      // A jump is one tile up, refused while falling, above the top row or into a solid cell;
      // resetting Game.timer delays the drop a full 500 ms.
      if (!falling)
      {
        playerY -=fallStep;
        if (playerY <0)
        {
          playerY +=fallStep;
        }
        else if (tiles[playerX/tileSize][playerY/tileSize] ==0)
        {
          falling =true;
          Game.timer =0; // restart the fall timer
        }
        else
        {
          playerY +=fallStep;
        }
      }
    }
    else if (gameAction == DOWN)
    {
      System.out.println("DOWN");
    }
    else if (gameAction == FIRE)
    {
      System.out.println("FIRE");
    }

    repaint();
  }

  public void keyPressed(int keyCode)
  {
    keyProc(keyCode);
  }

  public void keyRepeated(int keyCode)
  {
    keyProc(keyCode);
  }

}
