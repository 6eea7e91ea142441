/*
 * Static helpers for calls to a REST-style service. Two enums name the API kinds and field kinds,
 * and parseApiType and parseFieldType map text onto them without regard to case, each with its own
 * fallback. buildBaseUrl turns a site URL, guest space id and auth scheme into the versioned API
 * root, and applyAuthHeaders fills request headers from connection properties according to the
 * scheme. A failed HTTP call goes through throwApiException, which takes a message from the
 * response body and uses toErrorCode to map the status into the thrown error. No state is kept
 * between calls.
 */
package ZenriRa;

public class AppKinds {

  // サンドボックスApp種類
	public enum ApiType {
		DYNAMIC,
		APPS,
		COMMENTS,
		FORMFIELDS,
		VIEWS,
		GENERALSETTINGS,
		PROCESSMANAGEMENT,
		PROCESSMANAGEMENTACTIONS,
		APPPERMISSIONS,
		RECORDPERMISSIONS,
		RECORDPERMISSIONSENTITIES,
		FIELDPERMISSIONS,
		FIELDPERMISSIONSENTITIES,
		GENERALNOTIFICATIONS,
		PERRECORDNOTIFICATIONS,
		PERRECORDNOTIFICATIONSTARGETS,
		REMINDERNOTIFICATIONS,
		REMINDERNOTIFICATIONSTARGETS,
		ACTIONSETTINGS,
		ACTIONSETTINGSMAPPINGS,
		ACTIONSETTINGSENTITIES,
		GRAPHSETTINGS,
		FORMLAYOUT,
		FORMLAYOUTFIELDS,
		SPACE,
		SPACEMEMBERS,
		USERS,
		USERGROUPS,
		USERDEPARTMENTS
	}

	/**
	 * INVALID is what parseFieldType returns for blank or unknown text; it is never matched by
	 * name there, so "invalid" reaches it only by falling through.
	 */
	public enum FieldType {
		INVALID,
		RECORD_NUMBER,
		__ID__,
		__REVISION__,
		CREATOR,
		CREATED_TIME,
		MODIFIER,
		UPDATED_TIME,
		NUMBER,
		CALC,
		MULTI_LINE_TEXT,
		RICH_TEXT,
		CHECK_BOX,
		RADIO_BUTTON,
		DROP_DOWN,
		SINGLE_LINE_TEXT,
		MULTI_SELECT,
		FILE,
		LINK,
		DATE,
		TIME,
		DATETIME,
		USER_SELECT,
		ORGANIZATION_SELECT,
		GROUP_SELECT,
		CATEGORY,
		STATUS,
		STATUS_ASSIGNEE,
		SUBTABLE
	}

