/*
 * Tests CSFManager reading credentials from a properties file under the prefix given to its
 * constructor. A key "prefix.name" alone is a single secret; together with "prefix.name.user" it
 * forms a user name and password pair. The @AfterEach method removes a JVM-wide system property,
 * so a value left by one test does not reach another.
 */
package com.midadex.itl.util.credstore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSFManagerTest {

    @AfterEach
    void clear() {
        System.clearProperty("oracle.security.jps.config");
    }

    @Test
    void readsSecretsAndPasswordCredentials(@TempDir File dir) throws Exception {
        File config = new File(dir, "credentials.properties");
        // Defines one single secret (truststore) and one user and password pair (db).
        Files.writeString(config.toPath(), "itl.truststore=changeit\nitl.db=s3cret\nitl.db.user=admin\n");
        CSFManager manager = new CSFManager(config.getPath(), "itl");

        assertEquals("changeit", manager.getCredential("truststore"));
        AccessCredentials credentials = manager.getCredentials("db");
        assertEquals("admin", credentials.getUserName());
        assertEquals("s3cret", credentials.getPassword());

        // The two kinds are kept apart: a name that has a user entry gives no single secret, and a
        // name without one gives no credential pair.
        assertNull(manager.getCredential("db"));
        assertNull(manager.getCredentials("truststore"));
        assertNull(manager.getCredential("missing"));
        // A different prefix finds nothing, and a file that does not exist gives null instead of
        // an exception.
        assertNull(new CSFManager(config.getPath(), "other").getCredential("truststore"));
        assertNull(new CSFManager(new File(dir, "none").getPath(), "itl").getCredential("truststore"));
    }
}
