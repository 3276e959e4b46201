/*
 * Turns a ksoap2 SoapFault into a checked exception that keeps the fault's actor, code and text.
 * createException switches on the fault code. A code of soapenv:IncorrectLogonException,
 * soapenv:ObjectNotExist or soapenv:ProcessingError yields the matching subclass, and any other
 * code yields a plain SoapException. Every subclass passes the fault up to the SoapFault
 * constructor, which copies the three strings through the three-argument constructor.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions;

import org.ksoap2.SoapFault;

public class SoapException extends Exception
{
	/**
	 * The subclasses build their TYPE constants from this prefix, and getMessage strips it, so
	 * changing it changes which codes createException matches.
	 */
	static final String TYPE_PREFIX = "soapenv:";

	private String mActor;
	private String mFaultCode;
	private String mFaultString;

	public static SoapException createException(SoapFault aFault)
	{
		SoapException e;
		// A switch on a String throws NullPointerException when faultcode is null, and matching is
		// exact and case-sensitive.
		switch (aFault.faultcode)
		{
			case IncorrectLogonException.TYPE:
			{
				e = new IncorrectLogonException(aFault);
				break;
			}
			case ObjectNotExist.TYPE:
			{
				e = new ObjectNotExist(aFault);
				break;
			}
			case ProcessingError.TYPE:
			{
				e = new ProcessingError(aFault);
				break;
			}
			default:
			{
				e = new SoapException(aFault);
			}
		}
		return e;
	}

	public SoapException(SoapFault aFault)
	{
		this(aFault.faultactor, aFault.faultcode, aFault.faultstring);
	}

	public SoapException(String aActor, String aFaultCode, String aFaultString)
	{
		mActor = aActor;
		mFaultCode = aFaultCode;
		mFaultString = aFaultString;
	}

	@Override
	public String getMessage()
	{
		// Drops TYPE_PREFIX where the code starts with it, so code "soapenv:ProcessingError",
		// actor "a", text "t" gives "ProcessingError:a;t".
		return (mFaultCode.startsWith(TYPE_PREFIX) ? mFaultCode.substring(TYPE_PREFIX.length()) : mFaultCode)
				+ ":" + mActor + ";" + mFaultString;
	}

	public String getActor()
	{
		return mActor;
	}

	public String getFaultCode()
	{
		return mFaultCode;
	}

	public String getFaultString()
	{
		return mFaultString;
	}

}
