/*
 * Stores blacklist entries as rows of one table, keyed by username. The constructor connects and
 * creates the table only when the database is enabled; on any failure it logs and calls close,
 * leaving the connection null. Every public query goes through query, which prepares the statement
 * on a scheduler thread, runs the given step and hands the result, or the method's failure value,
 * to PlatformUtils.callback.
 */
package mc.chronantivpn.hu.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

/**
 * Blacklist entries in MariaDB. It connects when config.yml enables the database; while it is not
 * connected, checkDisconnect() is true and the commands use the userdata file instead. Each query
 * runs off the main thread and hands its result back through PlatformUtils.callback; the methods
 * return whether the query was started.
 */
public class SQLDatabase {
    private final PlatformUtils PlatformUtils;
    /**
     * Null while the database is disabled, after a failed connect and after close.
     */
    private Connection connection;

    public SQLDatabase(final PlatformUtils PlatformUtils) {
        this.PlatformUtils = PlatformUtils;
        if (!CacheConf.DATABASE_ENABLED)
            return;
        try {
            // Loads the MariaDB driver class; when it is missing from the class path the catch
            // below takes over.
            Class.forName("org.mariadb.jdbc.Driver");
            connection = DriverManager.getConnection(CacheConf.DATABASE_URL, CacheConf.DATABASE_USERNAME, CacheConf.DATABASE_PASSWORD);
            try (Statement statement = connection.createStatement()) {
                // The username is the primary key, the uuid has room for the 36 characters of a
                // dashed UUID, and the address may be NULL.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS blacklist (username VARCHAR(16) PRIMARY KEY, "
                        + "uuid CHAR(36) NOT NULL, address VARCHAR(45), reason TEXT NOT NULL)");
            }
        } catch (final ClassNotFoundException | SQLException ex) {
            PlatformUtils.sendError("&cError! &cThe database is not connected, the userdata file is used!", ex);
            // Releases a connection opened before the table statement failed and sets the field to
            // null.
            close();
        }
    }

    public boolean checkDisconnect() {
        try {
            // isValid waits up to two seconds for the server; no answer counts as disconnected.
            return connection == null || !connection.isValid(2);
        } catch (final SQLException ex) {
            return true;
        }
    }

    public void close() {
        try {
            if (connection != null)
                connection.close();
        } catch (final SQLException ignored) {
        }
        // Cleared even when closing threw, so checkDisconnect reports disconnected.
        connection = null;
    }

    // The address is stored only when checkAddressBlocked is set.
    public boolean setBlacklist(final String username, final String uuid, final String address, final String reason, final boolean checkAddressBlocked, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        // REPLACE swaps out a row with the same username, so blacklisting a name again overwrites
        // uuid, address and reason; without the flag the stored address becomes NULL.
        return query("REPLACE INTO blacklist (username, uuid, address, reason) VALUES (?, ?, ?, ?)", statement -> {
            statement.setString(1, username);
            statement.setString(2, uuid);
            statement.setString(3, checkAddressBlocked ? address : null);
            statement.setString(4, reason);
            return statement.executeUpdate() > 0;
        }, false, consumer, checkSynchronously);
    }

    public boolean availableUserdata(final String username, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        return query("SELECT 1 FROM blacklist WHERE username = ?", statement -> {
            statement.setString(1, username);
            try (ResultSet result = statement.executeQuery()) {
                return result.next();
            }
        }, false, consumer, checkSynchronously);
    }

    public boolean removeBlacklist(final String username, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        return query("DELETE FROM blacklist WHERE username = ?", statement -> {
            statement.setString(1, username);
            // Example: removing a name with no row affects 0 rows and gives false.
            return statement.executeUpdate() > 0;
        }, false, consumer, checkSynchronously);
    }

    // The consumer gets the blacklisted usernames, separated by commas.
    public boolean getBlacklist(final Consumer<String> consumer, final boolean checkSynchronously) {
        return query("SELECT username FROM blacklist ORDER BY username", statement -> {
            final List<String> usernames = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next())
                    usernames.add(result.getString(1));
            }
            // An empty table and a failed query both give an empty string.
            return String.join(", ", usernames);
        }, "", consumer, checkSynchronously);
    }

    // The consumer gets [flag, username, uuid, address, reason]; only [0] = "false" when not found.
    public boolean getUserdata(final String username, final Consumer<String[]> consumer, final boolean checkSynchronously) {
        return query("SELECT username, uuid, address, reason FROM blacklist WHERE username = ?", statement -> {
            statement.setString(1, username);
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next())
                    return new String[] {"false"};
                final String address = result.getString(3);
                // A NULL address shows as UNKNOWN.
                return new String[] {"true", result.getString(1), result.getString(2), address == null ? CacheConf.UNKNOWN : address, result.getString(4)};
            }
        }, new String[] {"false"}, consumer, checkSynchronously);
    }

    private interface Query<T> {
        /**
         * Lets the lambdas throw SQLException, which query catches.
         */
        T run(PreparedStatement statement) throws SQLException;
    }

    // Runs the statement off the main thread; a failure hands on the failed value.
    private <T> boolean query(final String sql, final Query<T> query, final T failed, final Consumer<T> consumer, final boolean checkSynchronously) {
        return PlatformUtils.runTaskAsynchronously(() -> {
            T value;
            // With a null connection this throws NullPointerException, caught below as a
            // RuntimeException, so the consumer gets the failure value.
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                value = query.run(statement);
            } catch (final SQLException | RuntimeException ex) {
                PlatformUtils.sendError("&cError! &cThe database query failed!", ex);
                value = failed;
            }
            // Runs after the statement is closed; exceptions thrown by the consumer are not turned
            // into the failure value.
            PlatformUtils.callback(consumer, value, checkSynchronously);
        });
    }
}
