// Stand-in for ksoap2's SoapFault (ksoap2 is not served here): the Fault element of a SOAP reply.
package org.ksoap2;

public class SoapFault {
    public String faultcode;
    public String faultstring;
    public String faultactor;
}
