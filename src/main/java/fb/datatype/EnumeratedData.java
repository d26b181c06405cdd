package fb.datatype;

/**
* This is a base class for the ENUM_SOMETHING classes.<p>
 *
 *
 */

public abstract class EnumeratedData extends USINT
{
  
  /**
   * Base constructor for use by subclasses.  Creates a new ENUM with an
   * unspecified value.
   * 
   */
  protected EnumeratedData()
  {
    
    super();
    
  }
  
  /**
   * Base constructor for use by subclasses.  Creates a new ENUM object with
   * the specified initial value.
   * @param initValue The object's initial value/name.
   */
  protected EnumeratedData(final String initValue)
  {
    
    super();
    
    initializeNoException(initValue);
    
  }
  
  /**
   * Returns the list of enumerated values supported by this ENUM.
   * @return This ENUM's value list.
   */
  public abstract String[] getValues();
  
  /**
   * Sets the object's value.  The input may be an optionally type-prefixed
   * String.
   * @param initString The String containing the desired start-up value for this
   * object.
   */
  @Override
  public void initialize(final String initString) throws FBDataTypeException
  {
    if (initString == null)
    {
      throw FBDataTypeException.invalidObject(initString);
    }
    
    // The accepted prefix is the type name followed by '#', so "TYPE#NAME" and "NAME" both resolve
    // to the same entry.
    final String t = new StringBuilder().append(getType()).append('#')
      .toString();
    String s = initString;
    if (s.startsWith(t))
    {
      s = s.substring(t.length());
    }
    
    final String[] v = getValues();
    // The value stored is the position in getValues(), so reordering that array changes what
    // existing values mean; the first match wins if names repeat.
    for (int i = 0; i < v.length; i++)
    {
      if (v[i].equals(s))
      {
        value = (short) i;
        return;
      }
    }
    
    throw FBDataTypeException.invalidObject(initString);
  }
  
  /**
   * Returns the name of the enumeration represented by this data type.  In the
   * (rare) event that this object's value does not represent a valid enumerated
   * state, "*ERROR*" is returned.
   */
  @Override
  public String toString()
  {
    // An out-of-range or negative index makes the array lookup throw, which is reported as
    // "*ERROR*" rather than propagated.
    try
    {
      return getValues()[value];
    }
    catch (final Exception e)
    {
      return "*ERROR*";
    }
  }
}
