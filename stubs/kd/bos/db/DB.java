// Stands in for the host platform's database access: plain JDBC on MariaDB.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;

/**
 * Settings: system properties kd.db.url (default jdbc:mariadb://localhost:3306/ and the route),
 * kd.db.user and kd.db.password (default scm).
 */
public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        try (Connection connection = connect(route);
                ResultSet rs = connection.createStatement().executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection connection = connect(route);
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Each call opens its own connection in auto-commit and closes it, so calls never share a
     * transaction, unlike the platform's DB, whose calls can join an open transaction scope.
     */
    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection(
                System.getProperty("kd.db.url", "jdbc:mariadb://localhost:3306/" + route.getRouteKey()),
                System.getProperty("kd.db.user", "scm"), System.getProperty("kd.db.password", "scm"));
    }
}
