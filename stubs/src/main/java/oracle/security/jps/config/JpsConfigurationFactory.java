/*
 * Stand-in for the credential store API (oracle.security.jps), which no registry serves. The
 * configuration is the Java properties file named by the system property oracle.security.jps.config:
 * <map>.<key>=<secret> is a generic credential, and with <map>.<key>.user=<name> beside it a password
 * credential of that user.
 */
package oracle.security.jps.config;

import oracle.security.jps.JpsException;

public class JpsConfigurationFactory {

    public static JpsConfigurationFactory getConfigurationFactory() throws JpsException {
        return new JpsConfigurationFactory();
    }

    /**
     * @return the configuration named by the system property oracle.security.jps.config
     */
    public JpsConfiguration getConfiguration() throws JpsException {
        String path = System.getProperty("oracle.security.jps.config");
        if (path == null) {
            throw new JpsException("oracle.security.jps.config is not set");
        }
        return new JpsConfiguration(path);
    }
}
