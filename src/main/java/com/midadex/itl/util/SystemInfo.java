package com.midadex.itl.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class that help get information about the operating system and its version.
 *
 */
public class SystemInfo {

    /**
     * Package-visible marker returned by getOSType and getOSArchitecture when no known value
     * matches.
     */
    static final String UNKNOWN = "unknown";
    private static final String MANIFEST_FILE_ITL_VERSION_PROPERTY_NAME = "ITL-Build";
	private static final String REDHAT_RHEL_PREFIX = "Red Hat Enterprise Linux Server release ";
	
    /**
     * Matches the start of os.name ignoring case. If os.name is unset, the commons-lang checks
     * return false, so every is* method here returns false.
     */
    public static boolean isWindows() {
        return StringUtils.startsWithIgnoreCase(getOSName(), "Windows");
    }

    public static boolean isWindows2008() {
        if (!isWindows())
            return false;
        // "Windows 7" is grouped with the 2008 family. Both checks ignore case, unlike the
        // case-sensitive check in isWindows2003.
        return StringUtils.containsIgnoreCase(getOSName(), "2008") ||
        		StringUtils.containsIgnoreCase(getOSName(), "Windows 7");
    }

    public static boolean isWindows2003() {
        if (!isWindows())
            return false;
        return StringUtils.contains(getOSName(), "2003");
    }

    public static boolean isLinux() {
        return StringUtils.startsWithIgnoreCase(getOSName(), "Linux");
    }

    public static boolean isSolaris() {
        return StringUtils.startsWithIgnoreCase(getOSName(), "SunOS");
    }

    private static String getOSName() {
        return System.getProperty("os.name");
    }

    /**
     * Returns the native library file name for the platform. Limited to
     * currently supported platforms.
     */
    public static String getLibraryFileName(String name) {
        if (isWindows()) {
            return name + ".dll";
        } else {
            // Every non-Windows platform gets the Unix-style name: "foo" gives "libfoo.so", while
            // on Windows it gives "foo.dll".
            return "lib" + name + ".so";
        }
    }

    /**
     * Get the executable extension for the current platform. For examples, this may return
     * <code>.exe</code> or the empty string.
     */
    public static String getExecutableExtension() {
        if (isWindows()) {
            return ".exe";
        } else {
            return "";
        }
    }

    /**
     * Get the batch file extension for the current platform.
     */
    public static String getBatchExtension() {
        if (isWindows()) {
            return ".bat";
        } else {
            return ".sh";
        }
    }

    /**
     * Never throws. Any failure comes back as an "Error reading ITL Version" string, and a
     * manifest without the ITL-Build attribute yields null.
     */
    public static String getITLVersion() {
        try {
            // get jar file url where ITL classes are located
            String pathToThisClass =
                SystemInfo.class.getResource('/' +
                                             SystemInfo.class.getName().replace('.', '/') +
                                             ".class").toString();
            // Inside a jar the resource URL looks like
            // jar:file:/x/itl.jar!/com/midadex/itl/util/SystemInfo.class. Cutting after the last
            // '!' gives jar:file:/x/itl.jar!/META-INF/MANIFEST.MF. Without a '!' the prefix is
            // empty, the URL constructor rejects "/META-INF/MANIFEST.MF", and the error string is
            // returned.
            String manifestFilePath =
                pathToThisClass.substring(0, pathToThisClass.lastIndexOf("!") + 1) +
                "/META-INF/MANIFEST.MF";
            try (InputStream manifestStream = new URL(manifestFilePath).openStream()) {
                Manifest manifest = new Manifest(manifestStream);
                Attributes attrib = manifest.getMainAttributes();
                return attrib.getValue(MANIFEST_FILE_ITL_VERSION_PROPERTY_NAME);
            }
        } catch (Exception e) {
            return "Error reading ITL Version: " + e.getLocalizedMessage();
        }
    }

    /**
     * Only checks that the property is non-empty. It does not check that the directory exists.
     */
    public static boolean hasValidCasRootDirectory() {
        String path = System.getProperty("com.midadex.cas.root");
        return !StringUtils.isEmpty(path);
    }

