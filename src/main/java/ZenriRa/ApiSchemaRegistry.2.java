package ZenriRa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * ApiSchemaRegistry holds the tables and properties known for each api schema
 *
 */
public class ApiSchemaRegistry {
	/**
	 * Replaced by the cached map in getSchema when the api is cached; otherwise stays empty.
	 */
	private Hashtable<String, String> m_schemaDataValues = new Hashtable<String, String>();
	private List<String[]> m_schemaData = new ArrayList<String[]>();
	/**
	 * Static and shared by every instance: property values keyed by upper-cased api name.
	 */
	private static Hashtable<String, Hashtable<String,String>> m_cache = new Hashtable<String, Hashtable<String,String>>();
	/**
	 * Table rows per api, keyed by upper-cased api name like m_cache.
	 */
	private static Hashtable<String, List<String[]>> m_cacheTables = new Hashtable<String, List<String[]>>();

	/**
	 * Private, so instances come only from getSchema and getDefault.
	 */
	private ApiSchemaRegistry () {
		
	}
	
	/**
	 * Returns a property value for an api property, or null if it is not set
	 * @param property
	 */
	public String lookup(String property) {
		String  val = null;
		// A null or empty property returns null without reading the map. The property is
		// upper-cased before lookup, so stored keys must be upper case to be found.
		if (property != null && property.length() > 0) {
			String key = property.toUpperCase();
			// Hashtable holds no null values, so a present key always gives a non-null value, and
			// null always means absent.
			if (m_schemaDataValues.containsKey(key)) 
				val = m_schemaDataValues.get(key);
		}
		
		return val;
	}	
	
	/**
	 * Returns the tables for an api
	 * @return List of table definitions
	 */
	public List<String[]> getTables() {
		// Returns the live shared list, not a copy. Adding or removing rows here changes them for
		// every instance of the api.
		return m_schemaData;
	}
	
	/**
	 * Returns whether the api supports a property
	 * @param property
	 * @return boolean
	 */
	public boolean hasProperty(String property) {
		// True exactly when lookup finds the key, since the map cannot hold null values.
		String val = lookup(property);
		return (val != null);
	}
	
	/**
	 * Returns all attributes in the schema
	 * 
	 * @return String[]
	 */
	public String[] getKeys() {
		Enumeration<String> oE = m_schemaDataValues.keys();
		// The array is sized before enumerating, so an empty map gives an empty array. Key order
		// follows Hashtable enumeration, which is unspecified.
		String[] arr = new String[m_schemaDataValues.size()];
		
		int i = 0;
		while ( oE.hasMoreElements()) {
			arr[i++] = (String)oE.nextElement();
		}
		
		return arr;
	}
	
	/**
	 * Returns the default version of the api which is Kintone
	 * 
	 * @return ApiSchemaRegistry
	 */
	public static ApiSchemaRegistry getDefault() throws MetadataException {
		// Resolves to key "KINTONE". An uncached schema still yields an empty instance rather than
		// an exception.
		return getSchema("Kintone");
	}

	/**
	 * Returns whether the registry contains a schema for a given api
	 * @param api
	 * @return boolean
	 */
	public static boolean hasSchema(String api) {
		// Uses the same upper-casing as getSchema, so both agree on which names exist. A null api
		// throws NullPointerException.
		String key = api.toUpperCase();
		return m_cache.containsKey(key);
	}
	
	/**
	 * Returns an instance of the schema for the provided api
	 * @param api
	 * @return ApiSchemaRegistry
	 */
	public static ApiSchemaRegistry getSchema(String api) throws MetadataException {
		// Keys are upper-cased, so "kintone" and "Kintone" both resolve to "KINTONE". A null api
		// throws NullPointerException here.
		String key = api.toUpperCase();
		// A new instance is built on every call. When the api is not cached it keeps its empty map
		// and empty list, so lookups return null and getTables returns an empty list instead of
		// failing.
		ApiSchemaRegistry oReg = new ApiSchemaRegistry();
		if (m_cache.containsKey(key)) {
			// The instance shares the cached Hashtable and List by reference rather than copying
			// them. Changes made through one instance therefore show in every instance of the same
			// api and in the cache.
			oReg.m_schemaDataValues = m_cache.get(key);
			// If m_cache holds the key but m_cacheTables does not, this sets m_schemaData to null,
			// and getTables then returns null.
			oReg.m_schemaData = m_cacheTables.get(key);
		}

		return oReg;
	}
	
