/*
 * Stand-in for the ksoap2 client library (no package registry serves it), written for this app.
 * Only what com.welneno.utils.Utils uses; the wire format is the one in the project's README.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A soap:Fault from the server. It is an IOException, so callers that catch IOException (or
 * Exception) around a service call also catch server faults.
 */
public class SoapFault extends IOException {

    private final String faultcode;
    private final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
