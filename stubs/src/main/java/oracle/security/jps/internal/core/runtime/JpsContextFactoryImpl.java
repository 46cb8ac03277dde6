/*
 * Stand-in for the credential store API (oracle.security.jps), which no registry serves. The
 * configuration is the Java properties file named by the system property oracle.security.jps.config:
 * <map>.<key>=<secret> is a generic credential, and with <map>.<key>.user=<name> beside it a password
 * credential of that user.
 */
package oracle.security.jps.internal.core.runtime;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.config.JpsConfiguration;

public class JpsContextFactoryImpl extends JpsContextFactory {

    public JpsContext getContextFromConfig(JpsConfiguration configuration) throws JpsException {
        return new JpsContext(configuration);
    }
}
