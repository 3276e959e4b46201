/*
 * Exception that SoapException.createException returns when a fault code equals TYPE, the prefix
 * plus ObjectNotExist.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions;

import org.ksoap2.SoapFault;

public class ObjectNotExist extends SoapException
{
	static final public String TYPE = TYPE_PREFIX + "ObjectNotExist";

	public ObjectNotExist(SoapFault aFault)
	{
		super(aFault);
	}

}