	/*
	 * Initialize all schemas in cache
	 */
	private static void initializeRegistries() {
		// Each list is registered under its upper-cased api name so the upper-cased lookup in
		// getSchema finds it.
		ArrayList<String[]> oKintone = new ArrayList<String[]>();
		// The list is stored by reference, so filling it after the put still reaches the cache.
		// That is also why the put-after-fill order below gives the same result.
		m_cacheTables.put("Kintone".toUpperCase(), oKintone);
		addKintoneTables(oKintone);
		
		ArrayList<String[]> oCybozuUser = new ArrayList<String[]>();
		addCybozuUserTables(oCybozuUser);
		m_cacheTables.put("CybozuUser".toUpperCase(), oCybozuUser);
		
		ArrayList<String[]> oKintoneApp = new ArrayList<String[]>();
		addKintoneAppTables(oKintoneApp);
		m_cacheTables.put("Kintone".toUpperCase(), oKintoneApp);
		
	}

		// No tables are added here
		private static void addKintoneTables(List<String[]> oCategories) {
		}

		/**
		 * Each row is a type, TABLE or VIEW, followed by name/value pairs: "title" and its name,
		 * "description" and its text, then "other:" attributes. A row therefore always has odd
		 * length. VIEW rows set isInsertable, isUpdateable and isDeletable all to false.
		 */
		private static void addCybozuUserTables(List<String[]> oCategories) {
		// type, title, description, other attributes
		oCategories.add(new String[] {"VIEW","title", "UserDepartments",  "description", "Returns the departments a user belongs to along with related job title information, supporting organizational mapping and identity management."  , "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		// This row has 13 elements: the type plus six pairs.
		oCategories.add(new String[] {"VIEW","title", "UserGroups",  "description", "Returns the groups associated with a user so you can understand their access rights and collaborative relationships across the system."  , "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		// Like Apps, this row sets no other:supportsPagination, unlike the rows beside it.
		oCategories.add(new String[] {"VIEW","title", "Users",  "description", "Returns detailed user profile information from the Cybozu directory to support identity synchronization and permission audits."  , "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		}

		/**
		 * Every row here with other:isUpdateable true also names its key columns in
		 * other:updaterequired. Several names are joined by semicolons, as in "AppId;IsPreview".
		 * Every row with other:isSubtable true also carries other:childColumns. New rows should
		 * keep both pairings.
		 */
		private static void addKintoneAppTables(List<String[]> oCategories) {
		// type, title, description, other attributes
		oCategories.add(new String[] {"TABLE","title", "ActionSettings",  "description", "Provides full access to the action rules that automate record creation or updates across Kintone apps, allowing administrators to audit or adjust how cross-app workflows operate."  , "other:updaterequired", "AppId", "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "ActionSettingsEntities",  "description", "Returns the detailed components that define each automation rule, helping you understand which fields, conditions, and targets are involved in an action's execution."  , "other:hasAppId", "true", "other:supportsPagination", "false", "other:isSubtable", "true", "other:childColumns", "entities_*_type", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "ActionSettingsMappings",  "description", "Lists the field-to-field mappings used by automation rules so you can trace exactly how data moves between apps when an action is triggered."  , "other:hasAppId", "true", "other:supportsPagination", "false", "other:isSubtable", "true", "other:childColumns", "mappings_*_srctype", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		// Rows carrying other:hasNonPreviewUpdateUrl also list IsPreview among their update
		// columns.
		oCategories.add(new String[] {"TABLE","title", "AppPermissions",  "description", "Manages app-level permissions that control whether users or groups can view, edit, or manage a Kintone app, supporting security reviews and role maintenance."  , "other:updaterequired", "AppId;IsPreview", "other:hasAppId", "true", "other:hasNonPreviewUpdateUrl", "true", "other:parseRequestForGeneratedKeys", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "Apps",  "description", "Returns all apps in the Kintone environment with key metadata required for cataloging, governance, or integration with external systems."  , "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "Comments",  "description", "Retrieves user comments posted on app records, allowing teams to analyze collaboration activity or export conversation history to external reporting tools."  , "other:hasAppId", "true", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true"});
		oCategories.add(new String[] {"TABLE","title", "FieldPermissions",  "description", "Manages fine-grained access rules for individual fields so administrators can enforce data visibility and edit restrictions at the field level."  , "other:updaterequired", "AppId;IsPreview", "other:hasAppId", "true", "other:hasNonPreviewUpdateUrl", "true", "other:parseRequestForGeneratedKeys", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "FieldPermissionsEntities",  "description", "Breaks field-level permissions into their underlying rules to help you understand exactly how visibility and edit rights differ across users and groups."  , "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		// Only this row lists other:deleterequired; Comments and Space are deletable without one.
		oCategories.add(new String[] {"TABLE","title", "FormFields",  "description", "Allows you to create, update, delete, and query app fields so you can manage an app's data model programmatically."  , "other:updaterequired", "AppId;Code", "other:deleterequired", "AppId;Code", "other:hasAppId", "true", "other:parseRequestForGeneratedKeys", "true", "other:supportsPagination", "false", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
		oCategories.add(new String[] {"TABLE","title", "FormLayout",  "description", "Exposes the structure of an app's form layout, allowing you to review or update how sections, fields, and elements are arranged for end users."  , "other:updaterequired", "AppId", "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "FormLayoutFields",  "description", "Returns the individual layout elements used within an app's form, making it easier to analyze field placement, grouping, and user interface design."  , "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "GeneralNotifications",  "description", "Controls global notification settings for an app, allowing you to adjust how users are alerted about updates, mentions, or record activity."  , "other:updaterequired", "AppId", "other:hasAppId", "true", "other:parseRequestForGeneratedKeys", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "GeneralSettings",  "description", "Provides access to an app's high-level configuration such as name, icon, and operational behavior, supporting version control and configuration audits."  , "other:updaterequired", "AppId;IconKey", "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "GraphSettings",  "description", "Manages the charts and analytics defined inside an app so administrators can review or update how data is visualized for users."  , "other:updaterequired", "AppId", "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "PerRecordNotifications",  "description", "Maintains notification rules tied to individual records, helping you automate alerts based on deadlines, conditions, or workflow changes."  , "other:updaterequired", "AppId", "other:hasAppId", "true", "other:parseRequestForGeneratedKeys", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "PerRecordNotificationsTargets",  "description", "Returns the list of users and groups who receive record-level notifications, supporting communication audits and troubleshooting."  , "other:hasAppId", "true", "other:supportsPagination", "false", "other:isSubtable", "true", "other:childColumns", "targets_*_type", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "ProcessManagement",  "description", "Controls the workflow rules that govern how records move through states, allowing administrators to manage process steps, transitions, and restrictions."  , "other:updaterequired", "AppId", "other:hasAppId", "true", "other:parseRequestForGeneratedKeys", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "ProcessManagementActions",  "description", "Lists the workflow actions available within a process, helping you analyze or document the transition paths defined in an app's workflow."  , "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "RecordPermissions",  "description", "Defines record-level access policies that determine who can view, modify, delete, or reassign a record, supporting compliance and security reviews."  , "other:updaterequired", "AppId;IsPreview", "other:hasAppId", "true", "other:hasNonPreviewUpdateUrl", "true", "other:parseRequestForGeneratedKeys", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "RecordPermissionsEntities",  "description", "Breaks record-level permissions into their detailed entities to show how access rules differ for users, groups, and roles."  , "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "ReminderNotifications",  "description", "Controls reminder rules that trigger alerts based on time or conditions, allowing teams to track deadlines or follow-ups more reliably."  , "other:updaterequired", "AppId", "other:hasAppId", "true", "other:parseRequestForGeneratedKeys", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"VIEW","title", "ReminderNotificationsTargets",  "description", "Returns the users and groups associated with reminder notifications, helping you verify who receives automated follow-up alerts."  , "other:hasAppId", "true", "other:supportsPagination", "false", "other:isSubtable", "true", "other:childColumns", "targets_*_type", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		// Space rows are keyed by Id and use other:hasIdRequiredForUpdate in place of
		// other:hasAppId.
		oCategories.add(new String[] {"TABLE","title", "Space",  "description", "Enables programmatic management of Kintone Spaces, which are workspace areas used for team collaboration, content sharing, and discussion threads."  , "other:updaterequired", "Id", "other:hasIdRequiredForUpdate", "true", "other:supportsPagination", "false", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"});
		oCategories.add(new String[] {"TABLE","title", "SpaceMembers",  "description", "Manages the membership lists of Spaces so you can review or update which users have access to a workspace and its discussions."  , "other:updaterequired", "Id", "other:hasIdRequiredForUpdate", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
		oCategories.add(new String[] {"TABLE","title", "Views",  "description", "Controls the app views that define filtered, sorted, or custom-formatted record lists, supporting administration of user-facing data presentations."  , "other:updaterequired", "AppId", "other:hasAppId", "true", "other:supportsPagination", "false", "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"});
	}
}
