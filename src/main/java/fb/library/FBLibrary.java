package fb.library;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

/** Handles 'Library' locations for FBTypes, Adapters & possibly Applications.<p>
 * <p>
 * There are various possible implementations, including local, remote, etc. <br>
 * The 'get' methods return null if there is no 'resource'. <br>
 * There is also support for saving a resource in the 'library'. <br> 
 *
 *
 */

public class FBLibrary
{
  public static final String FILE_SEPARATOR = System.getProperty( "file.separator");
  public static final String INDEX_FILENAME = "map.ini";
  protected final Properties index = new Properties();

  private static ZipLibrary ZIP_LIBRARY = null;
  private static FBLibrary LIBRARY = null;

  public static final String[] SUFFIXES = {".fbt",".fnt",".adp",".res",".dev",".seg",".sys",".dtp",".xml"};

  /**
   * Gets a Reader associated with a given Library item.
   *
   * @param elementName A String which uniquely defines a Library element,<br>
   *                  e.g., 'TYPE', 'TYPE.adapter<pp>'<p>
   *                  
   * @return A Reader which allows reading the contents of the Library element.
   */
  public static final Reader getLibraryReader( final String elementName)
  {
    if (null == elementName) { return null; }

    Reader r = null;
    // The file library is consulted first; the zip library is only tried when it yields no reader.
    if (null != LIBRARY)
    {
      r = LIBRARY.getReader( elementName);
    }

    if (null != r)
    {
      return r;
    }
      
    if (null != ZIP_LIBRARY)
    {
      r = ZIP_LIBRARY.getReader( elementName);
    }

    return r;
  }

  /** Does the necessary to save an FBT in the 'file' library.
   *  
   */
  public File saveAsXML( final String packageName, final String filename, final String theXML) throws IOException
  {
      String shortPackageName = packageName;
      // "fb.rt.x.y" becomes "x.y", and a bare "fb.rt" becomes empty, so files land under src with
      // the runtime prefix dropped.
      if(packageName.startsWith("fb.rt"))
          shortPackageName = packageName.substring(5);
      if(shortPackageName.length() > 0 && shortPackageName.charAt(0) == '.')
          shortPackageName = shortPackageName.substring(1);

      final File newFile = saveFile("src." + shortPackageName,filename,theXML);

      // see if we have stored it before
      String elementName = filename;
      // The index key is the filename up to its first dot, so "A.b.fbt" is stored as "A".
      final int n = elementName.indexOf('.');
      if(n > 0)
          elementName = elementName.substring(0,n);
      String filePath = shortPackageName.isEmpty() ? "" : shortPackageName.replace('.', '/') + '/';
      filePath += filename;
      final String oldValue = getIndex().getProperty(elementName);
      // The index file is rewritten only when the stored path changes.
      if(!filePath.equals(oldValue))
      {
        getIndex().setProperty( elementName, filePath);
        saveIndex();
      }
      return newFile;
  }

  /** Does the necessary to save an HTML document. */
  public File saveAsHTML( final String path, final String filename, final String theHTML) throws IOException
  {
      return saveFile("doc." + path,filename,theHTML);
  }

  /** Does the necessary to save a Java code module. */
  public File saveAsJava( String path, final String filename, final String java1) throws IOException
  {
      // Called for its side effects: creates the lib directories and backs up and recreates an
      // empty .class file with that name.
      getOutputFile( "lib." + path, filename.replace(".java", ".class"));
      return saveFile("java."+path,filename,java1);
  }

  public static final File saveFile( final String path, final String filename, final String txt) throws IOException
  {
      final File outputFile = getOutputFile(path,filename);
      final FileWriter fileWriter = new FileWriter(outputFile);
      fileWriter.write(txt);
      fileWriter.close();
      return outputFile;
  }

  /** Saves a PNG image in the documentation images folder of a package. */
  public File saveAsPNG(final String pack, final String filename, final BufferedImage image) throws IOException
  {
      final File outputFile = getOutputFile("doc." + pack + ".images",filename);
      ImageIO.write(image, "png", outputFile);
      return outputFile;
  }

