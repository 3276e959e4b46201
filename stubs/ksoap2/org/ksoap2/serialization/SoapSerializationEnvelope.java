// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served here): writes the request
// object into a SOAP 1.1 envelope and reads the reply body into bodyIn.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.Hashtable;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** This stand-in always writes untyped elements, as implicitTypes asks. */
    public boolean implicitTypes;
    /** This stand-in always writes the parameters unqualified. */
    public boolean dotNet;
    /** After a call: the reply's first body element, a SoapObject, or a SoapFault. */
    public Object bodyIn;
    public Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Every KvmSerializable is written through its own property infos, so the mapping is only
     * accepted.
     */
    public void addMapping(String namespace, String name, Class<?> clazz) {
    }

    public void write(XmlSerializer xml) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        // Only the v and n0 prefixes are declared in this stub, whereas ksoap2 also declares i, d
        // and c for the schema-instance, schema and encoding namespaces.
        xml.setPrefix("v", ENV);
        xml.setPrefix("n0", request.getNamespace());
        xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
        xml.startTag(request.getNamespace(), request.getName());
        for (int i = 0; i < request.getPropertyCount(); i++) {
            writeElement(xml, request.getPropertyName(i), request.getProperty(i));
        }
        xml.endTag(request.getNamespace(), request.getName());
        xml.endTag(ENV, "Body").endTag(ENV, "Envelope");
        xml.endDocument();
    }

    private void writeElement(XmlSerializer xml, String name, Object value) throws IOException {
        xml.startTag(null, name);
        if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, new Hashtable<>(), info);
                writeElement(xml, info.name, object.getProperty(i));
            }
        } else if (value != null) {
            xml.text(value.toString());
        }
        xml.endTag(null, name);
    }

    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        xml.nextTag();
        xml.require(XmlPullParser.START_TAG, ENV, "Envelope");
        xml.nextTag();
        // This stub skips a Header and drops its elements, whereas ksoap2 keeps them in headerIn.
        if ("Header".equals(xml.getName())) {
            skip(xml);
            xml.nextTag();
        }
        xml.require(XmlPullParser.START_TAG, ENV, "Body");
        xml.nextTag();
        Object body = readElement(xml);
        bodyIn = "Fault".equals(xml.getName()) ? toFault((SoapObject) body) : body;
    }

    /** Text only gives a SoapPrimitive, child elements or nothing at all give a SoapObject. */
    private Object readElement(XmlPullParser xml) throws IOException, XmlPullParserException {
        // Attributes such as xsi:type are never read in this stub, so no reply element becomes a
        // mapped class. ksoap2 uses that attribute together with its mappings to build typed
        // objects.
        SoapObject object = new SoapObject(xml.getNamespace(), xml.getName());
        StringBuilder text = new StringBuilder();
        while (xml.next() != XmlPullParser.END_TAG) {
            if (xml.getEventType() == XmlPullParser.START_TAG) {
                object.addProperty(xml.getName(), readElement(xml));
            } else if (xml.getEventType() == XmlPullParser.TEXT) {
                text.append(xml.getText());
            }
        }
        if (object.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(text.toString());
        }
        return object;
    }

    private static SoapFault toFault(SoapObject fault) {
        SoapFault result = new SoapFault();
        result.faultcode = fault.hasProperty("faultcode") ? fault.getProperty("faultcode").toString() : null;
        result.faultstring = fault.hasProperty("faultstring") ? fault.getProperty("faultstring").toString() : null;
        result.faultactor = fault.hasProperty("faultactor") ? fault.getProperty("faultactor").toString() : null;
        return result;
    }

    private static void skip(XmlPullParser xml) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = xml.next();
            if (event == XmlPullParser.START_TAG) depth++;
            if (event == XmlPullParser.END_TAG) depth--;
        }
    }
}
