package eu.rallalor.installer;

public class Constants {

    public static final String PLUGIN_WIKI_KEY = "eu.rallalor.miniwiki";

    public static final String ISSUETYPE_FOLDER = "MiniWiki Folder";

    //name as used before
    public static final String ISSUETYPE_FOLDER_OLD = "Folder";

    public static final String ISSUETYPE_FOLDER_DESC = "Created by MiniWiki Plugin - do not edit or delete. Issue type for creating Wiki space.";

    public static final String ISSUETYPE_FOLDER_ICON = "/images/icons/issuetypes/documentation.png";

    public static final String FIELDSCREEN_FOLDER = "Folder Fieldscreen";

    public static final String FIELDSCREENSCHEME_FOLDER = "Folder ScreenScheme";

    public static final String CUSTOMFIELD_PARENTENTRY = "MiniWiki Parent Folder";

    //name as used before
    public static final String CUSTOMFIELD_PARENTENTRY_OLD = "Parent Entry";

    public static final String FIELDCONFIG_FOLDER = "Folder Feldkonfiguration";

    public static final String CUSTOMFIELDPREFIX = "rallalor";

}