  /** Gets a file for the required package and name, creating directories as needed.
   * If a file with the name already exists it is backed up.
   * 
   * @param pack  The requested package (period separated sequence of directory names).
   * @param filename		The requested file name
   * @return File The associated File object, or null if a directory has that name
   * @throws IOException If a path element exists but is not a directory.
   */
  public static File getOutputFile( final String pack, final String filename) throws IOException
  {
      File dir = new File(System.getProperty("user.dir"));
      // Both spaces and periods split the package into nested directory names under the working
      // directory.
      for(final StringTokenizer t = new StringTokenizer(pack," ."); t.hasMoreTokens();)
      {
          final String name = t.nextToken();
          dir = new File(dir,name);
          if (dir.exists())
          {
            if (!dir.isDirectory())
            {
              throw new IOException( new StringBuilder()
                                      .append( dir.getCanonicalPath())
                                      .append( " is not a directory.").toString());
            }
            continue;
          }
          dir.mkdir();
      }
      final File outputFile = new File(dir, filename);
      if( outputFile.exists())
      {
        if( outputFile.isDirectory())
        {
            return null;
        }
        // Backups use the name before the first dot plus ".bak01" to ".bak99"; once all 99 exist,
        // no backup is made and the file is still replaced.
        final String outputFileName = new StringBuilder()
                .append( filename.split( "\\.")[0]).append( ".bak").toString();
        for( int i = 1; i < 100; i++)
        {
          final File backupFile = new File( dir, 
                                            new StringBuilder()
                                              .append( outputFileName)
                                              .append( String.format( "%02d", i)).toString());
          if( !backupFile.exists())
          {
            final byte[] buffer = new byte[ (int) outputFile.length()];
            final InputStream in = new FileInputStream( outputFile);
            // A single read may return fewer bytes than the file length, and the result is not
            // checked.
            in.read( buffer);
            in.close();
            final OutputStream out = new FileOutputStream( backupFile);
            out.write( buffer);
            out.close();
            break;
          }
        }
      }
    // Any existing file is removed and an empty one created, so callers always write into a fresh
    // file.
    outputFile.delete();
    outputFile.createNewFile();
     return outputFile;
  }

  /** Stores a JUnit test. */
  public File saveAsJUnit( final String packageSuffix, final String filename, final String java1) throws IOException
  {
     return saveFile("test." + packageSuffix, filename, java1);
  }

  /**
   *   Creates the internal index of the filenames.
   *
   *  @param dir  The directory in which to search for config files.
   *  @param path Initially, the path to reach the directory. Updates with successive calls.
   */
  protected void initIndex(File dir,final String path)
  {
    File[] entries = dir.listFiles(); //returns only the files/folders within the `dir` directory
    File f;
    // listFiles returns null for a path that is not a readable directory, which would throw here.
    for(int i = 0, l = entries.length; i < l; i++)
    {
      f = entries[i];
      if(f.isDirectory())
      {
        initIndex(f,path + f.getName() + '/');
      }
      else 
      {
        String s = f.getName();
        final int n = getSuffixNumber(s);
        if(n>=0)
        {
          // The key is the name without its suffix; a later file with the same base name in
          // another directory overwrites the earlier path.
          s = s.substring(0,s.length() - SUFFIXES[n].length());
          index.setProperty(s,path + f.getName());
        }
      }
    }
  }

  public static int getSuffixNumber(String s)
  {
    // Returns the first matching suffix in SUFFIXES order, or -1 when none match.
    for(int i = 0; i<SUFFIXES.length;i++)
      if(s.endsWith(SUFFIXES[i])) return i;
    return -1;
  }
  public static String getName( File f)
  {
    String s = f.getName();
    final int n = getSuffixNumber(s);
    if(n<0)
      return s;
    return s.substring(0,s.length() - SUFFIXES[n].length());
  }

  /** Writes a file with the complete index to file 'INDEX_FILENAME'. */
  public void saveIndex()
  {
    final File map = new File(INDEX_FILENAME);
    map.delete();
    try
    (
      final FileWriter w = new FileWriter(map);
    )
    {
      // Write failures are ignored, leaving the index file possibly absent or partial.
      index.store(w,null);
    }
    catch (final IOException x)
    {}
  }
  /** Reads an index from an index file with name 'INDEX_FILENAME',
   * or creates one by scanning the directories. If no file exists
   * the disk is scanned.
   *
   * @return The Properties index map. */
  protected Properties getIndex()
  {
      // A non-empty in-memory index is returned as is, so the file is read or the disk scanned
      // only once while entries exist.
      if(!index.isEmpty()) return(index);
      final File indexFile = new File(INDEX_FILENAME);
      if(indexFile.exists())
      {
        try
        (
          FileReader reader = new FileReader(indexFile);
        )
        {
          // Load errors are swallowed; the index may remain empty and the next call will try
          // again.
          index.load(reader);
        }
        catch (IOException x)
        {}
      }
      else
      {
        index.clear();
        // init from the 'src' directory
        File srcDirectory = new File("src");
        if (!srcDirectory.exists())
        {
          srcDirectory.mkdir();
        }
        initIndex(srcDirectory,"");
        saveIndex();
      }
      return(index);
  }

