/*
 * Robolectric tests that run the LyriXConnector singleton against a LyrixServer on a free local
 * port. They cover logon, registering for and fetching messages, object lookup, how a refused
 * logon and a lost session surface, how SOAP fault codes map to exception classes, and the label
 * cache. Before each test, a new server with one account is started and the connector gets a new
 * random id and the server's address; after each test, the connector logs off and the server
 * stops. Messages and object labels reach the server only through server.input lines.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector;

import static org.junit.Assert.*;

import css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions.IncorrectLogonException;
import css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions.ObjectNotExist;
import css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions.ProcessingError;
import css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions.SoapException;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.ObjectInfo;

import lyrixserver.LyrixServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/** Job 14: the connector's calls against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
    private LyrixServer server;
    /**
     * getInstance() returns a shared connector, so start() resets its id and connection parameters
     * before every test.
     */
    private final LyriXConnector connector = LyriXConnector.getInstance();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through port().
        server = new LyrixServer(0, Map.of("alice", "secret"));
        connector.setID(UUID.randomUUID());
        connector.setConnectionParams("alice", "secret", "localhost", String.valueOf(server.port()));
    }

    @After
    public void stop() {
        connector.logoff();
        server.stop();
    }

    @Test
    public void registeredSessionFetchesTypedMessagesWithFieldsAndLabels() throws Exception {
        assertTrue(connector.testConnection());
        // The label is defined before any message so that the object name in the message can come
        // back as "Hall sensor".
        server.input("object 00000000000000000000000000000a1 Hall sensor");
        connector.logon();
        connector.registerForMessages();
        // Registering alone queues nothing, so the first fetch is empty; only messages input after
        // registration reach the session.
        assertTrue(connector.fetchMessages().isEmpty());
        // Fields follow the level as name=value pairs. The sensor field's value is an object name
        // and must come back as its label.
        server.input("message ALARM|00000000000000000000000000000a1|Cause|20000|sensor=00000000000000000000000000000a1|note=ok");

        ArrayList<Message> messages = connector.fetchMessages();
        assertEquals(1, messages.size());
        Message msg = messages.get(0);
        assertEquals("ALARM", msg.code);
        assertEquals("Hall sensor", msg.sourceObject);
        assertEquals("Cause", msg.causeObject);
        assertEquals(20000, msg.alarmLevel);
        assertTrue(msg.online);
        assertEquals("Hall sensor", msg.additionalFields.get(0).value);
        assertEquals("note", msg.additionalFields.get(1).name);
        // The server stamps the time in UTC. It must arrive within a minute of now shifted by the
        // local zone offset.
        assertTrue(Math.abs(System.currentTimeMillis() + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis())
                - msg.time.getTimeInMillis()) < 60000);

        ObjectInfo object = connector.getObject("00000000000000000000000000000a1");
        assertEquals("Hall sensor", object.label);
        assertEquals("00000000000000000000000000000a1", object.id.primaryID);
        try {
            connector.getObject("unknown");
            fail();
        } catch (ObjectNotExist expected) {
        }
    }

    @Test
    public void refusedLogonAndLostSessionsBecomeTheirExceptions() throws Exception {
        // A wrong password must raise IncorrectLogonException with "Logon" as its actor.
        connector.setUserPassword("wrong");
        try {
            connector.logon();
            fail();
        } catch (IncorrectLogonException e) {
            assertEquals("Logon", e.getActor());
        }
        connector.setUserPassword("secret");
        connector.logon();
        // Restarting on the same port keeps the address but loses every session. The next fetch
        // then uses a session the server no longer knows and must fail with ProcessingError.
        int port = server.port();
        server.stop();
        server = new LyrixServer(port, Map.of("alice", "secret"));
        try {
            connector.fetchMessages();
            fail();
        } catch (ProcessingError expected) {
        }
    }

    @Test
    public void faultCodesPickTheirExceptions() {
        // Each prefixed code must pick its matching exception class, while the generic Server
        // code, with or without a prefix, falls back to SoapException. The message drops the
        // prefix: for example, "soapenv:ObjectNotExist" gives "ObjectNotExist:actor;text".
        String[] codes = {"soapenv:IncorrectLogonException", "soapenv:ObjectNotExist", "soapenv:ProcessingError", "soapenv:Server", "Server"};
        Class<?>[] types = {IncorrectLogonException.class, ObjectNotExist.class, ProcessingError.class, SoapException.class, SoapException.class};
        for (int i = 0; i < codes.length; i++) {
            SoapFault fault = new SoapFault();
            fault.faultcode = codes[i];
            fault.faultactor = "actor";
            fault.faultstring = "text";
            SoapException e = SoapException.createException(fault);
            assertEquals(types[i], e.getClass());
            assertEquals(codes[i].replace("soapenv:", "") + ":actor;text", e.getMessage());
        }
    }

    @Test
    public void cacheAsksTheServerOncePerName() throws Exception {
        server.input("object 00000000000000000000000000000b2 Gate");
        // The first lookup asks the server. After the server's label is changed, the cached "Gate"
        // must still be returned. A value that is not a name comes back unchanged.
        assertEquals("Gate", LyriXCache.getInstance().labelFor("00000000000000000000000000000b2"));
        server.input("object 00000000000000000000000000000b2 Renamed");
        assertEquals("Gate", LyriXCache.getInstance().labelFor("00000000000000000000000000000b2"));
        assertEquals("no such object", LyriXCache.getInstance().labelFor("no such object"));
        assertEquals("", LyriXCache.getInstance().labelFor(""));
        // isName must accept the id form used above and reject a plain label.
        assertTrue(LyriXCache.isName("00000000000000000000000000000b2"));
        assertFalse(LyriXCache.isName("Gate"));
    }
}
