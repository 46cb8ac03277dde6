/*
 * Stand-in for the credential store API (oracle.security.jps), which no registry serves. The
 * configuration is the Java properties file named by the system property oracle.security.jps.config:
 * <map>.<key>=<secret> is a generic credential, and with <map>.<key>.user=<name> beside it a password
 * credential of that user.
 */
package oracle.security.jps.config;

import oracle.security.jps.JpsException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The configuration file.
 */
public class JpsConfiguration {

    private final String mPath;

    public JpsConfiguration(String path) {
        mPath = path;
    }

    /**
     * @return the file's entries
     * @throws JpsException if the file is missing or unreadable
     */
    public Properties load() throws JpsException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(mPath)) {
            properties.load(in);
        } catch (IOException e) {
            throw new JpsException("Cannot read credential store configuration " + mPath, e);
        }
        return properties;
    }
}
