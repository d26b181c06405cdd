/*
 * Converts management requests and responses between MGT_REQ or MGT_RSP objects and their XML
 * form. encode writes the root element with its ID and either the Action or a non-zero Reason,
 * then reflectively calls the public encodeXxx method named after the TYPE to write the body.
 * decode puts a DOCTYPE before the message and runs a validating SAX parse. During that parse,
 * startElement calls the decodeXxx method named after each element, and characters appends text to
 * CONTENTS. All per-type methods read or write the shared rr field, which encode or decode sets
 * first.
 */
package fb.rt.mgt2;

import fb.datatype.STRING;
import fb.rt.FBRManagementException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLCodec
extends DefaultHandler
{
	/**
	 * Created in the constructor; decode refuses to run while it is null.
	 */
	protected XMLReader				xmlReader = null;
	/**
	 * Reused buffer holding the DOCTYPE line followed by the message; decode clears it by setting
	 * its length to 0.
	 */
	private final STRING			xmlSrc = new STRING();
	/**
	 * Scratch buffer shared by decodeParameter and characters, each of which clears it before use.
	 */
	final StringBuilder				builder = new StringBuilder();
	/**
	 * Target of the current encode or decode, set at the start of each and read by every per-type
	 * method.
	 */
	private MGT_RR					rr;
	/**
	 * Key and value slots reused by each split call in the encode helpers.
	 */
	private final String			splitResult[] = new String[2];
	public static final String		LSEP = System.getProperty("line.separator");

	/**
	 * Registers this object for content, DTD, entity and error callbacks, so the resolveEntity,
	 * startElement, characters and error overrides below take effect.
	 */
	public XMLCodec()
	throws SAXException
	{
		xmlReader = XMLReaderFactory.createXMLReader();
		xmlReader.setFeature("http://xml.org/sax/features/validation", true);

		xmlReader.setContentHandler(this);
		xmlReader.setDTDHandler(this);
		xmlReader.setEntityResolver(this);
		xmlReader.setErrorHandler(this);
	}

	public synchronized void decode (final STRING xmlMsg, final MGT_RR des)
	throws IOException, SAXException
	{
		if(xmlReader == null) {
			throw new SAXNotSupportedException("XMLReader not available");
		}
		rr = des;
		xmlSrc.length = 0;
		xmlSrc.append("<!DOCTYPE ");
		xmlSrc.append(des instanceof MGT_REQ ? "Request" : "Response");
		// The DOCTYPE root is Request or Response depending on the target's class, so the
		// validating parser checks the message against the DTD that resolveEntity supplies.
		xmlSrc.append(" SYSTEM \"http://www.fbmgt.example/xml/FBMGT.dtd\" >");
		xmlSrc.append(LSEP).append(xmlMsg);
		// Only the first length bytes of the backing array hold the current text, so the stream is
		// bounded by them.
		ByteArrayInputStream byteStream = new ByteArrayInputStream(xmlSrc.value, 0, xmlSrc.length);
		xmlReader.parse(new InputSource(byteStream));
	}

	public synchronized void encode (final MGT_RR src, final STRING xmlMsg)
	throws FBRManagementException
	{
		rr = src;
		String elementName = src instanceof MGT_REQ ? "Request" : "Response";
		xmlMsg.length = 0;
		xmlMsg.append("<").append(elementName);
		xmlMsg.append(" ID=\"").append(src.ID.toString());
		if(elementName.equals("Request")) {
			MGT_CMD cmd = ((MGT_REQ)src).CMD;
			xmlMsg.append("\" Action=\"").append(cmd.getValues()[cmd.value]);
		} else {
			MGT_REASON reason = ((MGT_RSP)src).Reason;
			short reasonValue = reason.value;
			// A zero Reason is left out, and decodeResponse turns a missing Reason back into 0.
			if(reasonValue != 0) {
				xmlMsg.append("\" Reason=\"").append(reason.getValues()[reason.value]);
			}
		}
		String typeName = rr.TYPE.getValues()[rr.TYPE.value];
		// An EMPTY type needs no body, so the root element closes itself.
		if(typeName.equals("EMPTY")) {
			xmlMsg.append("\" />").append(LSEP);
		} else {
			xmlMsg.append("\" >").append(LSEP);
			// dispatch to the encode method named after the type
			String methodName = new StringBuilder("encode").append(typeName).toString();
			try {
				// For example, FBStatus calls encodeFBStatus(STRING). FBType, AdapterType and
				// DataType have no public encode method here, so they end in INVALID_OBJECT, as
				// does any exception thrown inside the invoked method.
				getClass().getMethod(methodName, STRING.class).invoke(this, xmlMsg);
			} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
					| NoSuchMethodException e1) {
				throw FBRManagementException.INVALID_OBJECT;
			}
			xmlMsg.append("</").append(elementName).append(">").append(LSEP);
	   	}
	}

	/**
	 * Splits "name:type" at the colon and trims both parts, so "X1 : E_CYCLE" gives Name="X1" and
	 * Type="E_CYCLE".
	 */
	public void encodeFB(final STRING xmlMsg)	{
		xmlMsg.append("<FB ");
		MGT_RR.split(rr.CONTENTS.value, ':', splitResult);
		xmlMsg.append("Name=\"").append(splitResult[0]);
		xmlMsg.append("\" Type=\"").append(splitResult[1]).append("\" />").append(LSEP);
	}
	public synchronized void encodeConnection(final STRING xmlMsg) {
		encodeConnection(rr.CONTENTS.value, xmlMsg);
	}

	/**
	 * Splits at '>', so "a.OUT>b.IN" gives Source="a.OUT" and Destination="b.IN".
	 */
	private void encodeConnection(final String connection, final STRING xmlMsg) {
		xmlMsg.append("<Connection ");
		MGT_RR.split(connection, '>', splitResult);
		xmlMsg.append("Source=\"").append(splitResult[0]);
		xmlMsg.append("\" Destination=\"").append(splitResult[1]).append("\" />").append(LSEP);
	}

	// connections are separated by commas
	public synchronized void encodeConnectionList(final STRING xmlMsg) {
		// Each comma-separated piece becomes one Connection element. An empty CONTENTS still
		// yields one Connection with empty Source and Destination.
		String connections[] = rr.CONTENTS.value.split(",");
		for (String connection : connections) {
			encodeConnection(connection, xmlMsg);
		}
	}

	/**
	 * Splits "reference=value" at '='. The Reference attribute is left out when the key is empty,
	 * so "=5" writes only Value="5".
	 */
	public synchronized void encodeParameter(final STRING xmlMsg){
		xmlMsg.append("<Parameter");
		MGT_RR.split(rr.CONTENTS.value, '=', splitResult);
		if(!splitResult[0].isEmpty()) {
			xmlMsg.append(" Reference=\"").append(splitResult[0]).append("\"");
		}
		// The ampersand is replaced first so the entities added afterwards are not escaped a
		// second time; for example, a<b&c becomes a&lt;b&amp;c.
		String parameterValue = splitResult[1].replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;");
		xmlMsg.append(" Value=\"").append(parameterValue).append("\" />").append(LSEP);
	}

	/**
	 * The list text is placed between the tags unchanged and is not followed by a line separator.
	 */
	public synchronized void encodeNameList(final STRING xmlMsg) {
		xmlMsg.append("<NameList>");
		xmlMsg.append(rr.CONTENTS.value);
		xmlMsg.append("</NameList>");
	}

	public synchronized void encodeFBList(final STRING xmlMsg) {
		xmlMsg.append("<FBList>");
		xmlMsg.append(rr.CONTENTS.value);
		xmlMsg.append("</FBList>");
	}

	public synchronized void encodeEndpointList(final STRING xmlMsg) {
		xmlMsg.append("<EndpointList>");
		xmlMsg.append(rr.CONTENTS.value);
		xmlMsg.append("</EndpointList>");
	}

	public synchronized void encodeFBStatus(final STRING xmlMsg) {
		xmlMsg.append("<FBStatus Status=\"").append(rr.CONTENTS.value);
		xmlMsg.append("\" />").append(LSEP);
	}

	// every entity is resolved to the bundled DTD
	@Override
	public InputSource resolveEntity(final String publicId, final String systemId)
	throws IOException, SAXException, NullPointerException
	{
		// Returning the classpath DTD for any public or system identifier keeps the parser from
		// loading the identifier itself.
		return new InputSource(new InputStreamReader(getClass().getResourceAsStream("/fb/xml/FBMGT.dtd")));
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
	throws SAXException
	{
		// dispatch to the decode method named after the element
		String methodName = new StringBuilder("decode").append(localName).toString();
		try {
			// For example, <FB> calls decodeFB(Attributes). An element with no matching public
			// method, or an exception inside it, aborts the parse with a SAXException.
			getClass().getMethod(methodName, Attributes.class).invoke(this, attributes);
		} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e1) {
			throw new SAXException(e1);
		}
	}

	/**
	 * DefaultHandler ignores validation errors, so rethrowing makes an invalid message end decode
	 * with the SAXParseException.
	 */
	@Override
	public void error(final SAXParseException e) throws SAXException
	{
		// throw the error
		throw e;
	}

	//////////////////  Decode Response //////////////

	public synchronized void decodeResponse(final Attributes atts)
	{
		// Resets TYPE and CONTENTS so that child elements and character data start from an empty
		// body.
		initDecodeResult(atts);
		String reason = atts.getValue("", "Reason");
		// A missing Reason means success (0), the counterpart of encode leaving it out.
		if(reason == null) {
			((MGT_RSP)rr).Reason.value = 0;
		} else {
			((MGT_RSP)rr).Reason.initializeNoException(reason);
		}
	}

	//////////////////  Decode Request //////////////

	public synchronized void decodeRequest(final Attributes atts)
	{
		initDecodeResult(atts);
		((MGT_REQ)rr).CMD.initializeNoException(atts.getValue("", "Action"));
	}

	/**
	 * A missing or non-numeric ID makes Integer.parseInt throw NumberFormatException, so the ID
	 * becomes -1.
	 */
	private void initDecodeResult(final Attributes atts)
	{
		rr.TYPE.value = MGT_TYPE.EMPTY;
		rr.CONTENTS.value = "";
		try {
			rr.ID.value = Integer.parseInt(atts.getValue("", "ID"));
		} catch(NumberFormatException e) {
			rr.ID.value = -1;
		}
	}

	////////////////// Decode FB ///////////////////////

	public synchronized void decodeFB(final Attributes atts)
	{
		// A missing Name or Type appears as the text null on its side of the colon.
		rr.TYPE.value = MGT_TYPE.FB;
		// fb instance name : fb type name
		rr.CONTENTS.value = new StringBuilder(String.valueOf(atts.getValue("", "Name"))).append(':').append(atts.getValue("", "Type")).toString();
	}

	////////////////// Decode FB Connection ///////////////////////
	public synchronized void decodeConnection(final Attributes atts)
	{
		// source > destination
		String connection = new StringBuilder(String.valueOf(atts.getValue("", "Source"))).append('>').append(atts.getValue("", "Destination")).toString();
		// A request holds a single connection. A response accumulates every Connection element as
		// a ConnectionList, so two elements give "a>b,c>d", the form that encodeConnectionList
		// splits.
		if(rr instanceof MGT_REQ) {
			rr.TYPE.value = MGT_TYPE.Connection;
			rr.CONTENTS.value = connection;
		} else { // MGT_RSP
			rr.TYPE.value = MGT_TYPE.ConnectionList;
			if(rr.CONTENTS.value.isEmpty()) {
				rr.CONTENTS.value = connection;
			} else {
				USTRING ustring = rr.CONTENTS;
				String value = ustring.value;
				ustring.value = new StringBuilder(String.valueOf(value)).append(',').append(connection).toString();
			}
		}
	}

	/////////////////// Decode Parameter ///////////////////
	// return in this format:
	// reference=parameter_value
	//
	public synchronized void decodeParameter(final Attributes atts){
		// Value is appended only when it is non-empty, so Reference="X.IN" Value="5" gives
		// "X.IN=5", while an empty or missing Value gives "X.IN".
		rr.TYPE.value = MGT_TYPE.Parameter;
		final StringBuilder builder = this.builder;
		builder.setLength(0);
		String att = atts.getValue("", "Reference");
		if(att != null) {
			builder.append(att);
		}
		att = atts.getValue("", "Value");
		if((att != null) && !att.isEmpty()) {
			builder.append('=');
			builder.append(att);
		}
		rr.CONTENTS.value = builder.toString();
	}

	/////////////////// Decode NameList ///////////////////
	public synchronized void decodeNameList(final Attributes atts)
	{
		// The list elements only set TYPE; their text reaches CONTENTS through characters.
		rr.TYPE.value = MGT_TYPE.NameList;
	}


	//////////////////// Decode FBList ////////////////////
	public synchronized void decodeFBList(final Attributes atts)
	{
		rr.TYPE.value = MGT_TYPE.FBList;
	}

	//////////////////// Decode EndpointList ////////////////////
	public synchronized void decodeEndpointList(final Attributes atts)
	{
		rr.TYPE.value = MGT_TYPE.EndpointList;
	}

	///////////////////// FB Status //////////////
	/*
	 * Success Response Example:
	 *   <FBStatus Status="ENABLED" />
	 */
	public synchronized void decodeFBStatus(final Attributes atts)
	{
		rr.TYPE.value = MGT_TYPE.FBStatus;
		// A missing Status attribute leaves CONTENTS null.
		rr.CONTENTS.value = atts.getValue("", "Status");
	}

	/**
	 *  Appends the character data of an element to rr.CONTENTS
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException
	{
		// SAX may deliver one element's text in several chunks, so each chunk is appended to
		// CONTENTS instead of replacing it.
		StringBuilder builder = this.builder;
		builder.setLength(0);
		builder.append(rr.CONTENTS.value);
		builder.append(ch, start, length);
		rr.CONTENTS.value = builder.toString();
	}
}
