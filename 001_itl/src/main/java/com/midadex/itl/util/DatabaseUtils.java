package com.midadex.itl.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC helpers: quiet closing, and existence checks for tables and sequences in the current
 * schema. Names are compared as HSQLDB stores unquoted names, in upper case.
 */
public class DatabaseUtils {

    private DatabaseUtils() {
    }

    /**
     * Closes the connection, ignoring null and any SQLException.
     */
    public static void safeClose(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // ignored
            }
        }
    }

    /**
     * Closes the statement, ignoring null and any SQLException.
     */
    public static void safeClose(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                // ignored
            }
        }
    }

    /**
     * Closes the result set, ignoring null and any SQLException.
     */
    public static void safeClose(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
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
