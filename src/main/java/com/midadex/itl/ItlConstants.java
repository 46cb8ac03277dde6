package com.midadex.itl;

public class ItlConstants {

  /**
   * Fallback host and port when none are configured.
   */
  public static final int DEFAULT_PORT = 8500;
  public static final String DEFAULT_HOST = "localhost";
  
  /** The system property that controls the web crawler root folder **/
  public static final String CAS_ROOT_PROPERTY = "com.midadex.cas.root";
  
  /** The system property that controls workspace path **/
  public static final String CAS_WORKSPACE_PROPERTY = "com.midadex.cas.workspace";
  
  /** The Path within the jps config file to use **/
  public static final String JPS_CONFIG_PATH = "JpsConfigPath";
  /**
   * These are key names for configuration lookups, not the values themselves.
   */
  public static final String OCS_MAP_NAME = "OcsMapName";
  public static final String OCS_KEY_NAME = "OcsKeyName";
  public static final String OCS_FORM_USER_ID = "UserFormParameterId";
  public static final String OCS_FORM_PASSWORD_ID = "PasswordFormParameterId";
  
  /** the used http proxy username & password (set as system parameters) **/
  public static final String HTTP_PROXY_USERNAME = "http.proxy.username";
  /**
   * Read as system parameters alongside HTTP_PROXY_USERNAME.
   */
  public static final String HTTP_PROXY_PASSWORD = "http.proxy.password";
}
