/*
 * Holds five strings read from a ksoap2 SoapObject and hands them back to ksoap2 through
 * KvmSerializable. It follows the same pattern as Field with MValue added in front. Each of the
 * five properties is copied when present, and its text is taken from a SoapPrimitive or a String.
 * The index order is 0 for MValue through 4 for subType. getProperty, getPropertyInfo and the
 * count of 5 in getPropertyCount must agree, because ksoap2 walks indices from 0 up to the count.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class FieldValue implements KvmSerializable
{
	public String mValue;
	public String mName;
	public String mLabel;
	public String mType;
	public String subType;

	public FieldValue()
	{

	}

	public FieldValue(SoapObject soapObject)
	{
		// A null SoapObject leaves all five fields null, the same as the no-argument constructor.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("MValue"))
		{
			Object obj = soapObject.getProperty("MValue");
			// This is an exact class check, so a SoapPrimitive subclass, or any value that is not
			// a String, leaves mValue null.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				mValue = obj.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				mValue = (String) obj;
			}
		}
		if (soapObject.hasProperty("MName"))
		{
			Object obj = soapObject.getProperty("MName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				mName = obj.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				mName = (String) obj;
			}
		}
		if (soapObject.hasProperty("MLabel"))
		{
			Object obj = soapObject.getProperty("MLabel");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				mLabel = obj.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				mLabel = (String) obj;
			}
		}
		if (soapObject.hasProperty("MType"))
		{
			Object obj = soapObject.getProperty("MType");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				mType = obj.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				mType = (String) obj;
			}
		}
		if (soapObject.hasProperty("subType"))
		{
			Object obj = soapObject.getProperty("subType");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				subType = obj.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				subType = (String) obj;
			}
		}
	}

	public String getInnerText()
	{
		return null;
	}

	public void setInnerText(String s)
	{
	}

	@Override
	public Object getProperty(int propertyIndex)
	{
		// An index outside 0 to 4 returns null.
		Object returnResult = null;
		switch (propertyIndex)
		{
			case 0:
				returnResult = mValue;
				break;

			case 1:
				returnResult = mName;
				break;

			case 2:
				returnResult = mLabel;
				break;

			case 3:
				returnResult = mType;
				break;

			case 4:
				returnResult = subType;
				break;

			default:
				break;
		}
		return returnResult;
	}

	@Override
	public int getPropertyCount()
	{
		return 5;
	}

	@Override
	public void setProperty(int i, Object o)
	{

	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
	{
		// An index outside 0 to 4 leaves info untouched.
		switch (propertyIndex)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "MValue";
				break;

			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "MName";
				break;

			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "MLabel";
				break;

			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "MType";
				break;

			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "subType";
				break;

			default:
				break;
		}
	}
}
