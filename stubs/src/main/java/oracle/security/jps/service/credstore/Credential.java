/*
 * Stand-in for the credential store API (oracle.security.jps), which no registry serves. The
 * configuration is the Java properties file named by the system property oracle.security.jps.config:
 * <map>.<key>=<secret> is a generic credential, and with <map>.<key>.user=<name> beside it a password
 * credential of that user.
 */
package oracle.security.jps.service.credstore;

public interface Credential {
}
