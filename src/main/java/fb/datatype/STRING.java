package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**

* This is an IEC-1131 derived data type.<p>
* Defined as an 'array of characters'<p>
* 
 *
 */

public class STRING extends ANY implements Comparable<STRING>
{
  /** The default size of a new STRING buffer. */
  public static final int DEFAULT_LENGTH = 32;

  /** The raw <code>byte[]</code> array containing the string data. */
  public byte value[] = new byte[DEFAULT_LENGTH];

  /** The number of bytes currently stored in a STRING object. */
  public int length = 0;

  /** Zero-parameter constructor inits the value to an empty string */
  public STRING()
  {}

  /**
   * Wraps the specified byte array in a STRING.
   * @param v The byte[] array to map to a STRING.
   */
  public STRING(byte v[]) {
    if(v == null)
      return;
    length = v.length;
    value = new byte[length];
    System.arraycopy(v,0,value,0,length);
  }

  /**
   * Wraps the specified String in a STRING structure.
   * @param v The String to map to a STRING.
   */
  public STRING(String v)
  {
    if (v == null) { return; }
    value = v.getBytes();
    length = value.length;
  }

  /**
   * Constructor that allows initialisation of the maximum possible
   * length.
   *
   */
  public STRING(int maxlength) {
    this();
    if(maxlength >= 0)
      value = new byte[maxlength];
  }
  
  /**
   * Copies the data portion of the input object to the current ANY object. 
   * 
   * @param v  The ANY object supplying the values to copy to the current ANY
   * object.
   * 
   * @throws NullPointerException if input is <code>null</code>
   * @throws ClassCastException if input is of the wrong type.
   */
  @Override
  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
{
    final STRING vs = (STRING) v;
    
    // The copy grows to the source's capacity, not just its length, so a later append has the same
    // room as the source.
    if (vs.length > value.length)
    {
      value = new byte[vs.value.length];
    }
    
    length = vs.length;
    System.arraycopy( vs.value, 0, value, 0, length);
}

  /** Decode this STRING from a stream. */
  @Override
  public void decodeLV(final InputStream s)
    throws FBDataTypeException, IOException
  {
    length = ASN1.decodeUint(s);
    for(int i = 0; i < length; i++)
    {
      final int data = s.read();
      // A stream ending before the declared number of bytes leaves the bytes read so far in place,
      // with length cut to their count.
      if(data<0)
      {
        length = i;
        throw FBDataTypeException.UNDERFLOW;
      }
      // Grows by doubling with a floor of DEFAULT_LENGTH, capped at the declared length; e.g.
      // capacity 0 and length 100 gives 32, 64, then 100.
      if(i >= value.length)
        value = Arrays.copyOf(value,
          (int) Math.min(length, Math.max(2L * value.length, DEFAULT_LENGTH)));
      value[i] = (byte) data;
    }
  }
  

  /** Encode this STRING to a stream. */
  @Override
  public void encodeLV(final OutputStream s)
    throws IOException
  {
    // The length goes out as 2 unsigned bytes, so a STRING longer than 65535 bytes can't be written.
    if(length > 0xFFFF)
      throw new IOException("STRING of " + length + " bytes is too long to encode");
    ASN1.encodeShort((short)length, s);
    for(int i = 0;i<length;i++)
      s.write(value[i]);
  }

  /** Check equality. */
    @Override
    public boolean equals(final Object v) {
        if(v == this) return true;
        if(!(v instanceof STRING)) return false;
        final STRING v2 = (STRING) v;
        if(length != v2.length) return false;
        for(int i = 0;i<length;i++)
            if(value[i] != v2.value[i])
                return false;
        return true;
    }

    /** Return 0x10, the tag for STRING. */
    @Override
    public int getTagNumber() { return 0x10; }

    /**
     * Sets the STRING's value.
     *
     * @param initString  The new STRING value to use.
     *
     * @throws FBDataTypeException if a valid STRING value could not be parsed
     * from the input text.
     */
  @Override
  public void initialize( final String initString) throws FBDataTypeException
  {
    // Make sure there's a place to write
    if (null == initString)
    {
        throw FBDataTypeException.invalidObject( initString);
    }

    // parseFrom overwrites length and value before the trailing-text check, so both are saved here
    // and restored when text follows the literal.
    final int previousLength = length;
    final byte [] previousValue = value.clone();

    // Only a single literal spanning the whole input is accepted; "'ab'x" parses to index 4 of 5
    // and is rejected.
    if (parseFrom( initString, 0) != initString.length())
    {
      length = previousLength;
      value = previousValue;
      throw FBDataTypeException.invalidObject( initString);
    }
  }
  
  
    /** Provide a textual representation of the STRING */
  @Override
    public String toString() {
    return new StringBuilder().append( "'").append( stringValue()).append( "'").toString();
    }

    /** Returns just the String part of the STRING class. */
    public String stringValue() {
	// Decoded with the platform default charset over only the first length bytes; bytes past
	// length are stale.
	return new String(value,0,length);
    }

