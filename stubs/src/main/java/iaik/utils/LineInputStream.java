// Stand-in for the vendor's line reading stream, written from the call sites: a
// FilterInputStream that also reads one line at a time (LF or CRLF ended).
package iaik.utils;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LineInputStream extends FilterInputStream
{
  public LineInputStream(InputStream a_objInputStream)
  {
    super(a_objInputStream);
  }

  /** the next line without its line end, or null at the end of the stream */
  public String readLine() throws IOException
  {
    ByteArrayOutputStream obj_line = new ByteArrayOutputStream();
    int i_byte = read();
    if (i_byte == -1)
      return null;
    while (i_byte != -1 && i_byte != '\n')
    {
      obj_line.write(i_byte);
      i_byte = read();
    }
    byte[] byte_line = obj_line.toByteArray();
    int i_length = byte_line.length;
    if (i_length > 0 && byte_line[i_length - 1] == '\r')
      i_length--;
    return new String(byte_line, 0, i_length, "ISO-8859-1");
  }
}