    /**
     * Gets the System property that points to the directory that contains the non-volatile portion
     * of an instance's files. It is common to reference the CAS root as <code>$CAS_ROOT</code>.
     * 
     * This property is required for most operations.
     *
     */
    public static File getCasRootDirectory() {
        if (!hasValidCasRootDirectory()) {
            throw new IllegalStateException("com.midadex.cas.root not specified");
        }
        String path = System.getProperty("com.midadex.cas.root");
        // The property value is made absolute and normalized before it is returned.
        return FileUtils.normalize(FileUtils.getAbsoluteFile(path));
    }

    /**
     * Gets the System property that points to the directory that contains the volatile files for
     * the currently running instance. This directory contains the data that is modified by each
     * component at run-time. Some examples of the type of files that are located in this directory
     * are: logs, states, remote-ingest file systems, and other temporary files. It is common to 
     * reference the CAS workspace as <code>$CAS_WORKSPACE</code>.
     *
     * This property is required for most operations.
     */
    public static File getCasWorkspaceDirectory() {
        String path = System.getProperty("com.midadex.cas.workspace");

        // Only an unset property falls back, to <cas root>/../workspace. That fallback needs
        // com.midadex.cas.root and throws IllegalStateException without it.
        if (path == null) {
            path = FileUtils.getPath(getCasRootDirectory(), "..", "workspace");
        }
        
        return FileUtils.normalize(FileUtils.getAbsoluteFile(path));
    }
    
    /**
     * True if either property is non-empty, matching the two sources getCasWorkspaceDirectory can
     * draw from.
     */
    public static boolean hasValidCasWorkspaceDirectory() {
        return !StringUtils.isEmpty(System.getProperty("com.midadex.cas.root")) ||
                !StringUtils.isEmpty(System.getProperty("com.midadex.cas.workspace"));
    }

    /**
     * Gets CAS os type.
     *
     * @return os type
     */
    public static String getOSType() {
        if (SystemInfo.isWindows()) {
            return "win32";
        } else if (SystemInfo.isLinux()) {
            return "linux";
        } else if (SystemInfo.isSolaris()) {
            return "solaris";
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Gets CAS os architecture.
     *
     * @return os architecture
     */
    public static String getOSArchitecture() {
        // Only "amd64" (any case) maps to x86_64pc. Any value starting with "sparc", such as
        // sparcv9, gives "sparc", and everything else gives UNKNOWN.
        if (System.getProperty("os.arch").equalsIgnoreCase("amd64")) {
            return "x86_64pc";
        } else if (System.getProperty("os.arch").toLowerCase().startsWith("sparc")) {
            return "sparc";
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Retrieves OS Version.
     * 
     * @return OS Version.
     */
    public static String getShortOSVersion() {
        // The Red Hat file is checked before the SuSE file, so a host carrying both reports an
        // rhel value.
        if (isLinux()) {
            final File rhelReleaseFile = new File("/etc/redhat-release");
            final File suseReleaseFile = new File("/etc/SuSE-release");
            if (rhelReleaseFile.isFile()) {
                try {
                    final String releaseText = FileUtils.readText(rhelReleaseFile);
                    if (!releaseText.startsWith(REDHAT_RHEL_PREFIX)) {
                        return "Redhat Unknown";
                    }
                    final int length = REDHAT_RHEL_PREFIX.length();
                    // Takes the single character after the prefix: "Red Hat Enterprise Linux
                    // Server release 6.4 (Santiago)" gives "rhel6".
                    final String versionNumber = releaseText.substring(length, length + 1);
                    return "rhel" + versionNumber;
                } catch (IOException ioe) {
                    return "Redhat Unknown";
                }
            } else if (suseReleaseFile.isFile()) {
                // The content of the SuSE release file is not read; any such file reports sles11.
                return "sles11";
            }
            return "Linux Unknown";
        } else if (isWindows()) {
            // 2003 is tested before the 2008 family, so a name matching both reports win2k3.
            if (isWindows2003()) {
                return "win2k3";
            } else if (isWindows2008()) {
                return "win2k8";
            } else {
                return "Windows Unknown";
            }
        } else if (isSolaris()) {
            return "Solaris Unknown";
        }
        return "Unknown";
    }
}
