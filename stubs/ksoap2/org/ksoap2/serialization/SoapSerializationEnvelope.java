/*
 * Stand-in for the ksoap2 client library (no package registry serves it), written for this app.
 * Only what com.welneno.utils.Utils uses; the wire format is the one in the project's README.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes a SoapObject as a .NET style SOAP 1.1 request (every property a child element of the
 * method element, its text String.valueOf(value), no type attributes) and reads the reply:
 * the element under Body (MethodResponse) becomes a SoapObject, a soap:Fault becomes a SoapFault
 * that getResponse() throws. In the reply an element with child elements is a SoapObject and a
 * leaf a SoapPrimitive, except that every child of the result element (a data set such as
 * NewDataSet) is a SoapObject even when it is empty, so callers can cast it.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private SoapObject bodyOut;
    private SoapObject bodyIn;
    private SoapFault fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /**
     * The first property of the reply's response element (the MethodResult): a SoapPrimitive for a
     * text reply, a SoapObject for a complex one; null when the reply has none.
     */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        if (bodyIn == null || bodyIn.getPropertyCount() == 0) {
            return null;
        }
        return bodyIn.getProperty(0);
    }

    @Override
    public void write(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV_NS).append("\"><v:Body>");
        sb.append('<').append(bodyOut.getName())
                .append(" xmlns=\"").append(escape(bodyOut.getNamespace())).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String name = bodyOut.getPropertyName(i);
            sb.append('<').append(name).append('>')
                    .append(escape(String.valueOf(bodyOut.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        sb.append("</").append(bodyOut.getName()).append('>');
        sb.append("</v:Body></v:Envelope>");
        out.write(sb.toString().getBytes(UTF_8));
        out.flush();
    }

    @Override
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        bodyIn = null;
        fault = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);

        // Envelope, then Body, then the one element under Body
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV_NS, "Envelope");
        int type = parser.nextTag();
        while (!(type == XmlPullParser.START_TAG && ENV_NS.equals(parser.getNamespace())
                && "Body".equals(parser.getName()))) {
            if (type == XmlPullParser.START_TAG) {
                skip(parser); // a Header
            } else if (type == XmlPullParser.END_TAG) {
                throw new XmlPullParserException("SOAP reply without a Body", parser, null);
            }
            type = parser.nextTag();
        }
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("SOAP reply with an empty Body", parser, null);
        }
        if (ENV_NS.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            readFault(parser);
        } else {
            bodyIn = (SoapObject) readElement(parser, 0);
        }
    }

    /**
     * At a START_TAG: reads the element up to its END_TAG. depth 0 is the response element, 1 the
     * result, 2 a data set in the result; those at depth 0 and 2 are always SoapObjects.
     */
    private static Object readElement(XmlPullParser parser, int depth) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = depth == 0 || depth == 2 ? new SoapObject(namespace, name) : null;
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                Object child = readElement(parser, depth + 1);
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                object.addProperty(childName, child);
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the reply", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        return new SoapPrimitive(namespace, name, text.toString());
    }

    private void readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String message = null;
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                Object child = readElement(parser, 1);
                if ("faultcode".equals(childName)) {
                    code = child.toString();
                } else if ("faultstring".equals(childName)) {
                    message = child.toString();
                }
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the reply", parser, null);
            }
        }
        fault = new SoapFault(code, message);
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the reply", parser, null);
            }
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
