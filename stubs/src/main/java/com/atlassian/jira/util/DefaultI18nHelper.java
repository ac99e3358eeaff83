/* Stand-in of Jira for MiniWiki: the texts of every i18n resource the plug-in's descriptor names. */
package com.atlassian.jira.util;

import com.atlassian.jira.standin.host.PluginDescriptor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

public class DefaultI18nHelper implements I18nHelper
{
    private final Locale locale;
    private final Properties texts = new Properties();

    public DefaultI18nHelper()
    {
        this(Locale.getDefault());
    }

    public DefaultI18nHelper(Locale locale)
    {
        this.locale = locale;
        // Only the i18n resources named in this plug-in's descriptor are loaded, unlike Jira,
        // which also serves its own bundles and other plug-ins' texts.
        for (String location : PluginDescriptor.read().getI18nLocations())
        {
            String base = location.endsWith(".properties")
                    ? location.substring(0, location.length() - ".properties".length())
                    : location.replace('.', '/');
            if (base.startsWith("/"))
            {
                base = base.substring(1);
            }
            load(base + ".properties");
            if (locale != null && locale.getLanguage().length() > 0)
            {
                load(base + "_" + locale.getLanguage() + ".properties");
                if (locale.getCountry().length() > 0)
                {
                    load(base + "_" + locale.getLanguage() + "_" + locale.getCountry() + ".properties");
                }
            }
        }
    }

    private void load(String path)
    {
        InputStream in = PluginDescriptor.classLoader().getResourceAsStream(path);
        if (in == null)
        {
            return;
        }
        try
        {
            Reader reader = new InputStreamReader(in, "UTF-8");
            try
            {
                texts.load(reader);
            }
            finally
            {
                reader.close();
            }
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    public String getText(String key)
    {
        String text = texts.getProperty(key);
        return text != null ? text : key;
    }

    public String getText(String key, Object... arguments)
    {
        String text = texts.getProperty(key);
        if (text == null)
        {
            return key;
        }
        if (arguments == null || arguments.length == 0)
        {
            return text;
        }
        return new MessageFormat(text, locale).format(arguments);
    }

    public Locale getLocale()
    {
        return locale;
    }
}
