/*
 * Callbacks that a caller implements to learn when a request starts and ends, and whether it
 * finished with a result or an exception.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

public interface IWsdl2CodeEvents
{

	public void Wsdl2CodeFinished(String aMethodName, Object object);

	public void Wsdl2CodeFinishedWithException(Exception ex);

	public void Wsdl2CodeEndedRequest();

	public void Wsdl2CodeStartedRequest();

}
