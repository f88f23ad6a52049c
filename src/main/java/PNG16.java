/*
 * Keeps a PNG resource as raw bytes so palette entries can be edited in place and the image
 * decoded again. The constructor buffers the whole stream, setPalette writes RGB triples at fixed
 * offsets, updatePalette recomputes their CRC-32, and getImage decodes the current bytes.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class PNG16
{
  byte[] data;
  int length =0;

  PNG16(InputStream in)
  { // constructor
    byte[][] buffers =null;
    int maxBuffers =32; // maximum 32 x 1024 = 32768

    if (in !=null)
    {
      buffers =new byte[maxBuffers][];

      int idx =0, bRead =0, buffSize =1024;

      while (true)
      {
        buffers[idx] =new byte[buffSize];
        try{
          // a read may give less than asked before the end, so fill the buffer
          int n;
          bRead =0;
          // read may return fewer bytes than asked, so each 1024-byte chunk is filled until full;
          // a short chunk marks the end. 2500 bytes give 1024, 1024 and 452 with idx 2.
          while (bRead <buffSize && (n =in.read(buffers[idx], bRead, buffSize -bRead)) >=0)
          {
            bRead +=n;
          }
        }
        catch(Exception e) { bRead =0; }

        length +=bRead;
        // if the buffer is not full, the stream has ended and we can stop
        if (bRead !=buffSize)
        {
          // stop loop
          break;
        }
        // read buffsize, add idx by one for next buffer
        idx++;
      }

      // create the data based on how many bytes we read
      data =new byte[length];
      int currPos =0, addBytes =buffSize;
      for (int i =0; i <=idx; i++)
      {
        // Only the last chunk is partial; a length that is an exact multiple of 1024 ends with an
        // empty chunk that copies nothing.
        if (i ==idx) { addBytes =bRead; }
        System.arraycopy(buffers[i], 0, data, currPos, addBytes);
        currPos +=addBytes;
      }
    }
  }

  public Image getImage()
  { // return image, to png class
    if (length >0)
    {
      return(Image.createImage(data, 0, length));
    }
    return null;
  }


  static long[] crcTable =new long[256];
  static boolean crcTableReady =false;

  void initCrcTable()
  {
    int i,k;

    for (i =0; i < 0x100; i++)
    {
      long c =i;
      for (k =0; k < 8; k++)
      {
        if ((c&1)==1)
        {
          c =0xEDB88320L^(c >>1);
        }
        else
        {
          c =(c >>1);
        }
      }
      crcTable[i] =c;
    }
    crcTableReady =true;
  }

  /**
   * Table-driven CRC-32; callers pass 0xFFFFFFFF as the start and the result comes back already
   * inverted.
   */
  long crc(long crc, int start, int count)
  {
    long c =crc;

    if (!crcTableReady)
    {
      initCrcTable();
    }

    int end =start+count;
    for (int i =start; i < end; i++)
    {
      c =crcTable[(int)((c^data[i])&0xFF)]^(c >>8);
    }
    return (c^0xFFFFFFFFL);
  }

  void writeInt(int idx, int value)
  {
    data[idx+3] =(byte)(value&0xFF);
    data[idx+2] =(byte)((value >>>8)&0xFF);
    data[idx+1] =(byte)((value >>>16)&0xFF);
    data[idx] =(byte)((value >>>24)&0xFF);
  }

  void writeColor(int idx, int rgb)
  {
    data[idx +2] =(byte)(rgb&0xFF);
    data[idx +1] =(byte)((rgb >>>8)&0xFF);
    data[idx +0] =(byte)((rgb >>>16)&0xFF);
  }

  // PALETTE ----------------------------------------------------------------
  public void setPalette(int index, int rgb)
  {
    if (index <1 || index >16) { return; }

    index--;

    // Index 1 writes bytes 81 to 83 and index 16 writes 126 to 128, just before the checksum at
    // 129.
    index =81+index*3;

    writeColor(index, rgb);
  }

  public void updatePalette()
  {
    // Call after setPalette and before getImage so the big-endian checksum over bytes 77 to 128
    // matches the edits.
    writeInt(129, (int)crc(0xFFFFFFFFL, 77, 52));
  }

}