    /** Returns a copy of the current ANY object.
    @return A copy of the current object.
    */
  @Override
    public ANY copy() {
	// The new buffer matches this one's capacity so copying never reallocates.
	final STRING ans = new STRING(value.length);
	ans.copyFrom(this);
	return ans;
    }

    /** Returns a hashcode for this object. */
    @Override
    public int hashCode() {
	// Shifting by 4 each byte means only the last eight or so bytes affect the result; signed
	// bytes may subtract.
	int hash = 0;
	for(int i = 0;i<length;i++){
	    hash <<= 4;
	    hash += value[i];
	}
	return hash;
    }

    /**
     * Sets the value of this STRING object by parsing its value from the input.
     * The text must begin with an Iec String literal (enclosed in single quote
     * characters). The text following the literal, if any, is ignored.
     *
     * @param s      The text containing the object's value as a Iec String.
     * @param start  The position in the input text where the Iec literal begins.
     *
     * @return  The position after the end of the parsed text.
     *
     * @throws FBDataTypeException if no valid Iec String literal was found
     * at the specified starting position in the input.
     */
    @Override
  public int parseFrom( final String s, int start) throws FBDataTypeException
  {
    // Make sure there is room for the literal and that it begins with single
    // quote character (')
    if (    (start < 0) || (start > (s.length() - 2))
         || (s.charAt( start) != '\'')
       )
    {
      throw FBDataTypeException.invalidObject( s);
    }

    // Find the closing single quote character
    final int n = s.indexOf( '\'', 1 + start);
    if (n < 0)
    {
      throw FBDataTypeException.invalidObject( s);
    }

    // Found a valid String literal, so set this object's value to the parsed
    // string.
    length = n - start - 1;
    // The buffer is reused when large enough, so bytes beyond the new length keep old data.
    if (length > value.length)
    {
      value = new byte[ length];
    }

    for (int i = 1 + start; i < n; i++)
    {
      // Each char is truncated to its low 8 bits; there is no escape for a quote inside the
      // literal.
      value[ i - start - 1] = (byte) s.charAt( i);
    }

    // Return the index after the closing quote character.
    return 1 + n;
  }

    /**
     * Compares two STRING objects. The comparison is based on the Strings
     * contained within this STRING object.
     *
     * @param s  The other STRING object to compare with.
     *
     * @return  The value <code>0</code> if this object's value is equal to
     * the value of the input parameter; a negative value if this object's
     * value is less than the input's value; and a positive value if this
     * object's value is greater than the input's value.
     */
  @Override
    public final int compareTo( final STRING s)
    {
	final int n = Math.min(length,s.length);
	for(int i = 0;i<n;i++){
	    // Bytes compare as signed values, so bytes of 0x80 and above sort before ASCII.
	    if(value[i]>s.value[i])return 1;
	    if(value[i]<s.value[i])return -1;
	}
	if(length > s.length)return 1;
	if(length < s.length)return -1;
	return 0;
    }

    /** Appends the specified String data to this STRING object.
     * If this STRING object's value does not have enough capacity to
     * store the additional data this STRING object is resized.  Copies each
     * of the String's characters to this STRING buffer in order.<p>
     *
     * @param source  A reference to the String object whose characters are
     *                appended to this object.
     * @return A reference to this object.
     *
     */
    public STRING append( final String source)
    { 
        final int charCount = source.length();

        adjustCapacity( charCount);
    
        for( int i = 0; i < charCount; i++) {
          value[length++] = (byte) source.charAt( i);
        }
        
        return this;
    }

    /** Appends the specified STRING data to this STRING object.
     * If this STRING object's value does not have enough capacity to
     * store the additional data this STRING object is resized.  Copies each
     * of the input STRING's characters to this STRING buffer in order.
     * 
     * @param source A reference to the STRING object whose characters are
     * appended to this object.
     * @return A reference to this object.
     * 
     */
    public STRING append( final STRING source) {
      final int charCount = source.length;
  
      adjustCapacity( charCount);
            
      System.arraycopy( source.value, 0, value, length, charCount);
      
      length += charCount;

      return this;
    }

    /** Increases this STRING object's capacity if necessary to accommodate
    * additional bytes of data. Twice the <code>increment</code> bytes are
    * added to this STRING object's capacity to reduce the number of
    * re-allocations of this STRING object's value.
    * 
    * @param increment The number of additional bytes of data.
    */
  public void adjustCapacity( final int increment)
  {
    if (value.length >= (length + increment))
    {
      return;
    }

    // Adds twice the increment to the current capacity; capacity 32, length 30, increment 5 gives
    // 42.
    final int newLength = value.length + (2 * increment);
    final byte[] newValue = new byte[ newLength];
     
    // Only the first length bytes are carried over; the rest of the new buffer is zero.
    System.arraycopy( value, 0, newValue, 0, length);
 
    value = newValue;
  }
}