	/**
	 * The result always ends in "/v1/". With url "base/" the slash is cut, then CybozuUser gives
	 * "base/v1/", a non-blank guestSpaceId such as "7" gives "base/k/guest/7/v1/", and anything
	 * else gives "base/k/v1/". url must not be null, since endsWith is called on it first.
	 */
	public static String buildBaseUrl(String url, String guestSpaceId, String authScheme) {
		String baseUrl = url;

		// Only one trailing slash is removed, so "base//" still yields "base//k/v1/".
		if (baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		// The scheme is tested before guestSpaceId, so under CybozuUser any guest space id is
		// ignored; the comparison ignores case.
		if (ConfigUtil.equalsIgnoreCase(authScheme, "CybozuUser")) {
			baseUrl = ConfigUtil.format("{0}/v1/", new String[] { baseUrl });
		} else if (!ConfigUtil.isBlank(guestSpaceId)) {
			baseUrl = ConfigUtil.format("{0}/k/guest/{1}/v1/", new String[] { baseUrl, guestSpaceId });
		} else {
			baseUrl = ConfigUtil.format("{0}/k/v1/", new String[] { baseUrl });
		}

		return baseUrl;
	}

	/**
	 * Compares the uppercased input with each constant's name, so "views" or "Views" both give
	 * VIEWS. Text that matches no listed name returns DYNAMIC, and so does "dynamic" itself, since
	 * DYNAMIC is only the default.
	 */
	public static ApiType parseApiType(String apiType) {

		ApiType apiTypeEnum = ApiType.DYNAMIC;

		// A null apiType throws NullPointerException here, before any comparison.
		String apiTypeString = apiType.toUpperCase();

		if (apiTypeString.equals(ApiType.APPS.toString())) {
			apiTypeEnum = ApiType.APPS;
		} else if (apiTypeString.equals(ApiType.COMMENTS.toString())) {
			apiTypeEnum = ApiType.COMMENTS;
		} else if (apiTypeString.equals(ApiType.FORMFIELDS.toString())) {
			apiTypeEnum = ApiType.FORMFIELDS;
		} else if (apiTypeString.equals(ApiType.FORMLAYOUT.toString())) {
			apiTypeEnum = ApiType.FORMLAYOUT;
		} else if (apiTypeString.equals(ApiType.FORMLAYOUTFIELDS.toString())) {
			apiTypeEnum = ApiType.FORMLAYOUTFIELDS;
		} else if (apiTypeString.equals(ApiType.VIEWS.toString())) {
			apiTypeEnum = ApiType.VIEWS;
		} else if (apiTypeString.equals(ApiType.GENERALSETTINGS.toString())) {
			apiTypeEnum = ApiType.GENERALSETTINGS;
		} else if (apiTypeString.equals(ApiType.PROCESSMANAGEMENT.toString())) {
			apiTypeEnum = ApiType.PROCESSMANAGEMENT;
		} else if (apiTypeString.equals(ApiType.PROCESSMANAGEMENTACTIONS.toString())) {
			apiTypeEnum = ApiType.PROCESSMANAGEMENTACTIONS;
		} else if (apiTypeString.equals(ApiType.APPPERMISSIONS.toString())) {
			apiTypeEnum = ApiType.APPPERMISSIONS;
		} else if (apiTypeString.equals(ApiType.RECORDPERMISSIONS.toString())) {
			apiTypeEnum = ApiType.RECORDPERMISSIONS;
		} else if (apiTypeString.equals(ApiType.RECORDPERMISSIONSENTITIES.toString())) {
			apiTypeEnum = ApiType.RECORDPERMISSIONSENTITIES;
		} else if (apiTypeString.equals(ApiType.FIELDPERMISSIONS.toString())) {
			apiTypeEnum = ApiType.FIELDPERMISSIONS;
		} else if (apiTypeString.equals(ApiType.FIELDPERMISSIONSENTITIES.toString())) {
			apiTypeEnum = ApiType.FIELDPERMISSIONSENTITIES;
		} else if (apiTypeString.equals(ApiType.GENERALNOTIFICATIONS.toString())) {
			apiTypeEnum = ApiType.GENERALNOTIFICATIONS;
		} else if (apiTypeString.equals(ApiType.PERRECORDNOTIFICATIONS.toString())) {
			apiTypeEnum = ApiType.PERRECORDNOTIFICATIONS;
		} else if (apiTypeString.equals(ApiType.PERRECORDNOTIFICATIONSTARGETS.toString())) {
			apiTypeEnum = ApiType.PERRECORDNOTIFICATIONSTARGETS;
		} else if (apiTypeString.equals(ApiType.REMINDERNOTIFICATIONS.toString())) {
			apiTypeEnum = ApiType.REMINDERNOTIFICATIONS;
		} else if (apiTypeString.equals(ApiType.REMINDERNOTIFICATIONSTARGETS.toString())) {
			apiTypeEnum = ApiType.REMINDERNOTIFICATIONSTARGETS;
		} else if (apiTypeString.equals(ApiType.ACTIONSETTINGS.toString())) {
			apiTypeEnum = ApiType.ACTIONSETTINGS;
		} else if (apiTypeString.equals(ApiType.ACTIONSETTINGSMAPPINGS.toString())) {
			apiTypeEnum = ApiType.ACTIONSETTINGSMAPPINGS;
		} else if (apiTypeString.equals(ApiType.ACTIONSETTINGSENTITIES.toString())) {
			apiTypeEnum = ApiType.ACTIONSETTINGSENTITIES;
		} else if (apiTypeString.equals(ApiType.GRAPHSETTINGS.toString())) {
			apiTypeEnum = ApiType.GRAPHSETTINGS;
		} else if (apiTypeString.equals(ApiType.SPACE.toString())) {
			apiTypeEnum = ApiType.SPACE;
		} else if (apiTypeString.equals(ApiType.SPACEMEMBERS.toString())) {
			apiTypeEnum = ApiType.SPACEMEMBERS;
		} else if (apiTypeString.equals(ApiType.USERS.toString())) {
			apiTypeEnum = ApiType.USERS;
		} else if (apiTypeString.equals(ApiType.USERGROUPS.toString())) {
			apiTypeEnum = ApiType.USERGROUPS;
		} else if (apiTypeString.equals(ApiType.USERDEPARTMENTS.toString())) {
			apiTypeEnum = ApiType.USERDEPARTMENTS;
		}

		return apiTypeEnum;
	}

	/**
	 * Passes false for ignoreUrlParseError, so this form always ends in a throw.
	 */
	public static void throwApiException(String exceptionMessage, int responseCode, Exception baseException) throws MetadataException {
		throwApiException(exceptionMessage, responseCode, baseException, false);
	}
	
	/**
	 * With ignoreUrlParseError true the method returns without doing anything; otherwise it always
	 * ends by throwing what ExceptionFactory.create builds.
	 */
	public static void throwApiException(String exceptionMessage, int responseCode, Exception baseException, boolean ignoreUrlParseError) throws MetadataException {
		if (!ignoreUrlParseError) {
			String message = "";

			// The body is used only when it contains the "message": key; otherwise, including a
			// null body, the base exception's message is used. For {"code":"E1","message":"bad"}
			// the text after the key up to the next '}' is kept, giving "bad" with its quotes, and
			// any later keys in the same object would stay in the text too.
			if (exceptionMessage == null || exceptionMessage.indexOf("\"message\":") <= -1) {
				message = ConfigUtil.getMessage(baseException);
			} else {
				int beginIdx = exceptionMessage.indexOf("\"message\":");
				int endIdx = exceptionMessage.indexOf('}', beginIdx);
				// If no '}' follows the key, message stays empty.
				if (endIdx > -1) {
					message = exceptionMessage.substring(beginIdx + "\"message\":".length(), endIdx);
				} 
			}

			// The raw status is stored as text under exception.code, while the error code comes
			// from toErrorCode.
			throw ExceptionFactory.create(
				new ErrorInfo.Builder()
				.put("exception.code", ConfigUtil.intToString(responseCode))
				.code(AppKinds.toErrorCode(responseCode))
				.category(ErrorCategory.HTTP)
				.message(message)
			.build());
		}
	}

	/**
	 * HTTP ステータス コードを、ErrorCode に変換します。
	 * 
	 * @param status HTTP ステータスコード。
	 * @return ErrorCode。
	 */

	public static int toErrorCode(int status) {
		// 401 is tested before the ranges so it keeps its own code rather than the 400–499 one.
		// For example, 404 gives 262146, 503 gives 262149, and any status below 400, such as 200
		// or 0, gives 0.
		if (status == 401) {
			return 262147;
		} else if (status >= 500) {
			return 262149;
		} else if (status >= 400) {
			return 262146;
		} else {
			return 0;
		}
	}

	/**
	 * Works like parseApiType but falls back to INVALID, so "single_line_text" gives
	 * SINGLE_LINE_TEXT, "__id__" gives __ID__, and unknown text gives INVALID.
	 */
	public static FieldType parseFieldType(String fieldType) {

		FieldType fieldTypeEnum = FieldType.INVALID;

		// The blank check comes before toUpperCase, so blank input returns INVALID without
		// reaching the comparisons.
		if (ConfigUtil.isBlank(fieldType)) {
			return fieldTypeEnum;
		}

		String fieldTypeString = fieldType.toUpperCase();

		if (fieldTypeString.equals(FieldType.RECORD_NUMBER.toString())) {
			fieldTypeEnum = FieldType.RECORD_NUMBER;
		} else if (fieldTypeString.equals(FieldType.__ID__.toString())) {
			fieldTypeEnum = FieldType.__ID__;
		} else if (fieldTypeString.equals(FieldType.__REVISION__.toString())) {
			fieldTypeEnum = FieldType.__REVISION__;
		} else if (fieldTypeString.equals(FieldType.CREATOR.toString())) {
			fieldTypeEnum = FieldType.CREATOR;
		} else if (fieldTypeString.equals(FieldType.CREATED_TIME.toString())) {
			fieldTypeEnum = FieldType.CREATED_TIME;
		} else if (fieldTypeString.equals(FieldType.MODIFIER.toString())) {
			fieldTypeEnum = FieldType.MODIFIER;
		} else if (fieldTypeString.equals(FieldType.UPDATED_TIME.toString())) {
			fieldTypeEnum = FieldType.UPDATED_TIME;
		} else if (fieldTypeString.equals(FieldType.NUMBER.toString())) {
			fieldTypeEnum = FieldType.NUMBER;
		} else if (fieldTypeString.equals(FieldType.CALC.toString())) {
			fieldTypeEnum = FieldType.CALC;
		} else if (fieldTypeString.equals(FieldType.SINGLE_LINE_TEXT.toString())) {
			fieldTypeEnum = FieldType.SINGLE_LINE_TEXT;
		} else if (fieldTypeString.equals(FieldType.MULTI_LINE_TEXT.toString())) {
			fieldTypeEnum = FieldType.MULTI_LINE_TEXT;
		} else if (fieldTypeString.equals(FieldType.RICH_TEXT.toString())) {
			fieldTypeEnum = FieldType.RICH_TEXT;
		} else if (fieldTypeString.equals(FieldType.CHECK_BOX.toString())) {
			fieldTypeEnum = FieldType.CHECK_BOX;
		} else if (fieldTypeString.equals(FieldType.RADIO_BUTTON.toString())) {
			fieldTypeEnum = FieldType.RADIO_BUTTON;
		} else if (fieldTypeString.equals(FieldType.DROP_DOWN.toString())) {
			fieldTypeEnum = FieldType.DROP_DOWN;
		} else if (fieldTypeString.equals(FieldType.MULTI_SELECT.toString())) {
			fieldTypeEnum = FieldType.MULTI_SELECT;
		} else if (fieldTypeString.equals(FieldType.FILE.toString())) {
			fieldTypeEnum = FieldType.FILE;
		} else if (fieldTypeString.equals(FieldType.LINK.toString())) {
			fieldTypeEnum = FieldType.LINK;
		} else if (fieldTypeString.equals(FieldType.DATE.toString())) {
			fieldTypeEnum = FieldType.DATE;
		} else if (fieldTypeString.equals(FieldType.TIME.toString())) {
			fieldTypeEnum = FieldType.TIME;
		} else if (fieldTypeString.equals(FieldType.DATETIME.toString())) {
			fieldTypeEnum = FieldType.DATETIME;
		} else if (fieldTypeString.equals(FieldType.USER_SELECT.toString())) {
			fieldTypeEnum = FieldType.USER_SELECT;
		} else if (fieldTypeString.equals(FieldType.ORGANIZATION_SELECT.toString())) {
			fieldTypeEnum = FieldType.ORGANIZATION_SELECT;
		} else if (fieldTypeString.equals(FieldType.GROUP_SELECT.toString())) {
			fieldTypeEnum = FieldType.GROUP_SELECT;
		} else if (fieldTypeString.equals(FieldType.CATEGORY.toString())) {
			fieldTypeEnum = FieldType.CATEGORY;
		} else if (fieldTypeString.equals(FieldType.STATUS.toString())) {
			fieldTypeEnum = FieldType.STATUS;
		} else if (fieldTypeString.equals(FieldType.STATUS_ASSIGNEE.toString())) {
			fieldTypeEnum = FieldType.STATUS_ASSIGNEE;
		} else if (fieldTypeString.equals(FieldType.SUBTABLE.toString())) {
			fieldTypeEnum = FieldType.SUBTABLE;
		}

		return fieldTypeEnum;
	}

  /**
   * Scheme names are compared ignoring case. oauth sends only a Bearer header and fails when the
   * token property is blank. Every other scheme may send a Basic header, taken from
   * BasicAuthentication when that is set and otherwise from the scheme's own credential; a scheme
   * other than ApiToken or Password sends Basic only when BasicAuthentication is set.
   */
  public static void applyAuthHeaders(ConnectorProperties properties, RequestHeaders hs) throws MetadataException {
    if (ConfigUtil.equalsIgnoreCase(properties.getProperty("AuthScheme"), "oauth")) {
      if (ConfigUtil.isBlank(properties.getProperty("token"))) {
        throw ErrorBuilder.create(
          196611,
          ErrorCategory.OAUTH,
          "The connection property '{0}' must be specified.",
          new Object[] { "OAuthAccessToken" }
        );
      }

      hs.setHeader("Authorization", "Bearer " + properties.getProperty("token"));
    } else {
      String auth = properties.getProperty("BasicAuthentication");

      // The API token goes into its own header and is also the Basic value when
      // BasicAuthentication is blank.
      if (ConfigUtil.equalsIgnoreCase(properties.getProperty("AuthScheme"), "ApiToken")) {
        hs.setHeader("X-Cybozu-API-Token", properties.getProperty("ApiToken"));

        if (ConfigUtil.isBlank(auth)) auth = properties.getProperty("ApiToken");
      } else if (ConfigUtil.equalsIgnoreCase(properties.getProperty("AuthScheme"), "Password")) {
        // "user:password" is Base64-encoded once, and the result serves both as this header and as
        // the fallback Basic value.
        String credentials = ConfigUtil.base64Encode(properties.getProperty("user") + ":" + properties.getProperty("password"));
        hs.setHeader("X-Cybozu-Authorization", credentials);

        if (ConfigUtil.isBlank(auth)) auth = credentials;
      }

      // The "Basic " prefix is added here, so BasicAuthentication must hold only the encoded part.
      if (!ConfigUtil.isBlank(auth)) hs.setBasicAuthorization("Basic " + auth);
    }
  }

}
