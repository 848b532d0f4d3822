// Stand-in for the vendor's JavaBeans Activation content handler for application/pkcs10
// (named in the mailcap the code registers): the DER encoded request as a byte array, read from
// and written to the (transfer-decoded) stream (JDK only).
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

public class pkcs10_content implements DataContentHandler
{
  private static final ActivationDataFlavor FLAVOR =
      new ActivationDataFlavor(byte[].class, "application/pkcs10", "PKCS#10 Request");

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { FLAVOR };
  }

  public Object getTransferData(DataFlavor a_objFlavor, DataSource a_objDataSource) throws IOException
  {
    return FLAVOR.equals(a_objFlavor) ? getContent(a_objDataSource) : null;
  }

  public Object getContent(DataSource a_objDataSource) throws IOException
  {
    return SMimeContent.readAll(a_objDataSource.getInputStream());
  }

  public void writeTo(Object a_obj, String a_strMimeType, OutputStream a_objOutputStream) throws IOException
  {
    a_objOutputStream.write((byte[])a_obj);
  }
}
