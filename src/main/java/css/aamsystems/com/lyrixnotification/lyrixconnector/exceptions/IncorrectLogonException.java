/*
 * Exception that SoapException.createException returns when a fault code equals this class's TYPE.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions;

import org.ksoap2.SoapFault;

public class IncorrectLogonException extends SoapException
{
	static final public String TYPE = TYPE_PREFIX + "IncorrectLogonException";
	
	public IncorrectLogonException(SoapFault aFault)
	{
		super(aFault);
	}

}
