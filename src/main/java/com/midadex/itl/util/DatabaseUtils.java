package com.midadex.itl.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC helpers: quiet closing, and existence checks for tables and sequences in the current
 * schema. Names are compared as HSQLDB stores unquoted names, in upper case.
 */
public class DatabaseUtils {

    private DatabaseUtils() {
    }

    /**
     * Closes a connection, statement or result set, ignoring null and any exception.
     */
    public static void safeClose(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * @return whether a table of the given name exists in the connection's current schema
     */
    public static boolean tableExists(Connection connection, String tableName) throws SQLException {
        return exists(connection, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND UPPER(TABLE_NAME) = UPPER(?)", tableName);
    }

    /**
     * @return whether a sequence of the given name exists in the connection's current schema
     */
    public static boolean sequenceExists(Connection connection, String sequenceName) throws SQLException {
        return exists(connection, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SEQUENCES"
                + " WHERE SEQUENCE_SCHEMA = CURRENT_SCHEMA AND UPPER(SEQUENCE_NAME) = UPPER(?)", sequenceName);
    }

    private static boolean exists(Connection connection, String sql, String name) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        ResultSet resultSet = null;
        try {
            statement.setString(1, name);
            resultSet = statement.executeQuery();
            return resultSet.next() && resultSet.getInt(1) > 0;
        } finally {
            safeClose(resultSet);
            safeClose(statement);
        }
    }
}
