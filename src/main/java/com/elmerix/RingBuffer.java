package com.elmerix;

/**
 * Fixed 4096-byte circular buffer; all writes go through lock.
 */
public final class RingBuffer
{
  private final Object lock = new Object();
  int writeIndex = 0;
  int readIndex = 0;
  int capacity = 4096;
  byte[] buffer = new byte[4096];

  public final void write(byte paramByte)
  {
    synchronized (lock)
    {
      // Index 4095 wraps to 0, so byte 4097 overwrites slot 0.
      buffer[writeIndex++] = paramByte;

      // wrap around once the end of the buffer is reached
      if (this.writeIndex > this.capacity - 1) {
        this.writeIndex = 0;
      }
      return;
    }
  }
}