  /** Gets the java class name to use when instantiating an FBT or Adapter.
   * @param typeName  The 'symbolic' name of the needed FBT etc.
   * @return The full java classname with package for this FBT.
   */
  public static final String getClassNameForType(String typeName)
  {
      String s = null;
      if (null != LIBRARY)
      {
        s = LIBRARY.getIndex().getProperty(typeName);
      }
      
      if((null == s) && (null != ZIP_LIBRARY))
      {
        s = ZIP_LIBRARY.getIndex().getProperty(typeName);
      }
      if(s == null) return null;
      // map the relative path onto the runtime package
      s = "fb.rt."+s.replace('/', '.');
      // remove the filename and we should have the folder name & the package
      s = s.substring(0,s.lastIndexOf('.'));
      return s;
  }

  /**
   * Gets a Reader for a particular library element.
   * 
   * @param elementName  A <code>String</code> which uniquely defines a Library 
   * element,
   * e.g., 'TYPE', 'TYPE.adapter<p>
   *
   * @return  A <code>Reader</code> which allows reading the contents of the 
   * Library element. <code>null</code> is returned if there is no library
   * element matching the supplied input. 
   */
  protected Reader getReader( final String elementName)
  {
    try
    {
      final StringBuilder fileName = new StringBuilder()
                    .append( System.getProperty( "user.dir"))
                    .append( FILE_SEPARATOR).append( "src").append( FILE_SEPARATOR)
                    .append( getIndex().getProperty( elementName));
      String s = fileName.toString();
      return new FileReader(s);
    }
    catch( final FileNotFoundException | NullPointerException x){}
    
    return null;
  }

  public static FBLibrary getFileLibrary()
  {
      return LIBRARY;
  }
  public static void setFileLibrary(final FBLibrary library)
  {
      LIBRARY = library;
  }
  public static ZipLibrary getZipLibrary()
  {
      return ZIP_LIBRARY;
  }
  public static void setZipLibrary(final ZipLibrary library)
  {
      ZIP_LIBRARY = library;
  }
  
  /**
   * Gets the index entry for a library element.
   * @param key The element name
   */
  protected final String getIndexProperty(final String key)
  {
    if(key == null) return null;
    return getIndex().getProperty(key);
  }
  
  /** Fills a Properties map with the index entries of the zip and file libraries.
   * Note that entries in the local file library take precedence over entries of the zip library. 
   */
  public static final void updateMap(final Properties targetProperties)
  {
    targetProperties.clear();
    // The zip entries go in first so that file library entries put afterwards replace them on
    // equal keys.
    FBLibrary lib = FBLibrary.getZipLibrary();
    if (null != lib)
    {
      targetProperties.putAll(lib.getIndex());
    }
    lib = FBLibrary.getFileLibrary();
    if (null != lib)
    {
      targetProperties.putAll(lib.getIndex());
    }
  }
  public static final String getProperty(String key)
  {
      String s = null;
      FBLibrary lib = FBLibrary.getFileLibrary();
      if(lib != null)
        s = lib.getIndexProperty(key);
      if(s != null)
          return s;
      lib = FBLibrary.getZipLibrary();
      if(lib != null)
        s = lib.getIndexProperty(key);
      return s;
  }
  public static final void removeProperty(String key)
  {
    if(key == null) return;
    final FBLibrary lib = FBLibrary.getFileLibrary();
    if(lib == null) return;
    // Only the in-memory index changes; the index file is not rewritten here.
    final Properties index = lib.getIndex();
    if(index == null) return;
    index.remove(key);
  }
  /** True if there is an element in the local file library with this key */
  public static final boolean isFileLibraryElement(String key)
  {
      if(key == null) return false;
      final FBLibrary l = getFileLibrary();
      if(l != null && l.getIndexProperty(key) != null) return true;
      return false;
  }

  /** True if there is another (web) library element with this key */
  public static final boolean isWebLibraryElement(String key)
  {
      if(key == null) return false;
      final ZipLibrary l = getZipLibrary();
      if(l != null && l.getIndexProperty(key) != null) return true;
      return false;
  }

  public Set<String> elementNames()
  {
      return getIndex().stringPropertyNames();
  }
}
