package com.ralretia.video;

public interface Decoder
{
  /**
   * Reports whether this decoder accepts the given data.
   */
  public boolean canDecode(byte data[], int sizeofPart, int totalSize);

  public void init();
  
  /**
   * Decode the input buffer.
   * @param input
   * @return the decoded buffer
   */
  public DecodeBuffer decode(DecodeBuffer input);
}
