package com.midadex.itl.util.credstore;

import java.util.logging.Logger;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.config.JpsConfiguration;
import oracle.security.jps.config.JpsConfigurationFactory;
import oracle.security.jps.internal.core.runtime.JpsContextFactoryImpl;
import oracle.security.jps.service.credstore.Credential;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.GenericCredential;
import oracle.security.jps.service.credstore.PasswordCredential;

/**
 * Encapsulates access to the credential store using Oracle Platform Security Service.
 */
public class CSFManager {
  private static final Logger log = Logger.getLogger(CSFManager.class.getName());
  private static final String SECURITY_JPS_CONFIG = "oracle.security.jps.config";
  private static JpsConfiguration configuration = null;

  private String mapName;
  private String jpsConfigPath;

  /**
   * Creates CSFManager that retrieves passwords/secrets from the credential store with specified map name and
   * configuration file.
   * 
   * @param jpsConfigPath jps-config file fully qualified path
   * @param mapName map name of credential store
   */

  public CSFManager(String jpsConfigPath, String mapName) {
    // The path is set first so the system property is in place before any credential lookup builds
    // a context.
    setJpsConfigPath(jpsConfigPath);
    setMapName(mapName);
  }

  /**
   * Retrieve JpsContext relative to the configuration file.
   * 
   * @return JpsContext, or null if it could not be created
   */

  private JpsContext getJpsContext() {
    // A new context is built on each call, so lookups pick up the current system property value.
    JpsContext jpsContext = null;
    try {
      JpsConfigurationFactory configFactory = JpsConfigurationFactory.getConfigurationFactory();
      // The static configuration is replaced on every lookup and shared by all instances.
      configuration = configFactory.getConfiguration();
      JpsContextFactory ctxFactory = JpsContextFactory.getContextFactory();
      // This requires the context factory to be JpsContextFactoryImpl; any other implementation
      // throws ClassCastException, which is not caught here.
      jpsContext = ((JpsContextFactoryImpl) ctxFactory).getContextFromConfig(configuration);
    } catch (JpsException e) {
      log.severe("Could not create JpsContext : " + e);
    }
    return jpsContext;
  }

  /**
   * Retrieve the password credential at the relevant map and key as AccessCredentials.
   * 
   * @param keyName key name of credential store
   * @return access credentials, or null if none could be retrieved
   */

  public AccessCredentials getCredentials(String keyName) {
    AccessCredentials credentials = null;
    try {
      CredentialStore credStore =
          (CredentialStore) getJpsContext().getServiceInstance(CredentialStore.class);
      // Only PasswordCredential entries convert; a missing key or any other credential type yields
      // null.
      Credential credential = credStore.getCredential(mapName, keyName);
      credentials = toAccessCredentials(credential);

    } catch (JpsException e) {
      log.severe("Unable to retrieve the credentials from the store : " + e);
    }
    return credentials;
  }
  
  /**
   * Retrieve password/secret at the relevant map and key
   * 
   * @param keyName key name of credential store
   * @return password/secret represented as java String
   */
  
  public String getCredential(String keyName) {
    char credentialValue[] = null;
    String credential = null;
    try {
      CredentialStore credStore =
   (CredentialStore) getJpsContext().getServiceInstance(CredentialStore.class);
      Credential cred = credStore.getCredential(mapName, keyName);
      // Only a GenericCredential gives a value; a missing key or a PasswordCredential leaves the
      // result null.
      if (cred != null && cred instanceof GenericCredential ) {
      GenericCredential gc = (GenericCredential) cred;
      // This expects the generic secret to be stored as a char array.
      credentialValue = (char[]) gc.getCredential();
      credential = String.valueOf(credentialValue);
      }
      
    } catch (JpsException e) {
      log.severe( "Unable to retrieve password/secret from credential store at <mapname, keyname> : <" 
       + mapName + ", " + keyName + "> : " + e);
    }
    return credential;
  }

  /**
   * Convert from PasswordCredential to AccessCredentials.
   * 
   * @param credential credential instance
   * @return AccessCredentials instance, or null if the credential is not a PasswordCredential
   */

  public AccessCredentials toAccessCredentials(Credential credential) {
    if ((credential != null) && (credential instanceof PasswordCredential)) {
      PasswordCredential passwordCredential = (PasswordCredential) credential;
      return new AccessCredentials(passwordCredential.getName(), new String(passwordCredential
          .getPassword()));
    }
    return null;
  }

  /**
   * Get map name of credential store.
   * 
   * @return map name
   */
  public String getMapName() {
    return mapName;
  }

  /**
   * Set map name of credential store.
   * 
   * @param mapName map name of credential store
   */
  public void setMapName(String mapName) {
    this.mapName = mapName;
  }

  /**
   * Get jps config file location path.
   * 
   * @return jps config location path
   */
  public String getJpsConfigPath() {
    return jpsConfigPath;
  }

  /**
   * Set jps config file location path.
   * 
   * @param jpsConfigPath jps config location path
   */
  public void setJpsConfigPath(String jpsConfigPath) {
    // The config path reaches JPS only through this JVM-wide system property, so the most recently
    // set path applies to every instance. A null path throws NullPointerException here.
    System.setProperty(SECURITY_JPS_CONFIG, jpsConfigPath);
    this.jpsConfigPath = jpsConfigPath;
  }

}
