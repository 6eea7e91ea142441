/*
 * Stores written bytes either in a temporary file created inside the directory given to the
 * constructor, or in memory when no path is given. Each write appends and adds to a running byte
 * count and checksum. read and readByte share one read position, which starts at the beginning.
 * getInputStream and getOutputStream return cached stream views over this same buffer.
 */
package ZenriRa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class TempFileBuffer implements ReadableBuffer, WritableBuffer {

  /**
   * Updated with every byte written through write and writeByte, never by reads.
   */
  private ChecksumCalculator checksum = new ChecksumCalculator();
  private long bytesWritten = 0;
  private long readPosition = 0;
  private GrowableByteArray memoryBuffer = null;
  private RandomAccessFile randomAccessFile = null;
  private File tempFile = null;
  /**
   * A positive value set through setLength replaces bytesWritten as the reported length; zero or
   * less falls back to bytesWritten.
   */
  private long sizeOverride;
  
  private File file = null;
  private boolean useTempFile = false;

  private ReaderBackedInputStream inputStreamView = null;
  private BufferOutputStream outputStreamView = null;

  public TempFileBuffer(String path) {
    super();
    if (path != null && path.length() > 0) {
         file = new File(path);
         useTempFile = true;
    } else {
        memoryBuffer = new GrowableByteArray();
        useTempFile = false;
    }
  }

  public RandomAccessFile getRandomAccessFile() {
    if (useTempFile) {
      // The temp file is created lazily on first access and created anew after reset has closed
      // and deleted the previous one; in memory mode this returns null.
      if (randomAccessFile == null) {
        randomAccessFile = createTempRandomAccess(file);
      }
    }
    return randomAccessFile;
  }

  private RandomAccessFile createTempRandomAccess(File file) throws S2KException {
    try {
      // The given path is the directory for the new file, not the file itself.
      tempFile = File.createTempFile("sevenzTemp", "tmpfile", file);
      return new RandomAccessFile(tempFile, "rw");
    } catch (IOException ioe) {
      throw new S2KException(ioe);
    }
  }
  
  @Override
  public int read(byte[] b, int off, int len) throws S2KException {
    long read = -1;
    if (this.useTempFile) {
        try {
          // Writes leave the file pointer at the end, so a read at position zero first seeks back
          // to the start; later reads continue from the file pointer.
          if (readPosition <= 0) {
            this.getRandomAccessFile().seek(0);
          }
          read = getRandomAccessFile().read(b, off, len);
        } catch (IOException ioe) {
          throw new S2KException(ioe);
        }
      } else {
        // might be end of data in list
        long diff = memoryBuffer.size() - readPosition;
        if (diff > 0) {
          // Example: with 10 bytes held, readPosition 8 and len 5, diff is 2 and 2 bytes are
          // copied; with nothing left, read stays -1 to signal end of data.
          read = Math.min(diff, len);
          if (read > 0) {
            byte[] dataToCopy = memoryBuffer.slice((int)readPosition, (int) (readPosition + read));
            for (int i = 0; i < read; i++) {
              b[off+ i] = dataToCopy[i];
            }
            
          }
        }
      }
    if (read > 0) {
      this.readPosition += read;
    }
    return (int) read;
  }
  
  @Override
  public void write(byte[] buf, int pos, int len) {
    if (this.useTempFile) {
      try {
        getRandomAccessFile().write(buf, pos, len);
      } catch (IOException ioe) {
        throw new S2KException(ioe);
      }
    } else {      
      try {
        memoryBuffer.appendRange(buf, pos, pos + len);
      } catch (Exception e) {
        // Any failure while appending in memory is reported as error 153 asking for a temp path.
        throw new S2KException(153, "Out of memory, please set TempPath config.");
      }
    }
    this.bytesWritten += len;
    this.checksum.update(buf, pos, len);
  }
  
  int readByte() throws S2KException {
    int result = -1;
    if (this.useTempFile) {
      try {
        if (readPosition <= 0) {
          this.getRandomAccessFile().seek(0);
        }
        result = getRandomAccessFile().read();
      } catch (IOException ioe) {
        throw new S2KException(ioe);
      }
    } else {
      // The mask below turns a stored byte of -1 into 255, so only a position outside the data
      // yields the -1 end marker.
      if (readPosition >= 0 && readPosition < memoryBuffer.size()) {
        // if end of data in list return -1
        result = memoryBuffer.byteAt((int) readPosition) & 0xff;
      }
    }
    if (result > -1) {
      this.readPosition++;
    }
    return result;
  }

  void writeByte(int b) throws S2KException {
    if (this.useTempFile) {
      try {
        getRandomAccessFile().write(b);
      } catch (IOException ioe) {
        throw new S2KException(ioe);
      }
    } else {
      memoryBuffer.add((byte)b);
    }
    this.bytesWritten++;
    this.checksum.update(b);
  }
  @Override
  public long getBytesWritten() {
    return bytesWritten;
  }

  /**
   * Closes and deletes the temp file, empties the memory buffer and rewinds reading; the next file
   * access creates a new temp file.
   */
  public void reset() throws S2KException {
    if (this.randomAccessFile != null) { 
        try {
          this.randomAccessFile.close();
          this.randomAccessFile = null;
          this.tempFile.delete();
          this.tempFile = null;
        } catch (IOException e) {
          throw new S2KException(e);
        }
    }
    if (this.memoryBuffer != null) {
      memoryBuffer.clear();
    }
    this.readPosition = 0;
  }

  @Override
  public long getLength() {
    if (this.sizeOverride > 0) {
      return this.sizeOverride;
    }
    return this.bytesWritten;
  }

  @Override
  public void setLength(long size) {
    this.sizeOverride = size;
  }

  public byte[] getBuffer() throws S2KException {
    if (this.useTempFile) {
      // Only memory mode can hand out its contents as an array.
      throw new S2KException("Not to support get buffer when it uses temp file.");
    }
    return memoryBuffer.toArray();
  }

  @Override
  public InputStream getInputStream() {
    if (this.inputStreamView == null) {
      this.inputStreamView = new ReaderBackedInputStream(this);
    }
    return this.inputStreamView;
  }

  @Override
  public OutputStream getOutputStream() {
    if (this.outputStreamView == null) {
      this.outputStreamView = new BufferOutputStream(this);
    } 
    return this.outputStreamView;
  }
}
