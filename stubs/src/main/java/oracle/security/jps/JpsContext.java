/*
 * Stand-in for the credential store API (oracle.security.jps), which no registry serves. The
 * configuration is the Java properties file named by the system property oracle.security.jps.config:
 * <map>.<key>=<secret> is a generic credential, and with <map>.<key>.user=<name> beside it a password
 * credential of that user.
 */
package oracle.security.jps;

import oracle.security.jps.config.JpsConfiguration;
import oracle.security.jps.service.credstore.CredentialStore;

/**
 * Gives the services of one configuration; the credential store is the only one.
 */
public class JpsContext {

    private final JpsConfiguration mConfiguration;

    public JpsContext(JpsConfiguration configuration) {
        mConfiguration = configuration;
    }

    /**
     * @return the credential store read from the configuration file
     * @throws JpsException if the service is not a credential store, or the file cannot be read
     */
    public Object getServiceInstance(Class<?> serviceClass) throws JpsException {
        if (serviceClass != CredentialStore.class) {
            throw new JpsException("No such service: " + serviceClass.getName());
        }
        return new CredentialStore(mConfiguration.load());
    }
}
