/*
 * Callback that turns a JDBC result set into a value of type T.
 */
package kd.cosmic.coding.assistant.servermanager.serverdb;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}
