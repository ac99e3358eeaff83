/*
 * Finds a custom field by its untranslated name, ignoring case, and returns the first match or
 * null. When no field matches, a warning is printed to standard output, and any exception is
 * printed and swallowed, which also yields null.
 */
package eu.rallalor.wiki.helper;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Collection;

public class Utility {

	public static CustomField getCustomFieldByName(String name)
	{
		CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
		
		CustomField cf = null;
		try {
			boolean fieldOk = false;
			
			Collection<CustomField> cfList = customFieldManager.getCustomFieldObjects();
			boolean fieldExists=false;
			if(cfList == null || cfList.size()==0)
			{
			}
			else 
			{
				
				for (CustomField f : cfList) 
				{
					// Matching on the untranslated name keeps the result independent of the
					// viewer's language.
					if (f.getUntranslatedName().equalsIgnoreCase(name)) 
					{
						cf=f;
						fieldExists = true;
						break;
					}
				}
			}

			if (!fieldExists)
			{
				System.out.println("*WARNING meeting plugin: custom field \""+ name +"\" does not exist yet");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cf;
	}
}
