/*
 * Calls a SOAP 1.1 web service over HTTP with ksoap2 to log on, fetch an object by id, request and
 * fetch messages, and log off. Each public call has a shorter overload that passes null headers.
 * It builds an envelope, adds the arguments under fixed names, posts it to url with timeOut and
 * inspects bodyIn, turning a SoapFault body into a SoapException. The methods differ in which
 * exceptions they catch, log or hand to eventHandler, and in what they return when the reply is
 * empty. The url field starts empty, so it must be set before any call.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import android.util.Log;

import css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions.SoapException;

import java.io.IOException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceCaller {
    /**
     * Receives exceptions only from getObjectByID; when it is null, getObjectByID rethrows faults
     * instead.
     */
    public IWsdl2CodeEvents eventHandler;
    public String url = "";
    public int timeOut = 180000; // milliseconds, as setTimeOut stores it

    public ServiceCaller(IWsdl2CodeEvents eventHandler) {
        this.eventHandler = eventHandler;
    }

    public ServiceCaller(IWsdl2CodeEvents eventHandler, String url) {
        this.eventHandler = eventHandler;
        this.url = url;
    }

    /**
     * Unlike the two-argument form, this one treats timeOut as seconds: setTimeOut turns 30 into
     * 30000 milliseconds.
     */
    public ServiceCaller(IWsdl2CodeEvents eventHandler, String url, int timeOut) {
        this.eventHandler = eventHandler;
        setUrl(url);
        setTimeOut(timeOut);
    }

    public ServiceCaller() {

    }

    /**
     * The seconds are truncated before scaling, so 2.7 becomes 2000 milliseconds and any value
     * between 0 and 1 becomes 0.
     */
    public void setTimeOut(float sec) {
        timeOut = ((int) sec) * 1000;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ObjectInfo getObjectByID(String aSession, String aId) throws SoapException {
        return getObjectByID(aSession, aId, null);
    }

    /**
     * @param headers  A list of HeaderProperty instances to add as SOAP Headers
     */
    public ObjectInfo getObjectByID(String aSession, String aId, List<HeaderProperty> headers) throws SoapException {
        // The catch below takes every exception, including the SoapException built from a fault.
        // It hands the exception to eventHandler when one is set and then returns null; without
        // one, a fault is thrown. Null also comes back when the response has no properties.
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Every call sets the same two flags: implicitTypes keeps type attributes off the
        // arguments, and dotNet switches ksoap2 to its .NET-style element and namespace handling.
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;

        SoapObject soapReq = new SoapObject("http://soapservice.example", "getObjectByID");

        soapReq.addProperty("aSession", aSession);
        soapReq.addProperty("aId", aId);

        soapEnvelope.setOutputSoapObject(soapReq);
        // A new transport is built per call, so url and timeOut are read at call time and changes
        // made through setUrl or setTimeOut apply to the next call.
        HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                httpTransport.call("http://soapservice.example/getObjectByID", soapEnvelope, headers);
            else
                httpTransport.call("http://soapservice.example/getObjectByID", soapEnvelope);
            // After the call, bodyIn holds either a SoapFault or the response SoapObject; the cast
            // below assumes the latter.
            Object retObj = soapEnvelope.bodyIn;
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;
                throw SoapException.createException(fault);
            } else {
                SoapObject result = (SoapObject) retObj;
                if (result.getPropertyCount() > 0) {
                    // Only the first property of the response is read, as the ObjectInfo element;
                    // any further properties are ignored.
                    return new ObjectInfo((SoapObject) result.getProperty(0));
                }

            }
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            else if (e instanceof SoapException)
                throw (SoapException) e;
        }
        return null;
    }

    public VectorMessage fetchMessages(String aSession, int aCount) throws SoapException, IOException {
        return fetchMessages(aSession, aCount, null);
    }

    /**
     * @param headers  A list of HeaderProperty instances to add as SOAP Headers
     */
    public VectorMessage fetchMessages(String aSession, int aCount, List<HeaderProperty> headers) throws SoapException, IOException {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;

        SoapObject soapReq = new SoapObject("http://soapservice.example", "getMessageData");

        soapReq.addProperty("aSession", aSession);
        soapReq.addProperty("aCount", aCount);

        soapEnvelope.setOutputSoapObject(soapReq);
        HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
        // Only XmlPullParserException is caught and logged; IOException and the SoapException
        // built from a fault propagate to the caller.
        try {
            if (headers != null)
                httpTransport.call("http://soapservice.example/fetchMessages", soapEnvelope, headers);
            else
                httpTransport.call("http://soapservice.example/fetchMessages", soapEnvelope);
            Object retObj = soapEnvelope.bodyIn;
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;
                throw SoapException.createException(fault);
            } else {
                SoapObject result = (SoapObject) retObj;
                if (result.getPropertyCount() > 0) {
                    // The whole response object, not its first property, is handed to
                    // VectorMessage to read.
                    return new VectorMessage(result);
                }

            }
        } catch (XmlPullParserException ex) {
            Log.e(TAG, "", ex);
        }
        // Reached after a logged parse error or a response with no properties; both give a
        // VectorMessage built with no arguments rather than null.
        return new VectorMessage();
    }

    public void logoff(String aSession) throws IOException, XmlPullParserException {
        logoff(aSession, null);
    }

    /**
     * @param headers  A list of HeaderProperty instances to add as SOAP Headers
     */
    public void logoff(String aSession, List<HeaderProperty> headers) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;

        SoapObject soapReq = new SoapObject("http://soapservice.example", "logoff");

        soapReq.addProperty("aSession", aSession);

        soapEnvelope.setOutputSoapObject(soapReq);
        HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);


        // Both branches log IOException and XmlPullParserException and then return normally, so a
        // failed logoff shows only in the log; the response body is never read.
        if (headers != null) {
            try {
                httpTransport.call("http://soapservice.example/logoff", soapEnvelope, headers);

            } catch (IOException aE) {
                Log.e(TAG, "", aE);
            } catch (XmlPullParserException aXmlPullParserException) {
                Log.e(TAG, "", aXmlPullParserException);
            }
        } else {
            try {
                httpTransport.call("http://soapservice.example/logoff", soapEnvelope);

            } catch (IOException aE) {
                Log.e(TAG, "", aE);
            } catch (XmlPullParserException aXmlPullParserException) {
                Log.e(TAG, "", aXmlPullParserException);
            }
        }
    }

    public void getMessages(String aSession, IntegrationTimeInterval aIntegrationTimeInterval) throws SoapException, IOException {
        getMessages(aSession, aIntegrationTimeInterval, null);
    }

    /**
     * @param headers                  A list of HeaderProperty instances to add as SOAP Headers
     */
    public void getMessages(String aSession, IntegrationTimeInterval aIntegrationTimeInterval, List<HeaderProperty> headers) throws SoapException, IOException {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;

        SoapObject soapReq = new SoapObject("http://soapservice.example", "getMessages");
        // Registers IntegrationTimeInterval under the service namespace and the name
        // aIntegrationTimeInterval, so the envelope maps that element to the class.
        soapEnvelope.addMapping("http://soapservice.example", "aIntegrationTimeInterval", IntegrationTimeInterval.class);

        soapReq.addProperty("aSession", aSession);
        soapReq.addProperty("aIntegrationTimeInterval", aIntegrationTimeInterval);

        soapEnvelope.setOutputSoapObject(soapReq);
        HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                httpTransport.call("http://soapservice.example/getMessages", soapEnvelope, headers);
            else
                httpTransport.call("http://soapservice.example/getMessages", soapEnvelope);
            // Only a fault is acted on and any other response content is discarded, so the method
            // signals success just by returning without an exception.
            Object retObj = soapEnvelope.bodyIn;
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;
                throw SoapException.createException(fault);
            }
        } catch (XmlPullParserException ex) {
            // A parse error is logged and swallowed, while IOException and fault SoapExceptions
            // propagate.
            Log.e(TAG, "", ex);
        }
    }

    public String logon(String aID, String aUserName, String aPassword) throws SoapException, IOException {
        return logon(aID, aUserName, aPassword, null);
    }

    /**
     * @param headers   A list of HeaderProperty instances to add as SOAP Headers
     */
    public String logon(String aID, String aUserName, String aPassword, List<HeaderProperty> headers) throws SoapException, IOException {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;

        SoapObject soapReq = new SoapObject("http://soapservice.example", "logonWithSession");

        // The aID argument is sent under the property name aSessionName.
        soapReq.addProperty("aSessionName", aID);
        soapReq.addProperty("aUserName", aUserName);
        soapReq.addProperty("aPassword", aPassword);

        soapEnvelope.setOutputSoapObject(soapReq);

        // Logs the endpoint at debug level before the call; the credentials are not logged.
        Log.d(TAG, "url is " + url);

        HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                httpTransport.call("http://soapservice.example/logon", soapEnvelope, headers);
            else
                httpTransport.call("http://soapservice.example/logon", soapEnvelope);
            Object retObj = soapEnvelope.bodyIn;
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;
                throw SoapException.createException(fault);
            } else {
                SoapObject result = (SoapObject) retObj;
                // The first response property is returned as text when it is exactly a
                // SoapPrimitive or a String; otherwise, or when there are no properties, control
                // falls through to null.
                if (result.getPropertyCount() > 0) {
                    Object obj = result.getProperty(0);
                    if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                        return obj.toString();
                    } else if (obj != null && obj instanceof String) {
                        return (String) obj;
                    }
                }

            }
        } catch (XmlPullParserException e) {
            // A parse error is logged and the method returns null, the same result as an empty
            // response, so callers cannot tell the two apart.
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Tag used for every Log call in this class.
     */
    private static final String TAG = "ServiceCaller";
}
