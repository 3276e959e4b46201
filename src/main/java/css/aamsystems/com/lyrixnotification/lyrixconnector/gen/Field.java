/*
 * Holds four strings read from a ksoap2 SoapObject and hands them back to ksoap2 through
 * KvmSerializable. The SoapObject constructor copies MName, MLabel, MType and subType when
 * present. It takes the text from a SoapPrimitive or a String and leaves the field null for any
 * other value. getProperty and getPropertyInfo share one index order, from 0 for MName to 3 for
 * subType, and getPropertyCount returns 4, so the three must change together.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Field implements KvmSerializable
{
	public String mName;
	public String mLabel;
	public String mType;
	public String subType;

	public Field()
	{
	}

	public Field(SoapObject soapObject)
	{
		// A null SoapObject leaves every field null, the same result as the no-argument
		// constructor.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("MName"))
		{
			Object obj = soapObject.getProperty("MName");
			// This is an exact class check, so a SoapPrimitive subclass fails it and then fails
			// the String test too, which leaves the field null.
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
		// An index outside 0 to 3 returns null.
		Object returnResult = null;
		switch (propertyIndex)
		{
			case 0:
				returnResult = mName;
				break;

			case 1:
				returnResult = mLabel;
				break;

			case 2:
				returnResult = mType;
				break;

			case 3:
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
		return 4;
	}

	@Override
	public void setProperty(int i, Object o)
	{

	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
	{
		// An index outside 0 to 3 leaves info unchanged.
		switch (propertyIndex)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "MName";
				break;

			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "MLabel";
				break;

			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "MType";
				break;

			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "subType";
				break;

			default:
				break;
		}
	}

}
