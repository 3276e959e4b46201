/*
 * Holds one message record parsed from a ksoap2 SoapObject: flags, integers, strings, two
 * calendars and a list of MessageField extras. The SoapObject constructor reads each property when
 * present. It sends causeObject and sourceObject through LyriXCache.labelFor and shifts parsed
 * times by the device zone offset in getDate. equals and hashCode compare the extras as a set and
 * the calendars only to the second, through compareDateFormat. getProperty and getPropertyInfo
 * expose the same eleven indices to ksoap2.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import android.text.TextUtils;

import css.aamsystems.com.lyrixnotification.lyrixconnector.LyriXCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class MessData implements KvmSerializable
{
	private static final String TAG = "MessData";
	/**
	 * When the property is absent this stays null. equals treats null differently from an empty
	 * list, although hashCode gives 0 for both.
	 */
	public List<MessageField> additionalFields;
	public int alarmLevel;
	public String causeObject;
	public String code;
	public String messID;
	public boolean online;
	public int priority;
	/**
	 * Both calendars start at construction time and keep that value when their property is missing
	 * or fails to parse.
	 */
	public Calendar regTime = Calendar.getInstance();
	public boolean service;
	public String sourceObject;
	public Calendar time = Calendar.getInstance();
	/**
	 * The trailing Z is quoted as literal text, so the parser takes its zone from the device
	 * default and not from the string.
	 */
	private SimpleDateFormat xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * Used only by equals and hashCode. It has no milliseconds, so times that differ only in
	 * milliseconds compare equal.
	 */
	private SimpleDateFormat compareDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ssZ");

	public MessData()
	{
	}

	public MessData(SoapObject soapObject)
	{
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("additionalFields"))
		{
			// The cast goes straight to SoapObject, so a property of any other type throws
			// ClassCastException out of the constructor.
			additionalFields = new VectorMessageField((SoapObject) soapObject.getProperty("additionalFields"));
		}
		if (soapObject.hasProperty("alarmLevel"))
		{
			Object obj = soapObject.getProperty("alarmLevel");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				// Text that is not a number throws NumberFormatException out of the constructor;
				// priority below behaves the same way.
				alarmLevel = Integer.parseInt(obj.toString());
			}
			else if (obj != null && obj instanceof Number)
			{
				alarmLevel = (Integer) obj;
			}
		}
		if (soapObject.hasProperty("causeObject"))
		{
			Object obj = soapObject.getProperty("causeObject");
			// An absent or empty value reaches labelFor as the empty string, never as null.
			causeObject = LyriXCache.getInstance().labelFor(getStringValue(obj));
		}
		if (soapObject.hasProperty("code"))
		{
			Object obj = soapObject.getProperty("code");
			code = getStringValue(obj);
		}
		if (soapObject.hasProperty("messID"))
		{
			Object obj = soapObject.getProperty("messID");
			messID = getStringValue(obj);
		}
		if (soapObject.hasProperty("online"))
		{
			Object obj = soapObject.getProperty("online");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				// Boolean.parseBoolean gives true only for true in any letter case; any other
				// text, including 1, gives false.
				online = Boolean.parseBoolean(obj.toString());
			}
			else if (obj != null && obj instanceof Boolean)
			{
				online = (Boolean) obj;
			}
		}
		if (soapObject.hasProperty("priority"))
		{
			Object obj = soapObject.getProperty("priority");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				priority = Integer.parseInt(obj.toString());
			}
			else if (obj != null && obj instanceof Number)
			{
				priority = (Integer) obj;
			}
		}
		if (soapObject.hasProperty("regTime"))
		{
			Object obj = soapObject.getProperty("regTime");
			// Unlike the scalar properties, this check uses instanceof, so SoapPrimitive
			// subclasses are accepted as well.
			if (obj != null && obj instanceof SoapPrimitive)
			{
				getDate(obj.toString(), regTime);
			}
			else if (obj != null && obj instanceof String)
			{
				getDate((String) obj, regTime);
			}
		}
		if (soapObject.hasProperty("service"))
		{
			Object obj = soapObject.getProperty("service");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				service = Boolean.parseBoolean(obj.toString());
			}
			else if (obj != null && obj instanceof Boolean)
			{
				service = (Boolean) obj;
			}
		}
		if (soapObject.hasProperty("sourceObject"))
		{
			Object obj = soapObject.getProperty("sourceObject");
			sourceObject = LyriXCache.getInstance().labelFor(getStringValue(obj));
		}
		if (soapObject.hasProperty("time"))
		{
			Object obj = soapObject.getProperty("time");
			if (obj != null && obj instanceof SoapPrimitive)
			{
				getDate(obj.toString(), time);
			}
			else if (obj != null && obj instanceof String)
			{
				getDate((String) obj, time);
			}
		}
	}

	/**
	 * Returns the object's text, or the empty string for null or for the literal anyType{}; the
	 * result is never null.
	 */
	private String getStringValue(Object aObj)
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

	/**
	 * Parses aDateStr in the device zone, stores it in aTime, then adds that zone's offset at the
	 * parsed instant. For example, with an offset of +2 hours the calendar ends two hours later
	 * than the plain parse. On a parse failure the stack trace is printed and aTime keeps its
	 * earlier value, because setTime is never reached.
	 */
	private void getDate(String aDateStr, Calendar aTime)
	{
		try
		{
			Date date = xmlDateFormat.parse(aDateStr);
			aTime.setTime(date);
			int offset = TimeZone.getDefault().getOffset(date.getTime());
			aTime.add(Calendar.MILLISECOND, offset);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	public String getInnerText()
	{
		return null;
	}

	public void setInnerText(String s)
	{
	}

	/**
	 * Indices must match getPropertyInfo and stay below the 11 of getPropertyCount. The ints and
	 * booleans come back boxed, the two calendars come back as Calendar objects, and an index out
	 * of range gives null.
	 */
	@Override
	public Object getProperty(int propertyIndex)
	{
		Object returnResult = null;
		switch (propertyIndex)
		{
			case 0:
				returnResult = additionalFields;
				break;

			case 1:
				returnResult = alarmLevel;
				break;

			case 2:
				returnResult = causeObject;
				break;

			case 3:
				returnResult = code;
				break;

			case 4:
				returnResult = messID;
				break;

			case 5:
				returnResult = online;
				break;

			case 6:
				returnResult = priority;
				break;

			case 7:
				returnResult = regTime;
				break;

			case 8:
				returnResult = service;
				break;

			case 9:
				returnResult = sourceObject;
				break;

			case 10:
				returnResult = time;
				break;

			default:
				break;
		}
		return returnResult;
	}

	@Override
	public int getPropertyCount()
	{
		return 11;
	}

	@Override
	public void setProperty(int i, Object o)
	{

	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
	{
		// An index outside 0 to 10 leaves info unchanged.
		switch (propertyIndex)
		{
			case 0:
				info.type = PropertyInfo.VECTOR_CLASS;
				info.name = "additionalFields";
				break;

			case 1:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "alarmLevel";
				break;

			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "causeObject";
				break;

			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "code";
				break;

			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "messID";
				break;

			case 5:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "online";
				break;

			case 6:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "priority";
				break;

			case 7:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "regTime";
				break;

			case 8:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "service";
				break;

			case 9:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "sourceObject";
				break;

			case 10:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "time";
				break;

			default:
				break;
		}
	}

	/**
	 * Tests run in order: the scalars, then the extras as sets, then the three strings, then time
	 * and regTime formatted to the second. The first mismatch ends the checks. Because of the
	 * getClass comparison, an instance of a subclass never equals a plain MessData.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if (this == o)
		{
			result = true;
		}
		else
		{
			if (o != null && getClass() == o.getClass())
			{
				MessData messData = (MessData) o;
				// Equality needs the scalar fields to match, and additionalFields must be either
				// both null or both non-null.
				if (TextUtils.equals(messID, messData.messID)
						&& alarmLevel == messData.alarmLevel
						&& online == messData.online
						&& priority == messData.priority
						&& service == messData.service
						&& (additionalFields == null ? additionalFields == messData.additionalFields : null != messData.additionalFields))
				{
					result = true;
					if (additionalFields != null)
					{
						// Both lists must hold the same fields. Order and repeats are ignored.
						HashSet<Object> set = new HashSet<Object>(additionalFields);
						result = set.equals(new HashSet<Object>(messData.additionalFields));
					}
					if (result)
					{
						result = TextUtils.equals(causeObject, messData.causeObject)
								&& TextUtils.equals(code, messData.code)
								&& TextUtils.equals(sourceObject, messData.sourceObject);
						if (result)
						{
							String thisDate = compareDateFormat.format(time.getTime());
							String otherDate = compareDateFormat.format(messData.time.getTime());
							result = thisDate.equals(otherDate);
							if (result)
							{
								thisDate = compareDateFormat.format(regTime.getTime());
								otherDate = compareDateFormat.format(messData.regTime.getTime());
								result = thisDate.equals(otherDate);
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Hashes what equals compares: the fields as a set and the calendars to the second.
		int result = additionalFields != null ? new HashSet<Object>(additionalFields).hashCode() : 0;
		// Each step multiplies by 31 before adding the next field, and integer overflow wraps
		// around. Fields that equals ignores to the millisecond are fed in only as formatted text,
		// so equal objects get equal hashes.
		result = 31 * result + alarmLevel;
		result = 31 * result + (causeObject != null ? causeObject.hashCode() : 0);
		result = 31 * result + (code != null ? code.hashCode() : 0);
		result = 31 * result + (messID != null ? messID.hashCode() : 0);
		result = 31 * result + (online ? 1 : 0);
		result = 31 * result + priority;
		result = 31 * result + compareDateFormat.format(regTime.getTime()).hashCode();
		result = 31 * result + (service ? 1 : 0);
		result = 31 * result + (sourceObject != null ? sourceObject.hashCode() : 0);
		result = 31 * result + compareDateFormat.format(time.getTime()).hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		// The calendars print through Calendar.toString, not through either date format.
		return "MessData{" + "additionalFields=" + additionalFields
				+ ", alarmLevel=" + alarmLevel
				+ ", causeObject='" + causeObject + '\'' + ", code='" + code + '\''
				+ ", messID='" + messID + '\'' + ", online=" + online
				+ ", priority=" + priority + ", regTime='" + regTime + '\''
				+ ", service=" + service + ", sourceObject='" + sourceObject
				+ '\'' + ", time='" + time + '\'' + '}';
	}
}
