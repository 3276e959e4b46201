/*
 * A name and value pair that can be parsed from a ksoap2 SoapObject, written to an Android Parcel
 * and serialized back through KvmSerializable. The SoapObject constructor reads name as it is and
 * normalizes value. It replaces value with a LyriXCache label when LyriXCache.isName accepts it.
 * writeToParcel and the private Parcel constructor called by CREATOR both use the order name then
 * value. equals and hashCode cover both strings with null-safe comparison, which MessData relies
 * on when it compares its extras as sets.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import css.aamsystems.com.lyrixnotification.lyrixconnector.LyriXCache;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class MessageField implements Parcelable, KvmSerializable
{
	/**
	 * Android rebuilds instances from a Parcel through this field, so it must stay public, static,
	 * final and named CREATOR.
	 */
	public static final Creator<MessageField> CREATOR = new Creator<MessageField>()
	{
		@Override
		public MessageField createFromParcel(final Parcel in)
		{
			return new MessageField(in);
		}

		@Override
		public MessageField[] newArray(final int size)
		{
			return new MessageField[size];
		}
	};
	public String name;
	public String value;

	private MessageField(final Parcel in)
	{
		// Reads must follow the order of writeToParcel, name then value, or the two strings swap.
		name = in.readString();
		value = in.readString();
	}

	public MessageField()
	{
	}

	public MessageField(String aName, String aValue)
	{
		name = aName;
		value = aValue;
	}

	public MessageField(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("name"))
		{
			Object obj = soapObject.getProperty("name");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				name = obj.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				name = (String) obj;
			}
		}
		if (soapObject.hasProperty("value"))
		{
			Object obj = soapObject.getProperty("value");
			// After this line value is never null, because null and anyType{} both become the
			// empty string before the isName check.
			value = getStringValue(obj);
			if (LyriXCache.isName(value))
				value = LyriXCache.getInstance().labelFor(value);
		}
	}

	private String getStringValue(final Object aObj)
	{
		String s = "";
		if (aObj != null)
		{
			if (aObj instanceof String)
			{
				s = (String) aObj;
			}
			else
			{
				s = aObj.toString();
			}
			if (s.equals("anyType{}"))
			{
				s = "";
			}
		}
		return s;
	}

	@Override
	public int describeContents()
	{
		// No file descriptors or other special objects are written, so the flags are zero.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeString(name);
		dest.writeString(value);
	}

	@Override
	public Object getProperty(int propertyIndex)
	{
		Object returnResult = null;
		switch (propertyIndex)
		{
			case 0:
				returnResult = name;
				break;

			case 1:
				returnResult = value;
				break;

			default:
				break;
		}
		return returnResult;
	}

	@Override
	public int getPropertyCount()
	{
		return 2;
	}

	@Override
	public void setProperty(int i, Object o)
	{

	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
	{
		switch (propertyIndex)
		{
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "name";
				break;

			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "value";
				break;

			default:
				break;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		boolean result = true;
		if (this != o)
		{
			if (o == null || getClass() != o.getClass())
			{
				result = false;
			}
			else
			{
				MessageField that = (MessageField) o;
				// TextUtils.equals counts two nulls as equal, which matches hashCode giving 0 for
				// a null string.
				if (!TextUtils.equals(name, that.name) || !TextUtils.equals(value, that.value))
				{
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Equal names and values give equal hashes because both steps use String.hashCode with the
		// same multiplier of 31.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	public String getInnerText()
	{
		return null;
	}

	public void setInnerText(String s)
	{
	}
}
