/*
 * Stand-in for the credential store API (oracle.security.jps), which no registry serves. The
 * configuration is the Java properties file named by the system property oracle.security.jps.config:
 * <map>.<key>=<secret> is a generic credential, and with <map>.<key>.user=<name> beside it a password
 * credential of that user.
 */
package oracle.security.jps.service.credstore;

import oracle.security.jps.JpsException;

import java.util.Properties;

/**
 * The credentials of the configuration file.
 */
public class CredentialStore {

    private final Properties mEntries;

    public CredentialStore(Properties entries) {
        mEntries = entries;
    }

    /**
     * @return the credential under map and key, or null when there is none
     */
    public Credential getCredential(String mapName, String keyName) throws JpsException {
        String entry = mapName + "." + keyName;
        String secret = mEntries.getProperty(entry);
        if (secret == null) {
            return null;
        }
        String user = mEntries.getProperty(entry + ".user");
        return user == null ? new GenericCredential(secret.toCharArray())
                            : new PasswordCredential(user, secret.toCharArray());
    }
}
