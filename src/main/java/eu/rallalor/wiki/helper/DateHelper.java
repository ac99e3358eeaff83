/*
 * Formats and parses dates using the patterns configured in Jira's application properties. The
 * constructor reads the Java date-time and date-only patterns and the JavaScript picker patterns
 * once. The plain formatters use the JVM default time zone, while the _tz copies are re-zoned on
 * demand to a user's preferred zone, with that user cached in tzUser. The formatters and tzUser
 * are mutable instance state, so SimpleDateFormat's lack of thread safety carries over to each
 * DateHelper.
 */
package eu.rallalor.wiki.helper;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.ExtendedPreferences;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class DateHelper {

	private SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private SimpleDateFormat dateOnlyformat = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat df_tz = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private SimpleDateFormat dateOnlyformat_tz = new SimpleDateFormat("dd.MM.yyyy");
	private String formatString = "dd.MM.yyyy HH:mm";
	private String dateOnlyformatString = "dd.MM.yyyy";
	private String dateTimePickerFormatString = "%d.%m.%Y %H:%M %p";
	private String datePickerFormatString = "%d.%m.%Y";
	private ApplicationUser tzUser;
	
	public DateHelper() {
		Locale userLocale = ComponentAccessor.getLocaleManager().getLocaleFor(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser());
		
		formatString = ComponentAccessor.getApplicationProperties().getDefaultBackedString("jira.date.time.picker.java.format");
		
		if(formatString != null) {
			// A configured pattern is applied in the logged-in user's locale, and the separate df
			// and df_tz objects let df_tz change time zone without touching df.
			this.df = new SimpleDateFormat(formatString, userLocale);
			this.df_tz = new SimpleDateFormat(formatString, userLocale);
		} else {
			String country = ComponentAccessor.getApplicationProperties().getDefaultLocale().getCountry();
			// Without a configured pattern, only a German default locale changes the formatter;
			// other countries keep the field initializer's formatter, which has the same pattern
			// in the JVM default locale.
			if(country.equalsIgnoreCase("DE")) {
				this.df = new SimpleDateFormat("dd.MM.yyyy HH:mm", ComponentAccessor.getApplicationProperties().getDefaultLocale());
				this.df_tz = new SimpleDateFormat("dd.MM.yyyy HH:mm", ComponentAccessor.getApplicationProperties().getDefaultLocale());
			}
			this.formatString = "dd.MM.yyyy HH:mm";
		}
		
		dateOnlyformatString = ComponentAccessor.getApplicationProperties().getDefaultBackedString("jira.date.picker.java.format");

		if(dateOnlyformatString != null) {
			this.dateOnlyformat = new SimpleDateFormat(dateOnlyformatString, userLocale);
			this.dateOnlyformat_tz = new SimpleDateFormat(dateOnlyformatString, userLocale);
		} else {
			String country = ComponentAccessor.getApplicationProperties().getDefaultLocale().getCountry();
			if(country.equalsIgnoreCase("DE")) {
				this.dateOnlyformat = new SimpleDateFormat("dd.MM.yyyy", ComponentAccessor.getApplicationProperties().getDefaultLocale());
				this.dateOnlyformat_tz = new SimpleDateFormat("dd.MM.yyyy", ComponentAccessor.getApplicationProperties().getDefaultLocale());
			}
			this.dateOnlyformatString = "dd.MM.yyyy";
		}
		
		this.dateTimePickerFormatString = ComponentAccessor.getApplicationProperties().getDefaultBackedString("jira.date.time.picker.javascript.format");
		
		// Each picker pattern falls back to a fixed default when the property yields null.
		if(dateTimePickerFormatString == null)
			dateTimePickerFormatString = "%d.%m.%Y %H:%M %p";
		
		this.datePickerFormatString = ComponentAccessor.getApplicationProperties().getDefaultBackedString("jira.date.picker.javascript.format");
		
		if(datePickerFormatString == null)
			datePickerFormatString = "%d.%m.%Y";
		
	}
	
	public Date stringToDate(String date) {
		Date dt = null;
		
		// Null or empty input yields null, and so does any text df cannot parse, so callers cannot
		// tell the two cases apart.
		if(date==null || date.length()==0)
			return null;
		
		try {
			dt = df.parse(date);
		} catch (ParseException e) {
		}
		return dt;
	}
	
	public Date stringToDate(String date, String format) {
		Date dt = null;
		try {
			// A fresh formatter per call uses the JVM default locale and time zone, not the
			// user's.
			SimpleDateFormat dformat = new SimpleDateFormat(format);
			
			dt = dformat.parse(date);
		} catch (ParseException e) {
		}
		return dt;
	}
	
	
	public String DateToString(Timestamp timestamp) {

		if(timestamp == null)
			return "";
		
		// The result is in df's zone, which is the JVM default, not any user's zone.
		return df.format(timestamp);

	}
	
	public String DateToString(Date date) {
		if(date == null)
			return "";

		return df.format(date);
	}
	
	public String DateToString(Date date, String format) {
		if(date == null)
			return "";

		SimpleDateFormat dformat = new SimpleDateFormat(format);
		
		return dformat.format(date);
	}
	
	public String DateToString(Date date, ApplicationUser user) {
		if(date == null)
			return "";
		
		// The zone is recomputed only when the user differs from the cached tzUser, which saves a
		// preferences lookup on repeated calls.
		if (tzUser == null || tzUser.getId() != user.getId())
			setTimeZoneforUser(user);

		return df_tz.format(date);
	}
	
	public String timestampToString(Timestamp created) {
		if(created == null)
			return "";
		
		return df.format(created);
	}
	
	public String timestampToString(Timestamp created, ApplicationUser user) {
		if(created == null)
			return "";

		if (tzUser == null || tzUser.getId() != user.getId())
			setTimeZoneforUser(user);
		
		return df_tz.format(created);
	}
	
	public String DateToDateOnlyString(Date date) {
		if(date == null)
			return "";

		return dateOnlyformat.format(date);
	}

	public String DateToDateOnlyString(Date date,  ApplicationUser user) {
		if(date == null)
			return "";

		if (tzUser == null || tzUser.getId() != user.getId())
			setTimeZoneforUser(user);
		
		return dateOnlyformat_tz.format(date);
	}

	public Date dateOnlyStringToDate(String date) {
		Date dt = null;
		
		if(date==null || date.length()==0)
			return null;
		
		try {
			dt = dateOnlyformat.parse(date);
		} catch (ParseException e) {
		}
		
		// fall back to English month names if the localized parse failed
		if(date.length()>0 && dt == null) {
			SimpleDateFormat format = new SimpleDateFormat(dateOnlyformatString, Locale.ENGLISH);
			try {
				dt = format.parse(date);
			} catch (ParseException e) {
			}
		}
		
		return dt;
	}
	
	public String getDateTimeFormat() {
		return formatString;
	}
	
	public String getDateOnlyFormat() {
		return dateOnlyformatString;
	}
	
	/**
	 * Converts a Java pattern toward jQuery UI datepicker notation; for example, dd/MMM/yy
	 * lowercases to dd/mmm/yy, its three m's become M, and yy becomes y, giving dd/M/y.
	 */
	public String getJQueryDateFormat(String format) {
		format = format.toLowerCase();
		// The count covers every m in the lowercased pattern, so minutes written as mm are counted
		// too.
		int mCount = StringUtils.countMatches(format, "m");
		if(mCount == 3) {
			format = format.replace("mmm", "M");
		} else if(mCount > 3) {
			// Only a single unbroken run holding all the m's is replaced, so mmmm becomes MM; if
			// the m's are split across the pattern, nothing changes.
			format = format.replace(StringUtils.repeat("m", mCount), "MM");
		}
		
		// Replacement works pair by pair, so yyyy becomes yy; for example, dd.MM.yyyy ends as
		// dd.mm.yy.
		format = format.replace("yy", "y");
		
		return format;
	}
	
	private void setTimeZoneforUser(ApplicationUser user){
		tzUser = user;
		// Resetting first to the plain formatters' zone means a user with no time zone preference
		// gets the default zone, not the previous user's.
		df_tz.setTimeZone(df.getTimeZone());
		dateOnlyformat_tz.setTimeZone(dateOnlyformat.getTimeZone());
		
		 ExtendedPreferences extPref =  ComponentAccessor.getUserPreferencesManager().getExtendedPreferences(user);
		 if(extPref != null)
			{
				String userTimeZoneId = extPref.getString("jira.user.timezone");
				if (com.atlassian.gzipfilter.org.apache.commons.lang.StringUtils.isNotEmpty(userTimeZoneId))
				{
					// TimeZone.getTimeZone returns GMT for an id it does not recognize.
					TimeZone userTimeZone 	= TimeZone.getTimeZone(userTimeZoneId);
					df_tz.setTimeZone(userTimeZone);
					dateOnlyformat_tz.setTimeZone(userTimeZone);
				}
			} 

	}
}
