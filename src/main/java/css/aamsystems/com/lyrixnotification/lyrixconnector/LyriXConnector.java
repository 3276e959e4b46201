/*
 * Holds the single client for the SOAP integration service, wrapping a ServiceCaller. Setting the
 * server IP or port rebuilds the service URL and hands it to the caller. setID must be called
 * before logon, which sends the id as text. logon stores a session id that fetchMessages,
 * getObject and registerForMessages reuse, and these call logon first when no session is held.
 * logoff ends the session and clears it.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector;

import android.util.Log;

import css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions.SoapException;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.IntegrationTimeInterval;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.ObjectInfo;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.ServiceCaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.ksoap2.HeaderProperty;
import org.xmlpull.v1.XmlPullParserException;

public class LyriXConnector {

    public static final String TAG = "SOAPUTILS";

    public static final String NAMESPACE = "http://cardlibrary2.webservices.integration.css.aamsystems.com/";
    /**
     * constructServiceURL joins these pieces around the server IP and port.
     */
    public final static String SERVER_URL_PREFIX = "http://";
    public final static String SERVER_URL_INFIX = ":";
    public final static String SERVER_URL_POSTFIX = "/AxisWebApp/services/CardlibIntegrationService2Port?wsdl";


    private ServiceCaller mServiceCaller = new ServiceCaller();
    private String mServiceUrl;

    private String mUserName;
    private String mUserPassword;
    private String mServerIP;
    private String mServerPort;
    /**
     * Non-null from a logon that returned a session until logoff clears it.
     */
    private String mSessionID;
    private UUID mID;

    public static LyriXConnector getInstance(){
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final LyriXConnector INSTANCE = new LyriXConnector();
    }

    private LyriXConnector(){
        mServiceCaller.setTimeOut(3);
    }

    /**
     * Returns whether logon produced a session. Because logoff then clears mSessionID, a session
     * held before this call is gone afterwards too.
     */
    public boolean testConnection() throws SoapException{
        boolean result = logon();
        logoff();

        return result;
    }

    /**
     * An IOException is logged and returns false with mSessionID unchanged. A SoapException
     * propagates, and a null session from the caller also gives false.
     */
    public boolean logon() throws SoapException{
        boolean loggedOn = false;
        Log.i(TAG, "mID is " + mID);

        try {
            mSessionID = mServiceCaller.logon(mID.toString(), getUserName(), getUserPassword());
        } catch (IOException ex) {
            Log.e(TAG, "", ex);
            return loggedOn;
        }

        if (mSessionID != null)
            loggedOn = true;
        return loggedOn;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String aUserName) {
        this.mUserName = aUserName;
    }

    public String getUserPassword() {
        return mUserPassword;
    }

    public String getServerIP() {
        return mServerIP;
    }

    public void setUserPassword(String aUserPassword) {
        this.mUserPassword = aUserPassword;
    }

    /**
     * Each IP or port setter rebuilds the URL at once through fireChangeURL.
     */
    public void setServerIP(String aServerIP) {
        this.mServerIP = aServerIP;
        fireChangeURL();
    }

    /**
     * Errors from the remote logoff are only logged, and the local session is dropped regardless,
     * so the next call that needs a session logs on again.
     */
    public void logoff(){
        if (mSessionID != null){
            try {
                mServiceCaller.logoff(mSessionID);
            } catch (IOException | XmlPullParserException e) {
                Log.e(TAG, "", e);
            }
            mSessionID = null;
        }
    }

    public String getServerPort() {
        return mServerPort;
    }

    /**
     * Logs on first when no session is held, and logs how many messages came back.
     */
    public ArrayList<Message> fetchMessages() throws SoapException, IOException{
        checkSession();

        ArrayList<Message> messages = mServiceCaller.fetchMessages(mSessionID, Integer.MAX_VALUE);
        Log.d(TAG, "Messages fetched: " + messages.size());
        return messages;
    }

    public void setServerPort(String aServerPort) {
        this.mServerPort = aServerPort;
        fireChangeURL();
    }

    /**
     * An existing session id is reused as it is, and only a missing one triggers logon.
     */
    private void checkSession() throws SoapException {
        if (mSessionID == null){
            logon();
        }
    }

    public ObjectInfo getObject(String aName) throws SoapException{
        checkSession();
        return mServiceCaller.getObjectByID(mSessionID, aName);
    }

    public void registerForMessages() throws SoapException, IOException{
        checkSession();

        IntegrationTimeInterval timeInterval = new IntegrationTimeInterval();
        timeInterval.beginTime = "1970-01-01T00:00:00";
        timeInterval.endTime = "1970-01-01T00:00:00";

        mServiceCaller.getMessages(mSessionID, timeInterval);
    }

    private ArrayList<HeaderProperty> getHeaderProps(){
        ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<>();

        headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

        return headerPropertyArrayList;
    }

    /**
     * All four values are set before the URL is rebuilt, so the rebuild happens once. User name
     * and password are read only at the next logon, so a session already held is unaffected.
     */
    public void setConnectionParams(String aUser, String aPass, String aIp, String aPort){
        mUserName = aUser;
        this.mUserPassword = aPass;
        this.mServerIP = aIp;
        this.mServerPort = aPort;
        fireChangeURL();
    }

    public void setID(UUID aID){
        this.mID = aID;
    }

    private void constructServiceURL(){
        // A null IP or port is appended as the text "null".
        this.mServiceUrl = SERVER_URL_PREFIX + getServerIP() + SERVER_URL_INFIX + getServerPort() + SERVER_URL_POSTFIX;
    }

    /**
     * Keeps the caller's URL in step with mServerIP and mServerPort after every change to either.
     */
    private void fireChangeURL(){
        constructServiceURL();
        mServiceCaller.setUrl(this.mServiceUrl);
    }
}
