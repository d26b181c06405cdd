/*
 * Looks up library elements inside the archive that holds the runtime's own classes. The
 * constructor opens that archive once, keeps it open in zip, and fills the inherited index with
 * element name to path below "src/". getReader later looks a name up there and opens the matching
 * entry. When the classes come from a folder, or the archive cannot be opened or read, the index
 * stays empty or partly filled and lookups find nothing.
 */
package fb.library;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The library inside the zip (jar) that the runtime was loaded from: its entries under
 * "src/". It is empty where the runtime runs from a folder.
 */
public class ZipLibrary extends FBLibrary
{
  private ZipFile zip;

  /** Indexes the zip that holds this class, if it is one. */
  public ZipLibrary()
  {
    this(codeSource());
  }

  /** Indexes the library entries under "src/" of a zip file.
   * @param file The zip file, or a folder or null for an empty library.
   */
  ZipLibrary( final File file)
  {
    try
    {
      // Only a regular file is opened as an archive. A folder or null leaves zip null; the index
      // then stays empty, so getReader returns before it touches zip.
      if (null != file && file.isFile())
      {
        zip = new ZipFile( file);
        for (final Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
        {
          final String entryName = e.nextElement().getName();
          if (entryName.startsWith( "src/") && getSuffixNumber( entryName) >= 0)
          {
            // substring(4) drops the "src/" prefix, which getReader adds back. Entries are keyed
            // by what getName makes of the path, and a later entry with the same key replaces an
            // earlier one.
            index.setProperty( getName( new File( entryName)), entryName.substring( 4));
          }
        }
      }
    }
    catch (final IOException x)
    {}
  }

  private static File codeSource()
  {
    try
    {
      // The code source location is a URL, and converting it through toURI resolves escaped
      // characters such as spaces. Any failure, including a missing code source, returns null and
      // so gives an empty library.
      return new File( ZipLibrary.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }
    catch (final URISyntaxException | RuntimeException x)
    {
      return null;
    }
  }

  /** @return The index of the zip entries: name less suffix to path below "src/". */
  @Override
  protected Properties getIndex()
  {
    return index;
  }

  /** Opens a zip entry of the library.
   * @return A Reader of the entry, or null if there is none.
   */
  @Override
  protected Reader getReader( final String elementName)
  {
    final String path = index.getProperty( elementName);
    try
    {
      // The reader decodes with the platform default charset. Read failures return null just like
      // an unknown name, so callers learn only whether a reader exists.
      return null == path ? null : new InputStreamReader( zip.getInputStream( zip.getEntry( "src/" + path)));
    }
    catch (final IOException x)
    {
      return null;
    }
  }
}
