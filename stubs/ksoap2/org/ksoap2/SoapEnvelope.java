/*
 * Stand-in for the ksoap2 client library (no package registry serves it), written for this app.
 * Only what com.welneno.utils.Utils uses; the wire format is the one in the project's README.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A SOAP envelope as the transport sees it: something that writes the request document and reads
 * the reply document.
 */
public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope elements. */
    protected static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    protected SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Only SoapEnvelope.VER11 is supported: " + version);
        }
    }

    /** Writes the whole request document (XML declaration, Envelope, Body) as UTF-8. */
    public abstract void write(OutputStream out) throws IOException;

    /** Reads a whole reply document; a Fault in the Body is kept, not thrown. */
    public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
